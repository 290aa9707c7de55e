package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/**
 * The languages that a failed launching answer still carries ("launching.app.language"); the
 * failure's message is the gateway's answer.
 */
class LanguageByLaunching(val defaultLanguage: String?, val deviceLanguage: String?) {
    companion object {
        fun fromException(exception: GamebaseException): LanguageByLaunching? {
            val language = try {
                JSONObject(exception.message ?: return null).optJSONObject("launching")
                    ?.optJSONObject("app")?.optJSONObject("language")
            } catch (e: Exception) {
                null
            } ?: return null
            return LanguageByLaunching(language.optString("defaultLanguage", null), language.optString("deviceLanguage", null))
        }
    }
}
