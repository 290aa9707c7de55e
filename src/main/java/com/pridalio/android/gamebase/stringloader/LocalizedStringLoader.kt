/*
 * Makes LanguageStringLoader instances that read a named text file as UTF-8, from the SDK's class
 * path or from the app's assets, chosen by the source pair's first element.
 */
package com.pridalio.android.gamebase.stringloader

import android.content.Context
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LanguageStringLoader
import java.io.InputStream

/**
 * Loaders of text files by their source: files bundled with the SDK (its class path) or the app's
 * assets.
 */
object LocalizedStringLoader {
    /**
     * Gives null when the opener gives no stream or when reading throws an IOException, and closes
     * the stream after reading.
     */
    private fun read(open: () -> InputStream?): String? =
        try {
            open()?.use { String(it.readBytes(), Charsets.UTF_8) }
        } catch (e: java.io.IOException) {
            null
        }

    @JvmStatic
    fun create(source: Pair<GamebaseStringSourceType, String>): LanguageStringLoader = when (source.first) {
        GamebaseStringSourceType.FILE -> object : LanguageStringLoader {
            override fun load(context: Context, name: String) = read { LocalizedStringLoader::class.java.classLoader?.getResourceAsStream(name) }
        }
        GamebaseStringSourceType.ASSET -> object : LanguageStringLoader {
            override fun load(context: Context, name: String) = read { context.assets.open(name) }
        }
    }
}
