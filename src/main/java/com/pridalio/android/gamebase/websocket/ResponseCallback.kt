/*
 * The contract for the answer to one gateway call, given with the request it answers.
 */
package com.pridalio.android.gamebase.websocket

import com.pridalio.android.gamebase.base.GamebaseException

/** Answers `GamebaseWebSocket.send`. */
interface ResponseCallback {
    fun onResponse(request: GamebaseRequest, response: Response?, error: GamebaseException?)
}
