package com.pridalio.android.gamebase.launching.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * What the gateway's launching call answers.
 */
class LaunchingInfo(
    val appTypeCode: String?
) : ValueObject()
