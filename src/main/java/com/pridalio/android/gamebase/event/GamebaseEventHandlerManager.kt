/*
 * Keeps the game's event handlers in a set and hands each event to every handler that is
 * registered when it is sent.
 */
package com.pridalio.android.gamebase.event

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hands SDK events to the game's handlers.
 */
object GamebaseEventHandlerManager {
    /**
     * A copy-on-write set: adding a handler twice keeps one, and handlers may be added or removed
     * during a send without breaking the loop.
     */
    private val handlers = CopyOnWriteArraySet<GamebaseEventHandler>()

    @JvmStatic
    fun addEventHandler(handler: GamebaseEventHandler) {
        handlers.add(handler)
    }

    @JvmStatic
    fun removeEventHandler(handler: GamebaseEventHandler) {
        handlers.remove(handler)
    }

    @JvmStatic
    fun sendEventMessage(message: GamebaseEventMessage) {
        Logger.d("GamebaseEventHandlerManager", "event ${message.category}")
        // Handlers run in turn on the caller's thread; one that throws stops the rest.
        handlers.forEach { it.onEventHandler(message) }
    }
}
