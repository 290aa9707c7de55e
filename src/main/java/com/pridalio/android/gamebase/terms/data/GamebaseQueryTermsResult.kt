package com.pridalio.android.gamebase.terms.data

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.ValueObject

/**
 * The app's terms as the gateway answers them: their sequence and version, and each item with the
 * user's agreement.
 */
class GamebaseQueryTermsResult(
    val termsSeq: Int,
    val termsVersion: String,
    val contents: List<GamebaseTermsContent>
) : ValueObject() {
    companion object {
        @JvmStatic
        fun from(json: String): GamebaseQueryTermsResult = JsonUtil.fromJson(json, GamebaseQueryTermsResult::class.java)
    }
}
