/*
 * Resolves a temporary-withdrawal request. On a successful server reply, it reads
 * TemporaryWithdrawalInfo out of the response JSON and resumes
 * AuthWithdraw.requestTemporaryWithdrawal with GamebaseResult.success. Every other outcome resumes
 * it with GamebaseResult.failure: a rejected transport exception, a missing response, an
 * unparsable or incomplete body, or a server error code.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.ResponseError
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.result.GamebaseResult
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.websocket.GamebaseRequest
import com.pridalio.android.gamebase.websocket.ResponseCallback
import com.pridalio.android.gamebase.websocket.Response
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class RequestTemporaryWithdrawalCallback(private val continuation: Continuation<GamebaseResult<GamebaseException, TemporaryWithdrawalInfo>>) : ResponseCallback {
    override fun onResponse(requester: GamebaseRequest, response: Response?, exception: GamebaseException?) {
        // Checked first, so a transport failure is wrapped as-is and the response is never
        // touched.
        if (Gamebase.isSuccess(exception).not()) {
            continuation.resume(GamebaseResult.failure(exception))
            return
        }
        if (response == null) {
            val e = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw",
                    3999,
                    "'response' is null!")
            continuation.resume(GamebaseResult.failure(e))
            return
        }

        if (response.isSuccess()) {
            var authToken: AuthToken? = null
            try {
                // Parses the whole response JSON as an AuthToken and reads temporaryWithdrawalInfo
                // from it. The info must therefore sit where AuthToken's mapping expects it.
                authToken = ValueObject.fromJson(response.toJsonString(), AuthToken::class.java)
            } catch (e: Exception) {
                // Parse errors are only logged at verbose level. authToken stays null, and the
                // check below turns that into a failure.
                Logger.v(TAG, e.message)
            }

            // This one branch covers both an unparsable body and a body without
            // temporaryWithdrawalInfo. Both get code 3999, and the message embeds the response
            // through its string form.
            if (authToken == null || authToken.temporaryWithdrawalInfo == null) {
                val e = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw",
                        3999,
                        "Failed to get TemporaryWithdrawalInfo from response : $response")
                continuation.resume(GamebaseResult.failure(e))
            } else {
                Logger.d(TAG, "Request temporary withdrawal successful")
                continuation.resume(GamebaseResult.success(authToken.temporaryWithdrawalInfo))
            }
        } else {
            Logger.w(TAG, "Request temporary withdrawal failed (" + response.toJsonString()+ ")")
            val e = ResponseError.Converter.toException(response, "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw", "withdraw")
            continuation.resume(GamebaseResult.failure(e))
        }
    }

    companion object {
        private const val TAG = "AuthWithdraw"
    }
}
