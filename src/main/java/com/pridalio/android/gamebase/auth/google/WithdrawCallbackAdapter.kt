/*
 * Forwards each revoke-access task event from attachResultCallback to the wrapped withdraw
 * callback one to one, turning onFailure into onFail with the same GamebaseException.
 */
package com.pridalio.android.gamebase.auth.google

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider

internal class WithdrawCallbackAdapter(private val withdrawCallback: AuthProvider.WithdrawCallback) : AuthGoogle.ResultCallback {
    override fun onCancel() {
        withdrawCallback.onCancel()
    }

    override fun onSuccess() {
        withdrawCallback.onSuccess()
    }

    override fun onFailure(gamebaseException: GamebaseException) {
        withdrawCallback.onFail(gamebaseException)
    }
}
