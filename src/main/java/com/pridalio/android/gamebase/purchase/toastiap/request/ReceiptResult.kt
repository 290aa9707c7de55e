package com.pridalio.android.gamebase.purchase.toastiap.request

import com.cynovio.android.iap.BillingResult
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal class ReceiptResult : BillingResult {
    val receipt: PurchasableReceipt?

    val hasReceipt: Boolean
        get() = receipt != null

    /** Ended without a receipt (failed or canceled), so it can't be told apart by its product. */
    val isFinished: Boolean
        get() = receipt == null

    constructor(code: Int, message: String, cause: Throwable?, receipt: PurchasableReceipt?) : super(code, message, cause) {
        this.receipt = receipt
    }

    /**
     * Passes result's b(), c() and a() as code, message and cause, in that order, and attaches
     * receipt, which may be null.
     */
    constructor(result: BillingResult, receipt: PurchasableReceipt?) : this(result.code, result.message, result.cause, receipt)
}
