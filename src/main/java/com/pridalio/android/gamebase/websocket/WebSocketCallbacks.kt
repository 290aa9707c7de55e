package com.pridalio.android.gamebase.websocket

import com.pridalio.android.gamebase.base.GamebaseException

/** Answers `GamebaseWebSocket.send`. */
interface ResponseCallback {
    fun onResponse(request: GamebaseRequest, response: Response?, error: GamebaseException?)
}

/** Answers `GamebaseWebSocket.request`. */
interface WebSocketCallback {
    fun onResponse(requester: GamebaseRequest, response: Response?, exception: GamebaseException?)
}

/** Answers `GamebaseWebSocket.request`, given the request sent. */
interface WebSocketResponseListener {
    fun onResponse(requestType: GamebaseRequest, response: Response?, e: GamebaseException?)
}
