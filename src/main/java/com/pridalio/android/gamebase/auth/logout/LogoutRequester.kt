/*
 * Sends a logout request over the shared websocket and suspends the caller until LogoutCallback
 * resumes it with the outcome. The server API version and app id passed to the constructor go into
 * each LogoutRequest.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.ObserverManager.LogoutRequest
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import kotlin.coroutines.suspendCoroutine

internal class LogoutRequester(
    private val mGamebaseWebSocket: GamebaseWebSocket,
    private val serverApiVersion: String,
    private val appId: String
) : Logoutable {

    /**
     * If the callback is never invoked, the coroutine stays suspended. Null userId and accessToken
     * are passed to LogoutRequest unchanged.
     */
    override suspend fun requestLogout(userId: String?, accessToken: String?): GamebaseException? = suspendCoroutine { cont ->
        Logger.d("AuthLogout", "requestLogout()")
        val request = LogoutRequest(userId, accessToken, serverApiVersion, appId)
        mGamebaseWebSocket.send(request, LogoutCallback(cont))
    }
}
