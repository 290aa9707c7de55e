package com.pridalio.android.gamebase.base.provider

/**
 * An IdP's settings as a login request sends them.
 */
interface ProviderConfiguration {
    fun providerName(): String
    fun clientId(): String?
    fun clientSecret(): String?
}
