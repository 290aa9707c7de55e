package com.pridalio.android.gamebase.initializer

import android.content.Context
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil

/**
 * What the SDK needs from the app before anything else runs: its preferences and the device facts.
 */
object GamebaseInitializer {
    @JvmStatic
    fun initialize(context: Context, callback: (GamebaseException?) -> Unit) {
        val error = try {
            PreferencesUtil.initialize(context)
            GamebaseSystemInfo.getInstance().initialize(context)
            null
        } catch (e: Exception) {
            GamebaseError.newError(GamebaseInitializer::class.java.name, 1, e)
        }
        callback(error)
    }
}
