package com.pridalio.android.gamebase.base.data

import com.pridalio.android.gamebase.base.localizedstring.LocalizedStringContainer
import com.pridalio.android.gamebase.base.provider.ProviderConfiguration

/**
 * One IdP's settings: the SDK's facts (sdkInfo), the IdP's launching entry ("clientId",
 * "clientSecret", "additionalInfo") and values put for a login. The launching entry put under
 * "launching.app.idP" replaces the one it was built with.
 */
class AuthProviderConfiguration(
    val providerName: String,
    val sdkInfo: Map<String, Any>,
    private val setting: Map<String, Any>,
    private val remoteSettings: Map<String, Any>?
) : ProviderConfiguration {
    private val values = HashMap<String, Any?>()
    private var localizedStringContainer: LocalizedStringContainer? = null
    private var customCredentials: Map<String, Any>? = null

    @Suppress("UNCHECKED_CAST")
    private fun idp(): Map<String, Any> = values["launching.app.idP"] as Map<String, Any>? ?: setting

    val clientId: String?
        get() = idp()["clientId"] as String?

    @Suppress("UNCHECKED_CAST")
    val consoleAdditionalInfo: Map<String, Any>?
        get() = idp()["additionalInfo"] as Map<String, Any>?

    fun setLocalizedStringContainer(container: LocalizedStringContainer) {
        localizedStringContainer = container
    }

    fun setCustomCredentials(credentials: Map<String, Any>?) {
        customCredentials = credentials
    }

    fun putValue(key: String, value: Any?) {
        values[key] = value
    }

    fun removeValue(key: String) {
        values.remove(key)
    }

    fun getValue(key: String): Any? = values[key]

    override fun providerName(): String = providerName

    override fun clientId(): String? = clientId

    override fun clientSecret(): String? = idp()["clientSecret"] as String?
}
