package com.pridalio.android.gamebase.base.api

typealias ApiRequest = com.pridalio.android.gamebase.websocket.GamebaseRequest
