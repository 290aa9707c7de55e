/*
 * Builds a placeholder AuthProvider with fixed values: version "1.0.0", provider name "oldidp",
 * platform supported, no init error, profile, user or token, and action methods with empty bodies
 * that never call their callbacks.
 */
package com.pridalio.android.gamebase.auth.oldidp

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.data.AuthProviderConfiguration

/** An IdP adapter built for another SDK version, as AuthProviderManager loads adapters by name. */
object AuthProviderFactory {
    @JvmStatic
    fun create(): AuthProvider = object : AuthProvider {
        override val adapterVersion = "1.0.0"
        override val initError: GamebaseException? = null
        override val isPlatformSupported = true
        override val profile: AuthProviderProfile? = null
        override val userId: String? = null
        override val accessToken: String? = null
        override val providerName = "oldidp"
        override fun initialize(applicationContext: Context?, authProviderConfiguration: AuthProviderConfiguration?) {}
        override fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, loginCallback: AuthProvider.LoginCallback?) {}
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
        override fun logout(activity: Activity?, logoutCallback: AuthProvider.LogoutCallback?) {}
        override fun withdraw(activity: Activity, withdrawCallback: AuthProvider.WithdrawCallback?) {}
    }
}
