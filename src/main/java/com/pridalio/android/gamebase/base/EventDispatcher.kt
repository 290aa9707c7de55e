package com.pridalio.android.gamebase.base

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands the SDK's events to the parts that listen. One listener of each kind: a rebuilt part's
 * listener replaces the old one's.
 */
object EventDispatcher {
    fun interface Listener {
        fun onEvent(event: Any)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    @JvmStatic
    fun addListener(listener: Listener) {
        listeners.removeAll { it.javaClass == listener.javaClass }
        listeners.add(listener)
    }

    @JvmStatic
    fun dispatch(event: Any) {
        listeners.forEach { it.onEvent(event) }
    }
}
