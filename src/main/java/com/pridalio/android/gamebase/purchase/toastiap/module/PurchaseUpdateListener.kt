package com.pridalio.android.gamebase.purchase.toastiap.module

import com.pridalio.android.gamebase.purchase.toastiap.request.ReceiptResult

/**
 * Gets a store's results that belong to no running purchase.
 */
internal fun interface PurchaseUpdateListener {
    fun onPurchaseUpdate(storeCode: String, result: ReceiptResult)
}
