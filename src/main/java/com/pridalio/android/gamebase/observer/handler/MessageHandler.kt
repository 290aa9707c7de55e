/*
 * Receives each message that ObserverDispatcher.post builds, which is null when no data was set.
 */
package com.pridalio.android.gamebase.observer.handler

import com.pridalio.android.gamebase.observer.ObserverMessage

fun interface MessageHandler {
    fun handle(message: ObserverMessage?)
}
