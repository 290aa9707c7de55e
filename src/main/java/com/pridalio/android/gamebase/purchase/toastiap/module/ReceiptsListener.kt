package com.pridalio.android.gamebase.purchase.toastiap.module

import com.cynovio.android.iap.BillingResult
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * This module passes a null list on every failure, including a missing activity.
 */
fun interface ReceiptsListener {

    /**
     * Called when receipt-related list request results.
     *
     * @param storeCode the requested store.
     * @param result the result of requested feature.
     * @param receipt the receipt list.
     */
    fun onReceiptsResult(storeCode: String, result: BillingResult, receipt: List<PurchasableReceipt>?)
}
