package com.pridalio.android.gamebase.listener

import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/**
 * What watches the terms (GamebaseTerms.addListener).
 */
interface TermsListener

/**
 * Told of an agreement kept from an earlier run that the gateway refused again: it is dropped.
 */
fun interface TermsStatusListener : TermsListener {
    fun onTermsNotified(termsSeq: Int, termsVersion: String, termsUpdatePayload: JSONObject?, e: GamebaseException?)
}
