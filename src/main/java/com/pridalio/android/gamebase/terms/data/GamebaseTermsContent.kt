package com.pridalio.android.gamebase.terms.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * One item of the terms and whether the user agreed to it.
 */
class GamebaseTermsContent(
    val termsContentSeq: Int,
    val agreed: Boolean
) : ValueObject()
