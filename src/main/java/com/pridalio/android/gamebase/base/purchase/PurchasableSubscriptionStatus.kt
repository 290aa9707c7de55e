package com.pridalio.android.gamebase.base.purchase

/**
 * A subscription as the game sees it: its receipt and the store's status of it.
 */
class PurchasableSubscriptionStatus : PurchasableReceipt() {
    var statusCode: Int = 0
    var statusDescription: String? = null
}
