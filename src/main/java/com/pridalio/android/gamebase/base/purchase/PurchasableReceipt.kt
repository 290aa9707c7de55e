/*
 * Holds one purchase's data in mutable fields that start at zero or null, so an adapter fills a
 * receipt field by field.
 */
package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A purchase as the game sees it.
 */
open class PurchasableReceipt : ValueObject() {
    /**
     * The numeric fields start at 0, which can't be told apart from a real zero value.
     */
    var itemSeq: Long = 0
    var price: Float = 0f
    var purchaseTime: Long = 0
    var expiryTime: Long = 0
    var marketItemId: String? = null
    var gamebaseProductId: String? = null
    var currency: String? = null
    var paymentSeq: String? = null
    var purchaseToken: String? = null
    var productType: String? = null
    var paymentId: String? = null
    var originalPaymentId: String? = null
    var payload: String? = null
    var userId: String? = null
    var purchaseType: String? = null
    var storeCode: String? = null
}
