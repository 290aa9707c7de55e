/*
 * Turns the websocket reply to a logout request into one result for a suspended coroutine: a
 * GamebaseException on failure, or null on success. LogoutRequester passes in the continuation,
 * and onResponse resumes it once, on exactly one of four paths.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.ResponseError
import com.pridalio.android.gamebase.websocket.Response
import com.pridalio.android.gamebase.websocket.ResponseCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.websocket.GamebaseRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class LogoutCallback(
        private val cont: Continuation<GamebaseException?>
) : ResponseCallback {
    override fun onResponse(request: GamebaseRequest, response: Response?, error: GamebaseException?) {
        // The checks run in a fixed order: transport error, then missing response, then failed
        // status. Each path returns right after resuming, because resuming a continuation twice
        // throws.
        if (error != null) {
            // if the error occurred, forward error
            cont.resume(error)
            return
        }

        // response가 NULL인 경우 에러로 처리
        if (response == null) {
            // A null response that comes with no error is turned into error code 3999 under the
            // logout domain, so the caller still receives a non-null exception.
            val e = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.logout.AuthLogout",
                    3999,
                    "response null"
            )
            cont.resume(e)
            return
        }

        if (!response.isSuccess) {
            // if response was not success, forward parsed error
            Logger.v(domain, "Request logout failed (" + response.statusCode() + ")")
            val gamebaseException =
                ResponseError.Converter.toException(response, "com.pridalio.android.gamebase.auth.logout.AuthLogout", "logout")
            cont.resume(gamebaseException)
            return
        }

        // Reaching this line means there was no error, the response was present and the status was
        // successful.
        Logger.d(domain, "Request logout successful")

        // if all was good, forward the null GamebaseException instance meaning "no error*
        cont.resume(null)
    }

    companion object {
        /**
         * Log tag used by both logging calls in onResponse.
         */
        private const val domain = "AuthLogout"
    }

}
