package com.pridalio.android.gamebase.purchase.toastiap.module

import com.cynovio.android.iap.BillingResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus

/**
 * For stores other than "GG", this module always reports a not-supported error with a null list.
 */
fun interface SubscriptionStatusListener {

    /**
     * Called when subscription related request results.
     *
     * @param storeCode the requested store.
     * @param result the result of requested feature.
     * @param subscriptions the subscription status list.
     */
    fun onSubscriptionStatusResult(storeCode: String, result: BillingResult, subscriptions: List<PurchasableSubscriptionStatus>?)
}
