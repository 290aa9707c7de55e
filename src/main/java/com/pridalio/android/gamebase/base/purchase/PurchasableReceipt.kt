package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A purchase as the game sees it.
 */
class PurchasableReceipt : ValueObject() {
    var price: Float = 0f
    var paymentSeq: String? = null
    var purchaseType: String? = null
}
