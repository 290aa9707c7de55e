/*
 * Builds and sends internal stability reports. Each log function turns a category, a stability
 * body and an optional exception into an uppercase stability code and a log level. It then merges
 * device, system, caller and exception fields into one map and passes it to
 * GamebaseInternalReport.report. Stability codes come from curried lambdas that take the body
 * first and the category second, so the purchase and exception variants can be swapped into
 * logWithLevelAndCondition. toFieldMap turns every field into a string and renames structured
 * values with a "txt" prefix. prepareInternalReport must run before the first report, because that
 * is when fixedFields copies gameInfoFields.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.cynovio.android.logger.LogLevel
import com.pridalio.android.gamebase.base.GamebaseExceptionUtils.ExceptionStatus
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.report.ReportOptions
import com.pridalio.android.gamebase.internalreport.logInternalReport
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Filled by prepareInternalReport and copied into fixedFields only once, on first access, so entries added
 * after the first report are never sent.
 */
private val gameInfoFields: HashMap<String, String> = HashMap()

/**
 * Built on first read. Game info entries are put after the device entries, so a game key with the
 * same name would replace a device one. The OS code is uppercased with Locale.ROOT so the result
 * does not depend on the device locale.
 */
private val fixedFields: HashMap<String, String> by lazy {
    toFieldMap(
        "GBPlatform" to GamebaseSystemInfo.getInstance().osCode.toUpperCase(Locale.ROOT),
        "GBDeviceModel" to GamebaseSystemInfo.getInstance().deviceModel.toString(),
        "GBNativeSDKVersion" to GamebaseSystemInfo.getInstance().sdkVersion,
        "GBCountryCodeUSIM" to GamebaseSystemInfo.getInstance().countryCodeOfUSIM
    ).apply {
        gameInfoFields.forEach { (fieldName, fieldValue) ->
            put(fieldName, fieldValue)
        }
    }
}

/**
 * Exposes the exception field builder to other code without making the lambda itself public.
 */
internal fun exceptionFieldsMapper() = getGBExceptionFields

/**
 * Returns the standard code builder, which callers use as wrongUsageCondition()(body)(category).
 */
internal fun wrongUsageCondition() = getStandardStabilityCodeFunc

/**
 * Gives an empty map for a success result. Otherwise it reads the code and domain from the
 * exception and, when there is a cause, the cause's message and code. toFieldMap stores the
 * exception under "txtGBException" because it is a GamebaseException.
 */
private val getGBExceptionFields: (GamebaseException?) -> Map<String, Any> = { exception: GamebaseException? ->
    if (ExceptionStatus.isSuccess(exception)) {
        HashMap<String, String>()
    } else {
        // The non-null assertion relies on isSuccess having returned false for this exception.
        exception!!.run {
            val stringMap: HashMap<String, String> = toFieldMap(
                "GBException" to exception,
                "GBErrorCode" to code,
                "GBErrorDomain" to domain
            )
            // Inside this block the receiver is the cause, so message and the type check refer to
            // the cause, not the outer exception. A null message is sent as the text "null".
            cause?.run {
                stringMap.putAll(
                    toFieldMap(
                        "GBDetailErrorMessage" to message.toString()
                    )
                )
                stringMap.putAll(
                    if (this is GamebaseException) {
                        toFieldMap(
                            "GBDetailErrorCode" to (this as GamebaseException).code.toString()
                        )
                    } else {
                        // A cause that is not a GamebaseException has no Gamebase code, so "-1" is
                        // sent in its place.
                        toFieldMap(
                            "GBDetailErrorCode" to "-1"
                        )
                    }
                )
            }
            // These flags are added only when true; no "N" value is ever written.
            if (ExceptionStatus.isUserCanceled(exception))
                stringMap.putAll(
                    toFieldMap(
                        "GBIsUserCanceled" to "Y"
                    )
                )
            if (ExceptionStatus.isExternalLibraryError(exception))
                stringMap.putAll(
                    toFieldMap(
                        "GBIsExternalLibraryError" to "Y"
                    )
                )

            stringMap
        }
    }
}

