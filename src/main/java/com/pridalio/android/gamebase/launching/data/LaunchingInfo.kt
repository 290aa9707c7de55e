package com.pridalio.android.gamebase.launching.data

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.util.decryptLaunchingData
import org.json.JSONObject

/**
 * What the gateway's launching call answers, its secured fields decrypted: the app's settings
 * ("launching.app") and the SDK's ("launching.tcgbClient").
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

    /** The push product ("tcProduct.push"): its app key and push type (e.g. "FCM"). */
    val pushAppKey: String?
        get() = json.optJSONObject("tcProduct")?.optJSONObject("push")?.optString("appKey", null)

    val pushType: String?
        get() = json.optJSONObject("tcProduct")?.optJSONObject("push")?.optString("pushType", null)

    fun toJsonString(): String = json.toString()

    override fun toString(): String = toJsonString()

    companion object {
        /** Decrypts the answer's secured fields with the app id, then reads it. */
        @JvmStatic
        fun from(launchingData: String, appId: String): LaunchingInfo = LaunchingInfo(JSONObject(decryptLaunchingData(launchingData, appId)!!))
    }
}
