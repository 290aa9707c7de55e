/*
 * Receives observer data through its one callback.
 */
package com.pridalio.android.gamebase.eventlistener

import com.pridalio.android.gamebase.observer.ObserverData

interface ObserverEventListener {
    fun onObserverDataReceived(observerData: ObserverData)
}
