package com.pridalio.android.gamebase

/**
 * Where GamebaseCore posts its own events.
 */
object GamebaseEventHub {
    interface CoreDataListener {
        fun <T> onCoreDataEvent(event: T)
    }
}
