/*
 * Bridges a callback-style result back into a coroutine. Calling it with a receipts list and an
 * exception resumes the stored continuation with that pair.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

private class NotConsumedResultNotifier(
    private val continuation: Continuation<Pair<List<PurchasableReceipt>?, GamebaseException?>>
) : (List<PurchasableReceipt>?, GamebaseException?) -> Unit {
    private fun notifyResult(data: List<PurchasableReceipt>?, exception: GamebaseException?) {
        // Both values are forwarded as given, with no check on which one is set. Resume only once.
        continuation.resume(Pair<List<PurchasableReceipt>?, GamebaseException?>(data, exception))
    }

    override fun invoke(data: List<PurchasableReceipt>?, exception: GamebaseException?) {
        notifyResult(data, exception)
    }
}