/**
 * Success is checked before canceled, and anything else, including an unrecognised exception,
 * counts as FAILED.
 */
private val getStabilityCodeSuffixWithException: (GamebaseException?) -> String = { exception: GamebaseException? ->
    when {
        ExceptionStatus.isSuccess(exception) -> {
            "SUCCESS"
        }
        ExceptionStatus.isUserCanceled(exception) -> {
            "CANCELED"
        }
        else -> {
            "FAILED"
        }
    }
}

/**
 * Example: body "Login" with category "Auth" gives "GB_AUTH_LOGIN".
 */
private val getStandardStabilityCodeFunc: (String) -> (String) -> String = { stabilityBody: String ->
    { category: String ->
        "GB_${category}_$stabilityBody".toUpperCase(Locale.ROOT)
    }
}

/**
 * Appends the outcome to the body before the standard builder uppercases it. Example: body
 * "Login", a canceled exception and category "Auth" give "GB_AUTH_LOGIN_CANCELED".
 */
private val getStabilityCodeFuncWithException: (GamebaseException?) -> (String) -> (String) -> String =
    { exception: GamebaseException? ->
        { stabilityBody: String ->
            getStandardStabilityCodeFunc("${stabilityBody}_${getStabilityCodeSuffixWithException(exception)}")
        }
    }

/**
 * The category argument is ignored, so every purchase code starts with "GB_IAP_". Example: body
 * "RequestPurchase" gives "GB_IAP_REQUESTPURCHASE".
 */
private val getPurchaseStabilityCodeFunc: (String) -> (String) -> String = { stabilityBody: String ->
    { _: String ->
        "GB_IAP_$stabilityBody".toUpperCase(Locale.ROOT)
    }
}

/**
 * Example: body "RequestPurchase" with a failing exception gives "GB_IAP_REQUESTPURCHASE_FAILED",
 * whatever category is passed.
 */
private val getPurchaseStabilityCodeFuncWithException: (GamebaseException?) -> (String) -> (String) -> String =
    { exception: GamebaseException? ->
        { stabilityBody: String ->
            getPurchaseStabilityCodeFunc("${stabilityBody}_${getStabilityCodeSuffixWithException(exception)}")
        }
    }

/**
 * Canceled results are logged at INFO like successes; only other failures reach ERROR.
 */
private val getLogLevel: (GamebaseException?) -> LogLevel = { exception: GamebaseException? ->
    when {
        ExceptionStatus.isSuccess(exception) -> {
            LogLevel.INFO
        }
        ExceptionStatus.isUserCanceled(exception) -> {
            LogLevel.INFO
        }
        else -> {
            LogLevel.ERROR
        }
    }
}

/**
 * Returns null while GamebaseCore holds no context. Otherwise it builds a new report for the
 * current zone type, which is not stored back into GamebaseCore.
 */
fun createReport(): GamebaseInternalReport? =
    GamebaseCore.getInstance().context?.run {
        GamebaseInternalReport(
            context = this, zoneType = GamebaseSystemInfo.getInstance().zoneType
        )
    }

/**
 * Uses the core's report when there is one, else builds a new one on every call. The whole call
 * yields null when neither exists.
 */
fun sendReport(
    category: String?,
    stabilityBody: String?,
    exception: GamebaseException? = null,
    fieldJsonObject: JSONObject? = null
) =
    (GamebaseCore.getInstance().internalReport ?: createReport())?.reportWrongUsage(
        category, stabilityBody, exception, fieldJsonObject
    )

/**
 * A wrong-usage report for a function called wrongly, with the exception when there is one.
 */
fun purchaseStabilityCodeFuncWithException(funcName: String, message: String?, exception: GamebaseException? = null) =
    sendReport(funcName, message, exception)

