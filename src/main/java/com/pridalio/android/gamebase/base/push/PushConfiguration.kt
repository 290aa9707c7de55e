package com.pridalio.android.gamebase.base.push

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The user's push agreement: push at all, advertising push, and advertising push at night.
 */
class PushConfiguration(
    val pushEnabled: Boolean,
    val adAgreement: Boolean,
    val adAgreementNight: Boolean,
    val displayLanguageCode: String?
) : ValueObject()
