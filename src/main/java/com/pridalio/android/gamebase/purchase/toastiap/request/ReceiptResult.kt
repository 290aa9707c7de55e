package com.pridalio.android.gamebase.purchase.toastiap.request

import com.cynovio.android.iap.o
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal class ReceiptResult : o {
    val receipt: PurchasableReceipt?

    constructor(code: Int, message: String, cause: Throwable?, receipt: PurchasableReceipt?) : super(code, message, cause) {
        this.receipt = receipt
    }

    /**
     * Passes result's b(), c() and a() as code, message and cause, in that order, and attaches
     * receipt, which may be null.
     */
    constructor(result: o, receipt: PurchasableReceipt?) : this(result.b(), result.c(), result.a(), receipt)
}
