package com.pridalio.android.gamebase.base.localizedstring

/**
 * Localized texts by key and language.
 */
interface LocalizedStringContainer {
    fun containsLanguage(languageCode: String): Boolean

    /** The key's texts by lower-case language code; empty when the key is unknown. */
    fun getLocalizedMap(key: String): Map<String, String>

    fun getLocalizedStrings(languageCode: String): LocalizedStrings
}
