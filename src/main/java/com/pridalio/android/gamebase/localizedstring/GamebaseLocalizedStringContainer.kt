package com.pridalio.android.gamebase.localizedstring

import com.pridalio.android.gamebase.base.localizedstring.LocalizedStringContainer
import com.pridalio.android.gamebase.base.localizedstring.LocalizedStrings
import org.json.JSONObject

/**
 * Texts read from one file ({key: {language: text}}), or, built over a list of such containers,
 * the texts of all of them: a later container's text wins over an earlier one's. The list is read
 * as it stands at each lookup until finishLoading, which fixes the merged texts.
 */
class GamebaseLocalizedStringContainer private constructor(
    private val containers: List<GamebaseLocalizedStringContainer>,
    private var texts: Map<String, Map<String, String>>?
) : LocalizedStringContainer {

    constructor(containers: List<GamebaseLocalizedStringContainer>) : this(containers, null)

    private fun merged(): Map<String, Map<String, String>> = texts ?: HashMap<String, MutableMap<String, String>>().also { all ->
        containers.toList().forEach { container ->
            container.merged().forEach { (key, byLanguage) -> all.getOrPut(key) { HashMap() }.putAll(byLanguage) }
        }
    }

    fun finishLoading() {
        texts = merged()
    }

    override fun containsLanguage(languageCode: String): Boolean {
        val code = languageCode.lowercase()
        return merged().values.any { it.containsKey(code) }
    }

    override fun getLocalizedMap(key: String): Map<String, String> = merged()[key] ?: emptyMap()

    override fun getLocalizedStrings(languageCode: String): LocalizedStrings {
        val code = languageCode.lowercase()
        val strings = merged().mapNotNull { (key, byLanguage) -> byLanguage[code]?.let { key to it } }.toMap()
        return LocalizedStrings(code, strings)
    }

    companion object {
        /** Reads {key: {language: text}}; language codes are kept in lower case. */
        @JvmStatic
        fun fromJson(json: String): GamebaseLocalizedStringContainer {
            val root = JSONObject(json)
            val texts = HashMap<String, Map<String, String>>()
            root.keys().forEach { key ->
                val byLanguage = root.getJSONObject(key)
                texts[key] = byLanguage.keys().asSequence().associate { it.lowercase() to byLanguage.getString(it) }
            }
            return GamebaseLocalizedStringContainer(emptyList(), texts)
        }
    }
}