/**
 * The send runs inside logInternalReport's block, keyed by "reportVersionMismatched." plus
 * funcName, with default ReportOptions.
 */
fun reportVersionMismatched(funcName: String, errorLog: String) {
    logInternalReport("reportVersionMismatched.$funcName", ReportOptions()) {
        sendReport(funcName, errorLog)
    }
}

// Sends an auth report; forcing-mapping values are split out of the credential map.
internal fun logAuthWithCredential(
    exception: GamebaseException?,
    credentialInfo: Map<String, Any?>?,
    providerFieldName: String,
    report: GamebaseInternalReport,
    subCategory1: String?,
    stabilityBody: String
) {
    // A missing "provider_name" key gives the text "null", while a null map gives an empty name.
    val providerName = if (credentialInfo != null) credentialInfo["provider_name"].toString() else ""
    val fields = HashMap<String, Any>()
    fields.putAll(toFieldMap(providerFieldName to providerName))
    if (credentialInfo != null) {
        // Copies the map so the forcing-mapping entries can be removed without touching the
        // caller's map. They are sent as their own fields and left out of GBCredential.
        val credential = credentialInfo.toMutableMap()
        if (credential.containsKey("GBForcingMappingKey")) {
            fields.putAll(toFieldMap("GBForcingMappingKey" to credential["GBForcingMappingKey"]))
            credential.remove("GBForcingMappingKey")
        }
        if (credential.containsKey("GBForcingMappingTicket")) {
            fields.putAll(toFieldMap("GBForcingMappingTicket" to credential["GBForcingMappingTicket"]))
            credential.remove("GBForcingMappingTicket")
        }
        // The credential is a Map, so toFieldMap sends it as JSON text under "txtGBCredential".
        fields.putAll(toFieldMap("GBCredential" to credential))
    }
    // This is null only when credentialInfo is null; a missing key still yields the text "null",
    // which is sent.
    val thirdIdpCode = credentialInfo?.let { it["thirdIdPCode"].toString() }
    if (thirdIdpCode != null) {
        fields.putAll(toFieldMap("GBLoginThirdIDPCode" to thirdIdpCode))
    }
    logWithException(exception, report, fields, "Auth", subCategory1, stabilityBody)
}

internal fun logPurchaseWithException(
    exception: GamebaseException?,
    report: GamebaseInternalReport,
    fields: Map<String, Any>,
    stabilityBody: String
) {
    // "Purchase" still reaches report as the category, although the purchase code builder ignores
    // it.
    logWithLevelAndCondition(
        exception,
        getLogLevel(exception),
        getPurchaseStabilityCodeFuncWithException(exception),
        report,
        fields,
        "Purchase",
        null,
        stabilityBody
    )
}

internal fun logTransferAccount(
    exception: GamebaseException?,
    report: GamebaseInternalReport,
    fields: Map<String, Any>,
    stabilityBody: String
) {
    // Transfer account is reported under the Auth category with a fixed sub-category.
    logWithException(exception, report, fields, "Auth", "TransferAccount", stabilityBody)
}

/**
 * JSONArray and other collections do not count as structured here, so logAuthWithIdp turns them
 * into plain strings.
 */
private fun isStructuredValue(value: Any?): Boolean =
    value != null && (value is ValueObject || value is JSONObject || value is GamebaseException || value is Map<*, *>)

internal fun logWithLevel(
    logLevel: LogLevel,
    report: GamebaseInternalReport,
    fields: Map<String, Any>,
    category: String,
    subCategory1: String?,
    stabilityBody: String
): Map<String, Any> =
    logWithLevelAndCondition(null, logLevel, getStandardStabilityCodeFunc, report, fields, category, subCategory1, stabilityBody)

