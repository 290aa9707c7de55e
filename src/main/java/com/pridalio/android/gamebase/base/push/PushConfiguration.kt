package com.pridalio.android.gamebase.base.push

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import org.json.JSONObject

/**
 * The user's push agreement: push at all, advertising push, and advertising push at night.
 */
class PushConfiguration(
    val pushEnabled: Boolean,
    val adAgreement: Boolean,
    val adAgreementNight: Boolean,
    val displayLanguageCode: String?
) : ValueObject() {
    companion object {
        /**
         * The agreement of a terms view's answer: its "agreePush" holds the three flags in the
         * order above, each "1" or "0" (e.g. "110"); null when it has none or another form.
         */
        @JvmStatic
        fun from(container: GamebaseDataContainer): PushConfiguration? {
            val flags = JSONObject(container.json).optString("agreePush").takeIf { it.matches(Regex("[01]{3}")) } ?: return null
            return PushConfiguration(flags[0] == '1', flags[1] == '1', flags[2] == '1', null)
        }
    }
}
