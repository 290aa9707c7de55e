package com.pridalio.android.gamebase.purchase.toastiap.module

import com.cynovio.android.iap.BillingResult
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * The receipt may be null, so check result before reading it.
 */
fun interface ReceiptListener {

    /**
     * Called when receipt-related request results.
     *
     * @param storeCode the requested store.
     * @param result the result of requested feature.
     * @param receipt the receipt.
     */
    fun onReceiptResult(storeCode: String, result: BillingResult, receipt: PurchasableReceipt?)
}
