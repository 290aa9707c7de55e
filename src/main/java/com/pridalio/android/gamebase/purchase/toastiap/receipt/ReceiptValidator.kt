/*
 * Accepts a receipt only when it is non-null and has a non-empty payment sequence, a non-empty
 * purchase token and a price above zero.
 */
package com.pridalio.android.gamebase.purchase.toastiap.receipt

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal object ReceiptValidator {
    fun isValidReceipt(receipt: PurchasableReceipt?): Boolean {
        // A null receipt makes all three checks true, so the method returns false.
        val isInvalidTransactionId = receipt?.paymentSeq.isNullOrEmpty()
        val isInvalidPurchaseToken = receipt?.purchaseToken.isNullOrEmpty()
        val isInvalidPrice = (receipt?.price ?: 0f) <= 0f
        return !(isInvalidTransactionId || isInvalidPurchaseToken || isInvalidPrice)
    }
}
