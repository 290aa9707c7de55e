package com.pridalio.android.gamebase.purchase.toastiap.module

import com.cynovio.android.iap.BillingResult
import com.pridalio.android.gamebase.base.purchase.PurchasableItem

/**
 * This module passes null for both lists whenever the result failed.
 */
fun interface PurchasableItemsListener {

    /**
     * Called when purchasable items-related request results.
     *
     * @param storeCode the requested store.
     * @param result the result of requested feature.
     * @param items the purchasable item list.
     * @param subsItems the subscription item list.
     */
    fun onItemsResult(storeCode: String, result: BillingResult, items: List<PurchasableItem>?, subsItems: List<PurchasableItem>?)
}
