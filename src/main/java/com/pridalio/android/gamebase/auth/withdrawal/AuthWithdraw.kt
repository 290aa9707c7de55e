/*
 * Turns three account withdrawal operations into suspending calls over the Gamebase WebSocket:
 * full withdrawal, temporary withdrawal, and cancelling a temporary withdrawal. Each method builds
 * a request carrying the user ID, token, server API version and app ID. It then suspends with
 * suspendCoroutine and hands the continuation to a matching ResponseCallback, which resumes it
 * once the socket reports back. The callbacks decide the outcome. The plain operations yield null
 * or an exception, and temporary withdrawal yields a GamebaseResult holding
 * TemporaryWithdrawalInfo.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.ObserverManager.CancelTemporaryWithdrawalRequest
import com.pridalio.android.gamebase.ObserverManager.TemporaryWithdrawalRequest
import com.pridalio.android.gamebase.ObserverManager.WithdrawRequest
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.RequestValidator
import com.pridalio.android.gamebase.base.result.GamebaseResult
import com.pridalio.android.gamebase.base.log.Logger
import kotlin.coroutines.suspendCoroutine

/**
 * Provides the withdrawal related functionalities.
 */
internal class AuthWithdraw(mGamebaseWebSocket: GamebaseWebSocket,
                            private val serverApiVersion: String,
                            private val appId: String)
    : Withdrawable, TemporaryWithdrawable {

    /**
     * All three methods share this socket, so every request goes out on the same connection.
     */
    private val gamebaseWebSocket: GamebaseWebSocket = mGamebaseWebSocket

    // requestWithdraw
    // ==============================================================================================

    override suspend fun requestWithdraw(userId: String, token: String) : GamebaseException? {
        Logger.d(TAG, "requestWithdraw()")

        // This runs before the request is built, so the userId check comes before any network
        // traffic. Of the three methods, only this one calls the validator.
        RequestValidator.validate(userId, "userId")

        val request = WithdrawRequest(userId, token, serverApiVersion, appId)
        // The coroutine stays suspended until RequestWithdrawCallback resumes it, so if the socket
        // never calls back, this call never returns.
        return suspendCoroutine {
            gamebaseWebSocket.send(request, RequestWithdrawCallback(it))
        }
    }

    // requestTemporaryWithdrawal
    // ==============================================================================================

    override suspend fun requestTemporaryWithdrawal(userId: String, token: String) : GamebaseResult<GamebaseException, TemporaryWithdrawalInfo> {
        Logger.d(TAG, "requestTemporaryWithdrawal()")

        val request = TemporaryWithdrawalRequest(userId, token, serverApiVersion, appId)
        return suspendCoroutine {
            gamebaseWebSocket.send(request, RequestTemporaryWithdrawalCallback(it))
        }
    }

    // cancelTemporaryWithdrawal
    // ==============================================================================================

    override suspend fun cancelTemporaryWithdrawal(userId: String, token: String) : GamebaseException? {
        Logger.d(TAG, "cancelTemporaryWithdrawal()")

        val request = CancelTemporaryWithdrawalRequest(userId, token, serverApiVersion, appId)
        return suspendCoroutine {
            gamebaseWebSocket.send(request, CancelTemporaryWithdrawalCallback(it))
        }
    }

    companion object {
        private const val TAG = "AuthWithdraw"
    }
}
