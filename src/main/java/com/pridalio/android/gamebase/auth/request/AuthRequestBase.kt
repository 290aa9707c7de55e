/*
 * Serves as the base for the auth requests. It fixes the gateway product code and a timeout of 10
 * for every GamebaseRequest built from it, and it supplies static builders for the nested payload
 * maps. Subclasses pass their apiId and memberKey up, then put the maps returned by
 * buildDeviceInfo, buildIdPInfo or buildTokenInfo under their own keys. Each builder returns a
 * fresh HashMap, so no two requests share a payload map.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket.GamebaseRequest
import com.pridalio.android.gamebase.base.RequestValidator
import com.pridalio.android.gamebase.base.provider.ProviderConfiguration
import com.pridalio.android.gamebase.base.provider.ProviderCredential
import com.pridalio.android.gamebase.base.util.StringUtils

open class AuthRequestBase(
    apiId: String,
    memberKey: String?,
    serverApiVersion: String,
    appId: String
) : GamebaseRequest(
    productCode = "gateway",
    apiId = apiId,
    serverApiVersion = serverApiVersion,
    appId = appId,
    memberKey = memberKey,
    timeout = 10
) {
    companion object {
        /**
         * Copies the device, app, network and SDK fields of the GamebaseSystemInfo singleton into
         * a new map at call time. Values that change later are therefore not reflected in a
         * request that has already been built.
         */
        @JvmStatic
        fun buildDeviceInfo(): Map<String, Any> {
            val map = HashMap<String, Any>()
            map["clientVersion"] = GamebaseSystemInfo.getInstance().appVersion
            map["deviceCountryCode"] = GamebaseSystemInfo.getInstance().countryCodeOfDevice
            map["deviceKey"] = GamebaseSystemInfo.getInstance().deviceKey
            map["deviceModel"] = GamebaseSystemInfo.getInstance().deviceModel
            map["osCode"] = GamebaseSystemInfo.getInstance().osCodeForGamebaseServer
            map["osVersion"] = GamebaseSystemInfo.getInstance().osVersion
            map["deviceLanguage"] = GamebaseSystemInfo.getInstance().deviceLanguageCode
            map["displayLanguage"] = GamebaseSystemInfo.getInstance().displayLanguageCode
            map["network"] = GamebaseSystemInfo.getInstance().networkName
            map["sdkVersion"] = GamebaseSystemInfo.getInstance().sdkVersion
            map["storeCode"] = GamebaseSystemInfo.getInstance().storeCode
            map["telecom"] = GamebaseSystemInfo.getInstance().networkOperatorName
            map["usimCountryCode"] = GamebaseSystemInfo.getInstance().countryCodeOfUSIM
            map["uuid"] = GamebaseSystemInfo.getInstance().guestUUID
            return map
        }

        /**
         * Builds the provider block from configuration and credential. providerName (stored as
         * idPCode) and clientId are required and go through RequestValidator. Every other value is
         * added only when StringUtils.isEmpty reports it non-empty, so nulls and empty strings
         * leave the key out entirely. Example: providerName "p", clientId "c", accessToken "t" and
         * everything else empty yield only idPCode, clientId and accessToken.
         */
        @JvmStatic
        fun buildIdPInfo(
            providerConfiguration: ProviderConfiguration,
            providerCredential: ProviderCredential
        ): Map<String, Any?> {
            val idPCode = providerConfiguration.providerName()
            val clientId = providerConfiguration.clientId()
            val clientSecret = providerConfiguration.clientSecret()
            val victimAccessToken = providerCredential.accessToken()
            val victimAccessTokenSecret = providerCredential.accessTokenSecret()
            val victimAuthorizationCode = providerCredential.authorizationCode()
            val victimSubCode = providerCredential.subCode()
            val victimSession = providerCredential.session()
            val codeVerifier = providerCredential.codeVerifier()
            val extraParams = providerCredential.extraParams()
            // Only these two fields are validated, so a credential that carries no token or code
            // at all still produces a map.
            RequestValidator.validate(idPCode, "providerName")
            RequestValidator.validate(clientId, "clientId")
            val map = HashMap<String, Any?>()
            map["idPCode"] = idPCode
            map["clientId"] = clientId
            if (!StringUtils.isEmpty(clientSecret)) {
                map["clientSecret"] = clientSecret
            }
            if (!StringUtils.isEmpty(victimAccessToken)) {
                map["accessToken"] = victimAccessToken
            }
            if (!StringUtils.isEmpty(victimAccessTokenSecret)) {
                map["accessTokenSecret"] = victimAccessTokenSecret
            }
            if (!StringUtils.isEmpty(victimAuthorizationCode)) {
                map["authorizationCode"] = victimAuthorizationCode
            }
            if (!StringUtils.isEmpty(victimSubCode)) {
                map["subCode"] = victimSubCode
            }
            if (!StringUtils.isEmpty(victimSession)) {
                map["session"] = victimSession
            }
            if (!StringUtils.isEmpty(codeVerifier)) {
                map["codeVerifier"] = codeVerifier
            }
            // extraParams is nested under a single "extraParams" key rather than merged into the
            // top level. It is kept even when empty, since only null is excluded. Putting it
            // through the temporary map has the same effect as assigning it directly.
            if (extraParams != null) {
                val extraParamsMap = HashMap<String, Any?>()
                extraParamsMap["extraParams"] = extraParams
                map.putAll(extraParamsMap)
            }
            return map
        }

        // For tokenLogin
        fun buildTokenInfo(
            providerName: String,
            accessToken: String,
            subCode: String?,
            extraParams: Map<String, Any>?
        ): Map<String, Any?> {
            // For tokenLogin, both providerName and accessToken are validated. subCode goes
            // through the same empty check as in buildIdPInfo, and the output reuses the idPCode
            // and accessToken key names.
            RequestValidator.validate(providerName, "providerName")
            RequestValidator.validate(accessToken, "accessToken")
            val map = HashMap<String, Any?>()
            map["idPCode"] = providerName
            map["accessToken"] = accessToken
            if (!StringUtils.isEmpty(subCode)) {
                map["subCode"] = subCode
            }
            if (extraParams != null) {
                val extraParamsMap = HashMap<String, Any?>()
                extraParamsMap["extraParams"] = extraParams
                map.putAll(extraParamsMap)
            }
            return map
        }
    }
}
