/*
 * Builds the transferAccountWithIdPLogin request with no member key. It adds an account map
 * alongside the usual idPInfo and member blocks.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.base.provider.ProviderConfiguration
import com.pridalio.android.gamebase.base.provider.ProviderCredential

internal class TransferAccountWithIdPLoginRequest(
        id: String?,
        password: String?,
        providerConfiguration: ProviderConfiguration,
        providerCredential: ProviderCredential,
        serverApiVersion: String,
        appId: String
) : AuthRequestBase(
        apiId = "transferAccountWithIdPLogin",
        memberKey = null,
        serverApiVersion = serverApiVersion,
        appId = appId
) {
    init {
        put("idPInfo", buildIdPInfo(providerConfiguration, providerCredential))
        put("member", buildDeviceInfo())
        // id and password are put exactly as given, so a null value becomes an explicit null entry
        // instead of being left out, unlike the empty checks in buildIdPInfo.
        put("account", object : HashMap<String, String?>() {
            init {
                put("id", id)
                put("password", password)
            }
        })
    }
}
