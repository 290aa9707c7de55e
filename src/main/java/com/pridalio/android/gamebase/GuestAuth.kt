/*
 * Provides the guest login provider, which keeps only an access token and a provider name. login
 * reads the token from the configuration and reports it as the credential, while logout and
 * withdraw clear it. No screen or server call is involved, so each call answers its callback at
 * once.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.data.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.data.AuthProviderCredential

object GuestAuth {
    /**
     * The built-in guest IdP: its login always succeeds with the device's guest token
     * (sdkInfo "guestAccessToken").
     */
    class GuestAuthProvider : AuthProvider {
        override val adapterVersion: String get() = Gamebase.getSDKVersion()
        override val initError: GamebaseException? get() = null
        override val isPlatformSupported: Boolean get() = true
        override val profile: AuthProviderProfile? get() = null
        override val userId: String? get() = null
        override var accessToken: String? = null
            private set
        /**
         * Holds AuthProvider's class name until initialize receives a configuration; a null
         * configuration keeps the default.
         */
        override var providerName: String = AuthProvider::class.java.name
            private set

        override fun initialize(applicationContext: Context?, authProviderConfiguration: AuthProviderConfiguration?) {
            authProviderConfiguration?.let { providerName = it.providerName }
        }

        override fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, loginCallback: AuthProvider.LoginCallback?) {
            // A missing entry gives a null token, which is still passed on as a success.
            accessToken = authProviderConfiguration.sdkInfo["guestAccessToken"] as String?
            loginCallback?.onSuccess(AuthProviderCredential(providerName, accessToken), null)
        }

        /**
         * Empty because login starts no activity.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        }

        override fun logout(activity: Activity?, logoutCallback: AuthProvider.LogoutCallback?) {
            accessToken = null
            logoutCallback?.onSuccess()
        }

        override fun withdraw(activity: Activity, withdrawCallback: AuthProvider.WithdrawCallback?) {
            accessToken = null
            withdrawCallback?.onSuccess()
        }
    }
}
