package com.pridalio.android.gamebase.base.provider

/**
 * What an IdP's login gave, as a login request sends it.
 */
interface ProviderCredential {
    fun accessToken(): String?
    fun accessTokenSecret(): String?
    fun authorizationCode(): String?
    fun subCode(): String?
    fun session(): String?
    fun codeVerifier(): String?
    fun extraParams(): Map<String, Any>?
}
