/*
 * Keeps the game's observers; dispatch takes raw data, while notifyObservers takes an already
 * built message.
 */
package com.pridalio.android.gamebase.registry

import com.pridalio.android.gamebase.observer.Observer
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.observer.ObserverMessage

interface ObserverRegistry {
    fun clear()
    fun addObserver(observer: Observer?)
    fun removeObserver(observer: Observer?)
    fun dispatch(data: ObserverData)
    fun notifyObservers(message: ObserverMessage?)
}
