package com.pridalio.android.gamebase.base.network

typealias Request = com.pridalio.android.gamebase.websocket.GamebaseRequest
