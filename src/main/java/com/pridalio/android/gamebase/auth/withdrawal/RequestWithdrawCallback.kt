/*
 * Resolves a full withdrawal request for AuthWithdraw.requestWithdraw. It resumes with null when
 * the withdrawal counts as done and with a GamebaseException otherwise.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.ResponseError
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.websocket.GamebaseRequest
import com.pridalio.android.gamebase.websocket.ResponseCallback
import com.pridalio.android.gamebase.websocket.Response
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class RequestWithdrawCallback(private val continuation: Continuation<GamebaseException?>) : ResponseCallback {
    override fun onResponse(requester: GamebaseRequest, response: Response?, exception: GamebaseException?) {
        // Any non-null exception is returned directly here, without going through
        // Gamebase.isSuccess as the temporary-withdrawal callbacks do.
        if (exception != null) {
            continuation.resume(exception)
            return
        }

        // A missing response with no exception becomes a code 3999 error.
        if (response == null) {
            val e = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw",
                    3999,
                    "'response' is null!")
            continuation.resume(e)
            return
        }

        /**
         * 회원 탈퇴 요청 결과 처리
         *
         * (1) 응답이 성공이면 성공 처리
         * (2) resultCode 응답 값이 '-4100401'일 경우 성공 처리
         * (3) 그 외의 응답값에 대해서는 실패 처리
         */
        if (response.isSuccess() || response.getResultCode() == -4100401) {
            Logger.d(TAG, "Request withdraw successful")
            continuation.resume(null)
        } else {
            // The failure is logged at verbose level, and the server response is converted into
            // the exception the caller receives.
            Logger.v(TAG, "Request withdraw failed (" + response.toJsonString() + ")")
            val e = ResponseError.Converter.toException(response, "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw", "withdraw")
            continuation.resume(e)
        }
    }

    companion object {
        private const val TAG = "AuthWithdraw"
    }
}
