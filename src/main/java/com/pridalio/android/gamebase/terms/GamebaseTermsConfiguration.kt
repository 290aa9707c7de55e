package com.pridalio.android.gamebase.terms

import com.pridalio.android.gamebase.base.ValueObject

/**
 * How the game asks for the terms view: shown even when launching data does not ask for it, and
 * with the page's font size fixed.
 */
class GamebaseTermsConfiguration(
    val isForceShow: Boolean = false,
    val isFixedFontSize: Boolean = false
) : ValueObject()
