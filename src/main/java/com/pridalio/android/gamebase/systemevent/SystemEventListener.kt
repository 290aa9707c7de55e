/*
 * Receives system information events, whose type each call chooses.
 */
package com.pridalio.android.gamebase.systemevent

interface SystemEventListener {
    fun <T> onSystemInfoEvent(event: T)
}
