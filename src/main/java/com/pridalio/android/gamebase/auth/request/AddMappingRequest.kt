/*
 * Builds the addMapping gateway request, whose payload carries the user id, a forcing flag, the
 * provider block from buildIdPInfo and the device snapshot from buildDeviceInfo. The two
 * constructors differ only in forcingMappingKey and in the default value of forcing.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.base.RequestValidator
import com.pridalio.android.gamebase.base.provider.ProviderConfiguration
import com.pridalio.android.gamebase.base.provider.ProviderCredential

internal class AddMappingRequest: AuthRequestBase {
    /**
     * Here forcing defaults to false. Because the parameters after it have no defaults, a caller
     * who leaves it out must use named arguments.
     */
    constructor(
            userId: String,
            memberKey: String?,
            forcing: Boolean = false,
            authProviderConfiguration: ProviderConfiguration,
            authProviderCredential: ProviderCredential,
            serverApiVersion: String,
            appId: String
    ) : super(
            apiId = "addMapping",
            memberKey = memberKey,
            serverApiVersion = serverApiVersion,
            appId = appId
    ) {
        // userId is checked before any payload key is put.
        RequestValidator.validate(userId, "userId")

        put("userId", userId)
        put("forcing", forcing)
        put("idPInfo", buildIdPInfo(authProviderConfiguration, authProviderCredential))
        put("member", buildDeviceInfo())
    }

    /**
     * This constructor requires forcingMappingKey and defaults forcing to true. Passing
     * forcingMappingKey is what makes the compiler pick this overload over the first one.
     */
    constructor(
            userId: String,
            memberKey: String?,
            forcing: Boolean = true,
            forcingMappingKey: String,
            authProviderConfiguration: ProviderConfiguration,
            authProviderCredential: ProviderCredential,
            serverApiVersion: String,
            appId: String
    ) : super(
            apiId = "addMapping",
            memberKey = memberKey,
            serverApiVersion = serverApiVersion,
            appId = appId
    ) {
        RequestValidator.validate(userId, "userId")

        put("userId", userId)
        put("forcing", forcing)
        put("forcingMappingKey", forcingMappingKey)
        put("idPInfo", buildIdPInfo(authProviderConfiguration, authProviderCredential))
        put("member", buildDeviceInfo())
    }
}
