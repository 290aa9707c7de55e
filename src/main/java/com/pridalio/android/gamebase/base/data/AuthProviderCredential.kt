/*
 * Wraps the access token an IdP returned for the gateway's login; it carries only that token.
 */
package com.pridalio.android.gamebase.base.data

import com.pridalio.android.gamebase.base.provider.ProviderCredential

/**
 * An IdP's token for the gateway's login.
 */
class AuthProviderCredential(val providerName: String, val accessToken: String?) : AuthProviderLoginData, ProviderCredential {
    override fun accessToken(): String? = accessToken
    /**
     * Every other credential part answers null, so a request built from this credential sends the
     * token alone.
     */
    override fun accessTokenSecret(): String? = null
    override fun authorizationCode(): String? = null
    override fun subCode(): String? = null
    override fun session(): String? = null
    override fun codeVerifier(): String? = null
    override fun extraParams(): Map<String, Any>? = null
}