internal fun logWithLevelAndCondition(
    exception: GamebaseException?,
    logLevel: LogLevel,
    stabilityCodeFunc: (String) -> (String) -> String,
    report: GamebaseInternalReport,
    fields: Map<String, Any>,
    category: String,
    subCategory1: String?,
    stabilityBody: String
): Map<String, Any> {
    // The body is applied before the category, matching the order of the curried builders above.
    val stabilityCode = stabilityCodeFunc(stabilityBody)(category)
    val subCategoryFields = subCategory1?.let { toFieldMap("GBSubCategory1" to it) } ?: HashMap()
    val versionFields = toFieldMap("GBInternalReportVersion" to report.getAppKeyVersion())
    val appTypeCode = report.appTypeCode
    val appTypeCodeFields = appTypeCode?.let { toFieldMap("GBProjectTypeCode" to it) } ?: HashMap()
    // With Map plus, a later map wins on a key clash. Caller fields override fixed and system
    // fields, and exception, version and project-type fields override caller fields. The result of
    // report is returned to callers of logWithLevel and logWithException.
    return report.report(
        logLevel, category, stabilityCode,
        fixedFields +
                buildSystem(stabilityCode) +
                fields +
                subCategoryFields +
                getGBExceptionFields(exception) +
                versionFields +
                appTypeCodeFields
    )
}

internal fun logWithException(
    exception: GamebaseException?,
    report: GamebaseInternalReport,
    fields: Map<String, Any>,
    category: String,
    subCategory1: String?,
    stabilityBody: String
): Map<String, Any> =
    logWithLevelAndCondition(
        exception,
        getLogLevel(exception),
        getStabilityCodeFuncWithException(exception),
        report,
        fields,
        category,
        subCategory1,
        stabilityBody
    )

internal fun logPurchaseWithLevel(
    logLevel: LogLevel,
    report: GamebaseInternalReport,
    fields: Map<String, Any>,
    stabilityBody: String
) {
    logWithLevelAndCondition(null, logLevel, getPurchaseStabilityCodeFunc, report, fields, "Purchase", null, stabilityBody)
}

internal fun logWithExceptionAndLevel(
    exception: GamebaseException?,
    logLevel: LogLevel,
    report: GamebaseInternalReport,
    fields: Map<String, Any>,
    category: String,
    subCategory1: String?,
    stabilityBody: String
) {
    logWithLevelAndCondition(
        exception,
        logLevel,
        getStabilityCodeFuncWithException(exception),
        report,
        fields,
        category,
        subCategory1,
        stabilityBody
    )
}

// Non-structured credential values are reported as strings.
internal fun logAuthWithIdp(
    exception: GamebaseException?,
    providerName: String?,
    credentialInfo: Map<String, Any?>?,
    providerFieldName: String,
    report: GamebaseInternalReport,
    subCategory1: String?,
    stabilityBody: String
) {
    // provider_name is put first, so a "provider_name" inside credentialInfo replaces the
    // providerName argument. A null providerName is dropped by toFieldMap.
    val fields = HashMap<String, Any>()
    fields.putAll(toFieldMap("provider_name" to providerName))
    if (credentialInfo != null) {
        // The non-null assertion holds because isStructuredValue is false for null. A null value
        // becomes the text "null" and stays in the map.
        fields.putAll(credentialInfo.mapValues { (_, value) ->
            if (isStructuredValue(value)) value!! else value.toString()
        })
    }
    // The built map serves as the credential, so providerName is read back from it and is also
    // sent inside GBCredential.
    logAuthWithCredential(exception, fields, providerFieldName, report, subCategory1, stabilityBody)
}

