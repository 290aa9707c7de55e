package com.pridalio.android.gamebase.observer

/**
 * The game's observer of state changes that the gateway tells of.
 */
fun interface Observer {
    fun onUpdate(message: ObserverMessage?)
}
