package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A product the game can sell: its item number and store id, and the store's price and texts.
 */
class PurchasableItem : ValueObject() {
    var itemSeq: Long = 0
    var marketItemId: String = ""
    var price: Float = 0f
    var isActive: Boolean = false
    var currency: String? = null
    var itemName: String? = null
    var productType: String? = null
    var localizedPrice: String? = null
    var localizedTitle: String? = null
    var localizedDescription: String? = null
}
