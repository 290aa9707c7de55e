package com.pridalio.android.gamebase.purchase.toastiap

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.purchase.toastiap.delegate.IapDelegate

/**
 * The Play Store's word that purchases changed outside the app (PURCHASES_UPDATED): the stores'
 * purchases left to consume are fetched and handed on as updates.
 */
class GamebasePurchaseBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        IapDelegate.onStorePurchasesUpdated()
    }
}
