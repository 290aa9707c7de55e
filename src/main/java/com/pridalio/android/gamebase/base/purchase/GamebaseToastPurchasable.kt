/*
 * Declares the calls the core makes on the purchase adapter: setting it up with the IAP settings,
 * purchasing, the purchase and product queries, and subscription status. All but init report
 * through a callback that gets either a result or a GamebaseException.
 */
package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/**
 * The purchase adapter as the core sees it (PurchaseIAPAdapter, loaded by its class name). Results
 * come on the main thread.
 */
interface GamebaseToastPurchasable {
    /**
     * Returns the setup error directly, null on success, instead of through a callback.
     */
    fun init(gbIapConfiguration: GamebaseToastIapConfiguration): GamebaseException?

    fun purchase(activity: Activity, storeCode: String, itemSeq: Long, gamebasePayload: JSONObject, callback: (PurchasableReceipt?, GamebaseException?) -> Unit)

    /**
     * A second way to buy: it names the item by store id and product id rather than by item
     * number, and may carry a developer payload.
     */
    fun purchase(
        activity: Activity,
        storeCode: String,
        marketItemId: String,
        gamebaseProductId: String,
        gamebasePayload: JSONObject,
        developerPayload: String?,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit
    )

    fun requestActivatedPurchases(
        activity: Activity,
        storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (purchases: List<PurchasableReceipt>?, exception: GamebaseException?) -> Unit
    )

    /**
     * Unlike the other queries, this one takes a nullable activity, so a caller may run it without
     * one.
     */
    fun requestConsumablePurchases(
        activity: Activity?,
        storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (purchases: List<PurchasableReceipt>?, exception: GamebaseException?) -> Unit
    )

    /**
     * The callback gets the products in two lists: the valid ones and the invalid ones.
     */
    fun requestProductDetails(
        activity: Activity,
        storeCode: String,
        callback: (products: List<PurchasableItem>?, invalidProducts: List<PurchasableItem>?, exception: GamebaseException?) -> Unit
    )

    /**
     * The configuration's includeExpiredSubscriptions decides whether expired subscriptions appear
     * in the statuses.
     */
    fun requestSubscriptionsStatus(
        activity: Activity,
        storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (statuses: List<PurchasableSubscriptionStatus>?, exception: GamebaseException?) -> Unit
    )
}
