package com.pridalio.android.gamebase.base.request

typealias WebSocketRequest = com.pridalio.android.gamebase.websocket.GamebaseRequest

typealias RequestType = com.pridalio.android.gamebase.websocket.GamebaseRequest
