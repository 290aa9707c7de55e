/*
 * Delivers the final purchasable item list to its callback as a no-argument function.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.purchase.PurchasableItem

/**
 * 최종 리턴 데이터 처리 Notifier
 *
 */
private class PurchasableProductsNotifier(
    private val callback: GamebaseDataCallback<List<PurchasableItem>>,
    private val resultProducts: List<PurchasableItem>?
) : () -> Unit {
    private fun notifyCallback() {
        // The exception argument is always null, so this signals success even when the list is
        // null.
        callback.onCallback(resultProducts, null)
    }

    override fun invoke() {
        notifyCallback()
    }
}
