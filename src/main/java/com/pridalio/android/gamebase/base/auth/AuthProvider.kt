/*
 * Contract for an IdP adapter. It is initialized with the app context and its configuration.
 * login, logout and withdraw answer through callbacks that tell success, cancel or failure, and
 * onActivityResult passes on the results of screens the adapter opens. The default logout and
 * withdraw overloads fold those three outcomes into one GamebaseCallback.
 */
package com.pridalio.android.gamebase.base.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.data.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.data.AuthProviderLoginData

/**
 * An IdP adapter: signs the user in to one IdP and gives what the gateway's login needs.
 */
interface AuthProvider {
    val adapterVersion: String
    val initError: GamebaseException?
    val isPlatformSupported: Boolean
    val profile: AuthProviderProfile?
    val userId: String?
    val accessToken: String?
    val providerName: String

    fun initialize(applicationContext: Context?, authProviderConfiguration: AuthProviderConfiguration?)

    fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, loginCallback: LoginCallback?)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun logout(activity: Activity?, logoutCallback: LogoutCallback?)

    fun withdraw(activity: Activity, withdrawCallback: WithdrawCallback?)

    /**
     * Logged out exactly when the adapter holds no access token.
     */
    fun isLoggedOut(): Boolean = accessToken == null

    /** Logout answered once through a GamebaseCallback: null, the cancel error (3001) or the error. */
    fun logout(activity: Activity?, callback: GamebaseCallback) = logout(activity, object : LogoutCallback {
        override fun onSuccess() = callback.onCallback(null)
        // A cancel becomes error 3001 under this interface's name, the code
        // ExceptionStatus.isUserCanceled counts as the user's own cancel.
        override fun onCancel() = callback.onCallback(GamebaseError.newError(AuthProvider::class.java.name, 3001))
        override fun onFail(gamebaseException: GamebaseException) = callback.onCallback(gamebaseException)
    })

    /** Withdraw answered once through a GamebaseCallback, as logout is. */
    fun withdraw(activity: Activity, callback: GamebaseCallback) = withdraw(activity, object : WithdrawCallback {
        override fun onSuccess() = callback.onCallback(null)
        override fun onCancel() = callback.onCallback(GamebaseError.newError(AuthProvider::class.java.name, 3001))
        override fun onFail(gamebaseException: GamebaseException) = callback.onCallback(gamebaseException)
    })

    interface LoginCallback {
        fun onSuccess(loginData: AuthProviderLoginData?, authProviderProfile: AuthProviderProfile?)
        // A login cancel carries the returned Intent, if any.
        fun onCancel(data: Intent?)
        // The login error may be null here, unlike the logout and withdraw failures.
        fun onFail(gamebaseException: GamebaseException?)
    }

    interface LogoutCallback {
        fun onSuccess()
        fun onCancel()
        fun onFail(gamebaseException: GamebaseException)
    }

    interface WithdrawCallback {
        fun onSuccess()
        fun onCancel()
        fun onFail(gamebaseException: GamebaseException)
    }
}
