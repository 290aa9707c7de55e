/*
 * Builds the idPLogin request with no member key. It carries the provider block under idPInfo and
 * the device snapshot under member, and both maps are built once, at construction.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.base.provider.ProviderConfiguration
import com.pridalio.android.gamebase.base.provider.ProviderCredential

internal class IdPLoginRequest(
        providerConfiguration: ProviderConfiguration,
        providerCredential: ProviderCredential,
        serverApiVersion: String,
        appId: String
) : AuthRequestBase(
        apiId = "idPLogin",
        memberKey = null,
        serverApiVersion = serverApiVersion,
        appId = appId
) {
    init {
        put("idPInfo", buildIdPInfo(providerConfiguration, providerCredential))
        put("member", buildDeviceInfo())
    }
}
