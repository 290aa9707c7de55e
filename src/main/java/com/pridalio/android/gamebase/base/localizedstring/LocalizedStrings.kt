package com.pridalio.android.gamebase.base.localizedstring

/**
 * One language's texts by key.
 */
class LocalizedStrings(val languageCode: String, val strings: Map<String, String>) {
    fun get(key: String): String? = strings[key]
}
