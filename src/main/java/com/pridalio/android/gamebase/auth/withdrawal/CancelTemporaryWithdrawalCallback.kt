/*
 * Converts the socket's reply to a cancel-temporary-withdrawal request into the value that resumes
 * AuthWithdraw.cancelTemporaryWithdrawal. That value is null when the server reports success,
 * otherwise a GamebaseException.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.ResponseError
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.websocket.GamebaseRequest
import com.pridalio.android.gamebase.websocket.ResponseCallback
import com.pridalio.android.gamebase.websocket.Response
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class CancelTemporaryWithdrawalCallback(private val continuation: Continuation<GamebaseException?>)  : ResponseCallback {
    override fun onResponse(requester: GamebaseRequest, response: Response?, exception: GamebaseException?) {
        // If Gamebase.isSuccess does not accept the transport exception, that exception is handed
        // back unchanged before the response is examined.
        if (Gamebase.isSuccess(exception).not()) {
            continuation.resume(exception)
            return
        }

        // Having no exception and no response is still a failure, reported with code 3999 under
        // the AuthWithdraw domain.
        if (response == null) {
            val e = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw",
                    3999,
                    "'response' is null!")
            continuation.resume(e)
            return
        }

        if (response.isSuccess()) {
            Logger.d(TAG, "Cancel temporary withdrawal successful")
            continuation.resume(null)
        } else {
            Logger.w(TAG, "Cancel temporary withdrawal failed (" + response.toJsonString()+ ")")
            // Builds the error from the server's response. The function name passed is "withdraw",
            // the same as in the other withdrawal callbacks.
            val e = ResponseError.Converter.toException(response, "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw", "withdraw")
            continuation.resume(e)
        }
    }

    companion object {
        private const val TAG = "AuthWithdraw"
    }
}
