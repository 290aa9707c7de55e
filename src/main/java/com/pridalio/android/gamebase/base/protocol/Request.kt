package com.pridalio.android.gamebase.base.protocol

typealias Request = com.pridalio.android.gamebase.websocket.GamebaseRequest
