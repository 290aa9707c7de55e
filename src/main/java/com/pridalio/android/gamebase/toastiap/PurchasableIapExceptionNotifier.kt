/*
 * Reports an IAP SDK failure to a purchasable-items callback as a no-argument function. Invoking
 * it passes a null list and the stored exception.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem

/**
 * IAP SDK 에러 처리 Notifier
 */
private class PurchasableIapExceptionNotifier(
    private val callback: GamebaseDataCallback<List<PurchasableItem>>,
    private val iapSdkException: GamebaseException?
) : () -> Unit {
    private fun notifyCallback() {
        // If the stored exception is null, both callback arguments are null.
        callback.onCallback(null, iapSdkException)
    }

    override fun invoke() {
        notifyCallback()
    }
}
