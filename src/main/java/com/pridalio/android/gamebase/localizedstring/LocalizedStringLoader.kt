package com.pridalio.android.gamebase.localizedstring

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.GamebaseStringSourceType

/**
 * Loads a localized-strings file from its source (stringloader.LocalizedStringLoader reads the
 * text) into a container.
 */
object LocalizedStringLoader {
    class Result(private val loaded: GamebaseLocalizedStringContainer?) {
        /** Only when loaded. */
        val container: GamebaseLocalizedStringContainer
            get() = loaded!!

        fun isLoaded(): Boolean = loaded != null
    }

    fun interface Loader {
        /** @param required whether a missing file is worth a warning */
        fun load(context: Context, path: String, required: Boolean): Result
    }

    @JvmStatic
    fun getLoader(type: GamebaseStringSourceType): Loader = Loader { context, path, required ->
        val text = com.pridalio.android.gamebase.stringloader.LocalizedStringLoader.create(Pair(type, path)).load(context, path)
        if (text == null && required) {
            Logger.w("LocalizedStringLoader", "$path ($type) is missing.")
        }
        Result(
            try {
                text?.let { GamebaseLocalizedStringContainer.fromJson(it) }
            } catch (e: Exception) {
                Logger.w("LocalizedStringLoader", "$path ($type) is not valid: ${e.message}")
                null
            }
        )
    }
}
