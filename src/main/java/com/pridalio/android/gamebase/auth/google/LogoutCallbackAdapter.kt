/*
 * Forwards each sign-out task event from attachResultCallback to the wrapped logout callback one
 * to one, turning onFailure into onFail with the same GamebaseException.
 */
package com.pridalio.android.gamebase.auth.google

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider

internal class LogoutCallbackAdapter(
    private val logoutCallback: AuthProvider.LogoutCallback) : AuthGoogle.ResultCallback {

    override fun onCancel() {
        logoutCallback.onCancel()
    }

    override fun onSuccess() {
        logoutCallback.onSuccess()
    }

    override fun onFailure(gamebaseException: GamebaseException) {
        logoutCallback.onFail(gamebaseException)
    }
}
