/*
 * Packages a receipts callback with a fixed result as a no-argument function. Each invoke passes
 * the stored data and exception to the callback unchanged, even when both are null.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

private class ActivatedPurchasesCallbackNotifier(
    val callback: GamebaseDataCallback<List<PurchasableReceipt>>, val data: List<PurchasableReceipt>?,
    val exception: GamebaseException?
) : () -> Unit {
    private fun notifyCallback() {
        callback.onCallback(data, exception)
    }

    override fun invoke() {
        notifyCallback()
    }
}
