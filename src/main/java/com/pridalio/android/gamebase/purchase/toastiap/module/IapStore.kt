package com.pridalio.android.gamebase.purchase.toastiap.module

import android.app.Activity
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.purchase.toastiap.request.PurchaseParams

/**
 * Interface that represents the in-app store.
 */
internal interface IapStore {
    /**
     * Gets store code.
     * @return the store code.
     */
    val storeCode: String

    /**
     * Check whether the in-app purchase is available.
     * @return true if in-app purchase is available, false otherwise.
     */
    fun isAvailable(): Boolean

    /**
     * Setup in-app store.
     * @param activity Activity to use.
     * @param enablePendingPurchases Whether to enable the pending purchase feature.
     * @param listener Listener to receive the result.
     */
    @Throws(GbIapServiceNotInitException::class)
    fun setup(activity: Activity?, enablePendingPurchases: Boolean, listener: SubscriptionStatusListener)

    /**
     * Dispose in-app store.
     */
    fun dispose()

    /**
     * Set up a listener to receive in-app purchase status updates.
     * @param callbackListener Listener to receive purchase results.
     */
    fun setPurchaseUpdateListener(callbackListener: IapModuleListener)

    /**
     * Start the purchase flow for the given product id.
     * @param activity Activity to launch the payment.
     * @param purchaseParams Parameters to purchase an item.
     */
    @Throws(GbIapServiceNotInitException::class)
    fun purchase(activity: Activity, purchaseParams: PurchaseParams)

    /**
     * Query which products are available for purchase.
     * @param activity Activity to query products.
     * @param configuration Appropriate configuration for query product details.
     * @param listener Listener to receive the result.
     */
    @Throws(GbIapServiceNotInitException::class)
    fun queryProducts(
        activity: Activity?,
        configuration: PurchasableConfiguration,
        listener: ReceiptsListener
    )

    /**
     * Check what products have been purchased by the user.
     * @param activity Activity to query products.
     * @param configuration Appropriate configuration to check products status.
     * @param listener Listener to receive the result.
     */
    @Throws(GbIapServiceNotInitException::class)
    fun queryStatus(
        activity: Activity?,
        configuration: PurchasableConfiguration,
        listener: ReceiptsListener
    )

    /**
     * Check what purchases have been made by the user.
     * @param activity Activity to restore purchases.
     * @param listener Listener to receive the result.
     */
    @Throws(GbIapServiceNotInitException::class)
    fun restorePurchases(
        activity: Activity?,
        listener: PurchasableItemsListener
    )

    /**
     * Clears this store.
     */
    fun clear()
}