private fun buildSystem(stabilityCode: String): Map<String, Any> {
    var gameUserId: String? = null
    var gameUserIdp: String? = null
    var launchingZone: String

    // Preference read failures are swallowed. A value that is missing or fails to load becomes the
    // text "null" in the fields below.
    try {
        gameUserId = PreferencesUtil.getEncryptedString("auth_last_logged_in_user_id", null)
    } catch (e: Exception) {
    }

    try {
        gameUserIdp = PreferencesUtil.getEncryptedString("auth_last_logged_in_idp", null)
    } catch (e: Exception) {
    }

    // Before initialisation the zone comes from the last stored zone type and falls back to
    // "real", which is sent as "REAL".
    if (GamebaseCore.getInstance().isInitialized()) {
        launchingZone = GamebaseSystemInfo.getInstance().zoneType
    } else {
        launchingZone = "real"
        try {
            PreferencesUtil.getEncryptedString(
                "init_last_user_zone_type", "real"
            )?.apply {
                launchingZone = this
            }
        } catch (e: Exception) {
        }
    }
    // The network capabilities are wrapped in a JSONArray, so toFieldMap sends them as text under
    // "txtGBNetworkCapabilities".
    return toFieldMap(
        "GBStabilityCode" to stabilityCode,
        "GBProjectAppID" to GamebaseSystemInfo.getInstance().appId,
        "GBAppClientVersion" to GamebaseSystemInfo.getInstance().appVersion.toString(),
        "GBServerAPIVersion" to GamebaseSystemInfo.getInstance().serverApiVersion,
        "GBLaunchingZone" to launchingZone.toUpperCase(Locale.ROOT),
        "GBGameEngine" to GamebaseSystemInfo.getInstance().gameEngine.toString(),
        "GBGuestUUID" to GamebaseSystemInfo.getInstance().guestUUID,
        "GBDeviceKey" to GamebaseSystemInfo.getInstance().deviceKey,
        "GBDeviceLanguageCode" to GamebaseSystemInfo.getInstance().deviceLanguageCode.toString(),
        "GBDisplayLanguageCode" to GamebaseSystemInfo.getInstance().displayLanguageCode,
        "GBCountryCodeDevice" to GamebaseSystemInfo.getInstance().countryCodeOfDevice,
        "GBStoreCode" to GamebaseSystemInfo.getInstance().storeCode.toString(),
        "GBNetworkType" to GamebaseSystemInfo.getInstance().networkName.toString()
            .toUpperCase(Locale.ROOT),
        "GBCarrier" to GamebaseSystemInfo.getInstance().carrierName.toString(),
        "GBLastLoggedInUserID" to gameUserId.toString(),
        "GBLastLoggedInIDP" to gameUserIdp.toString(),
        "GBNetworkCapabilities" to JSONArray(GamebaseSystemInfo.getInstance().networkCapabilities)
    )
}

internal fun prepareInternalReport(
    context: Context
) {
    // Repeated calls overwrite the same two keys rather than adding entries.
    context.applicationInfo.packageName?.let {
        gameInfoFields.put(
            "GBGameID",
            it
        )
    }
    // If the label resource cannot be resolved, GBGameName is left unset and the failure is
    // otherwise ignored.
    try {
        gameInfoFields.put(
            "GBGameName",
            context.resources.getString(
                context.applicationInfo.labelRes
            )
        )
    } catch (e: java.lang.Exception) {
    }
}

// Drops pairs with null values; structured values are stored as text under a "txt"-prefixed key.
internal fun toFieldMap(vararg pairs: Pair<String, Any?>): HashMap<String, String> =
    HashMap<String, String>().apply {
        // Example: ("GBCode" to 3, "GBCredential" to mapOf("a" to 1)) gives "GBCode" to "3" and
        // "txtGBCredential" to the map's JSON text. associate keeps the last pair for each key, so
        // with duplicate keys the later value wins.
        putAll(pairs.filter { it.second != null }.associate { (key, value) ->
            when (value) {
                is ValueObject, is JSONObject, is JSONArray, is GamebaseException, is Collection<*> ->
                    "txt$key" to value.toString()
                is Map<*, *> -> "txt$key" to JsonUtil.toJSONString(value)
                else -> key to value.toString()
            }
        })
    }
