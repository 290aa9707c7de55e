package com.pridalio.android.gamebase.protocol

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.websocket.GamebaseRequest
import com.pridalio.android.gamebase.websocket.Response

/** Answers `GamebaseWebSocket.send` for the item-list calls. */
interface ResponseCallback {
    fun onResponse(apiRequest: GamebaseRequest, response: Response?, gamebaseException: GamebaseException?)
}
