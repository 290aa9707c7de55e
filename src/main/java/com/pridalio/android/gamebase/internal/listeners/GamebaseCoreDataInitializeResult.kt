package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * The outcome of an initialize, posted to the internal report.
 */
class GamebaseCoreDataInitializeResult(
    val configuration: GamebaseConfiguration,
    val gbException: GamebaseException?
)
