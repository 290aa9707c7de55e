package com.pridalio.android.gamebase.language

import android.content.Context

/**
 * Reads a text file from one source.
 */
interface LanguageStringLoader {
    /**
     * @return the file's text, null when there is no such file
     */
    fun load(context: Context, name: String): String?
}
