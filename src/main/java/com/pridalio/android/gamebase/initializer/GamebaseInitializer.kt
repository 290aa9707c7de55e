package com.pridalio.android.gamebase.initializer

import android.content.Context
import com.pridalio.android.gamebase.GamebaseLanguage
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil

/**
 * What the SDK needs from the app before anything else runs: its preferences, the device facts
 * and the localized strings. The callback runs once, when the strings are loaded or on the error.
 */
object GamebaseInitializer {
    @JvmStatic
    fun initialize(context: Context, callback: (GamebaseException?) -> Unit) {
        try {
            PreferencesUtil.initialize(context)
            GamebaseSystemInfo.getInstance().initialize(context)
        } catch (e: Exception) {
            callback(GamebaseError.newError(GamebaseInitializer::class.java.name, 1, e))
            return
        }
        val language = GamebaseLanguage()
        GamebaseSystemInfo.getInstance().gamebaseLanguage = language
        language.initialize(context) { callback(null) }
    }
}
