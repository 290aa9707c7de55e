package com.pridalio.android.gamebase.event

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage

/**
 * The game's handler of SDK events.
 */
fun interface GamebaseEventHandler {
    fun onEventHandler(message: GamebaseEventMessage)
}
