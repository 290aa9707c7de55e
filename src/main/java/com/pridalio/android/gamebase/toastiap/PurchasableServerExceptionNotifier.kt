/*
 * Reports a server response failure to a purchasable-items callback as a no-argument function.
 * Invoking it passes a null list and the stored exception.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem

/**
 * Server 응답 에러 처리 Notifier
 *
 */
private class PurchasableServerExceptionNotifier(
    private val callback: GamebaseDataCallback<List<PurchasableItem>>,
    private val gbServerException: GamebaseException?
) : () -> Unit {
    private fun notifyCallback() {
        // A null exception here leaves the callback with two nulls.
        callback.onCallback(null, gbServerException)
    }

    override fun invoke() {
        notifyCallback()
    }
}
