/*
 * Reports a check failure to a purchasable-items callback as a no-argument function. Invoking it
 * passes a null list and the stored exception.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem

/**
 * 체크 에러 처리 Notifier
 */
private class PurchasableCheckExceptionNotifier(
    private val callback: GamebaseDataCallback<List<PurchasableItem>>,
    private val checkException: GamebaseException?
) : () -> Unit {
    private fun notifyCallback() {
        // The exception may itself be null, and then the callback receives two nulls.
        callback.onCallback(null, checkException)
    }

    override fun invoke() {
        notifyCallback()
    }
}
