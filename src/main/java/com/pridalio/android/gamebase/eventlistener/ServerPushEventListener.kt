/*
 * Receives server push data through its one callback.
 */
package com.pridalio.android.gamebase.eventlistener

import com.pridalio.android.gamebase.serverpush.ServerPushData

interface ServerPushEventListener {
    fun onServerPushDataReceived(serverPushData: ServerPushData)
}
