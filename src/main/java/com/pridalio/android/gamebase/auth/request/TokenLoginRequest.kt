/*
 * Builds the tokenLogin request, putting the token block from buildTokenInfo under tokenInfo and
 * the device snapshot under member. payloadAccessToken is stored under the accessToken key, and
 * memberKey may be null.
 */
package com.pridalio.android.gamebase.auth.request

internal class TokenLoginRequest(
        providerName: String,
        memberKey: String?,
        payloadAccessToken: String,
        subCode: String?,
        extraParams: Map<String, Any>?,
        serverApiVersion: String,
        appId: String
) : AuthRequestBase(
        apiId = "tokenLogin",
        memberKey = memberKey,
        serverApiVersion = serverApiVersion,
        appId = appId
) {
    init {
        put("tokenInfo", buildTokenInfo(providerName, payloadAccessToken, subCode, extraParams))
        put("member", buildDeviceInfo())
    }
}
