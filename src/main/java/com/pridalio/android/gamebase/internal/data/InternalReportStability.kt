package com.pridalio.android.gamebase.internal.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.launching.data.LaunchingStability

/**
 * The internal report's stability for each zone.
 */
class InternalReportStability(
    val alpha: LaunchingStability?,
    val beta: LaunchingStability?,
    val real: LaunchingStability?
) : ValueObject()
