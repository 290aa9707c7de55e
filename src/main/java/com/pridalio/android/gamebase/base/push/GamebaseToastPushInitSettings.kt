package com.pridalio.android.gamebase.base.push

import com.pridalio.android.gamebase.base.ValueObject

/**
 * What the push adapter is set up with: the push app key, the zone and the push type.
 */
class GamebaseToastPushInitSettings(
    val appKey: String,
    val zoneType: String?,
    val pushType: String
) : ValueObject()
