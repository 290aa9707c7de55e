package com.pridalio.android.gamebase.auth.google

import com.pridalio.android.gamebase.base.auth.AuthProvider

/** What AuthProviderManager loads by name for the IdP "google". */
object AuthProviderFactory {
    @JvmStatic
    fun create(): AuthProvider = AuthGoogle()
}
