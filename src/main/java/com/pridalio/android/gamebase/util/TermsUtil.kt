package com.pridalio.android.gamebase.util

import android.util.Base64
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.terms.GamebaseTerms

/**
 * Helpers of the terms flow.
 */
object TermsUtil {
    /** The terms page's "queryterms" value: the agreement's JSON in URL-safe Base64. */
    @JvmStatic
    fun decode(value: String): String = String(Base64.decode(value, Base64.URL_SAFE), Charsets.UTF_8)

    @JvmStatic
    fun unknownError(): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(GamebaseTerms::class.java.name, 999, "Unknown error: no answer from the server.")
}
