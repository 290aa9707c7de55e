package com.pridalio.android.gamebase.base.push.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The registered push token with its push type, agreement and language.
 */
class GamebasePushTokenInfo(
    val pushType: String?,
    val token: String?,
    val pushEnabled: Boolean,
    val adAgreement: Boolean,
    val adAgreementNight: Boolean,
    val languageCode: String?
) : ValueObject()
