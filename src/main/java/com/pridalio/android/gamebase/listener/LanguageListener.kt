package com.pridalio.android.gamebase.listener

import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Told when launching data could not be had.
 */
interface LanguageListener {
    fun onGetLaunchingFailed(gbException: GamebaseException)
}
