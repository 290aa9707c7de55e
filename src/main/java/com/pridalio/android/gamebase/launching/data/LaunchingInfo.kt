package com.pridalio.android.gamebase.launching.data

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.util.decryptLaunchingData
import org.json.JSONObject

/**
 * What the gateway's launching call answers, its secured fields decrypted: the app's settings
 * ("launching.app") and the SDK's ("launching.tcgbClient"), and the settings of the platform's
 * products the app uses ("tcProduct", e.g. "tcProduct.iap").
 */
class LaunchingInfo(private val json: JSONObject) {
    private fun launching(name: String): JSONObject? = json.optJSONObject("launching")?.optJSONObject(name)

    private fun language(): JSONObject? = launching("app")?.optJSONObject("language")

    val appTypeCode: String?
        get() = launching("app")?.optString("typeCode", null)

    val defaultLanguageCodeFromLaunching: String?
        get() = language()?.optString("defaultLanguage", null)

    val deviceLanguageCodeFromLaunching: String?
        get() = language()?.optString("deviceLanguage", null)

    /** How the internal report may send. */
    val stability: LaunchingStability?
        get() = launching("tcgbClient")?.optJSONObject("stability")?.let { JsonUtil.fromJson(it.toString(), LaunchingStability::class.java) }

    /** The IdPs the app offers, by name, each with its settings. */
    fun getIdpInfo(): Map<String, Any> = launching("app")?.optJSONObject("idP")?.let { JsonUtil.toMap(it.toString()) } ?: emptyMap()

    fun getTcgbClient(): TcgbClient = TcgbClient(launching("tcgbClient"))

    /** The customer-service page ("launching.app.customerService.url"). */
    val customerServiceUrl: String?
        get() = launching("app")?.optJSONObject("customerService")?.optString("url", null)

    fun getGamebaseUrl(): String = launching("app")?.optString("gamebaseUrl") ?: ""
    /** The push product ("tcProduct.push"): its app key and push type (e.g. "FCM"). */
    val pushAppKey: String?
        get() = json.optJSONObject("tcProduct")?.optJSONObject("push")?.optString("appKey", null)

    val pushType: String?
        get() = json.optJSONObject("tcProduct")?.optJSONObject("push")?.optString("pushType", null)

    private fun iap(): JSONObject? = json.optJSONObject("tcProduct")?.optJSONObject("iap")

    /** The IAP's app key ("tcProduct.iap.appKey", secured). */
    val iapAppKey: String?
        get() = iap()?.optString("appKey", null)

    /** The stores registered for the app in the IAP console, by store code. */
    val iapStoreIds: Map<String, Any>
        get() = iap()?.optJSONObject("storeIds")?.let { JsonUtil.toMap(it.toString()) } ?: emptyMap()

    /** Whether purchases go to the IAP sandbox. */
    val isIapSandbox: Boolean
        get() = iap()?.optBoolean("sandbox") ?: false

    /** The terms page ("launching.app.termsService.termsUrl"), and whether to show it. */
    val termsUrl: String?
        get() = launching("app")?.optJSONObject("termsService")?.optString("termsUrl", null)

    val showTermsFlag: Boolean
        get() = launching("app")?.optJSONObject("termsService")?.optBoolean("showTermsFlag") ?: false

    fun toJsonString(): String = json.toString()

    override fun toString(): String = toJsonString()

    /** The SDK's settings from launching. */
    class TcgbClient(private val json: JSONObject?) {
        fun getForceRemoteSettings(): JsonValue? = json?.optJSONObject("forceRemoteSettings")?.let { JsonValue(it) }
    }

    class JsonValue(private val json: JSONObject) {
        fun toJsonString(): String = json.toString()
    }

    companion object {
        /** Decrypts the answer's secured fields with the app id, then reads it. */
        @JvmStatic
        fun from(launchingData: String, appId: String): LaunchingInfo = LaunchingInfo(JSONObject(decryptLaunchingData(launchingData, appId)!!))
    }
}
