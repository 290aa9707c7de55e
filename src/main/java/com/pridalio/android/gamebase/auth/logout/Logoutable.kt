/*
 * Defines the suspending logout call, plus a callback-style logout that runs it on
 * GamebaseDispatcher and hands the result to the callback.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.coroutine.GamebaseDispatcher

internal interface Logoutable {
    @Suppress("MemberVisibilityCanBePrivate")
    suspend fun requestLogout(userId: String?, accessToken: String?): GamebaseException?
    fun logout(userId: String, accessToken: String, callback: GamebaseCallback?) =
        GamebaseDispatcher.launch("Logoutable.logout") {
            // The result is null on success. When callback is null, the outcome is dropped.
            requestLogout(userId, accessToken).let {
                callback?.onCallback(it)
            }
        }
}
