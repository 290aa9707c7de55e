package com.pridalio.android.gamebase.purchase.toastiap.module

import android.app.Activity
import android.util.Pair
import com.cynovio.android.CynoVioSdk
import com.cynovio.android.iap.BillingResult
import com.cynovio.android.iap.IapCallbacks
import com.cynovio.android.iap.Product
import com.cynovio.android.iap.ProductPurchaseInfo
import com.cynovio.android.iap.Purchase
import com.cynovio.android.iap.PurchaseInfo
import com.cynovio.android.iap.Subscription
import com.cynovio.android.iap.IapService
import com.cynovio.android.iap.PurchaseQueryOptions

/**
 * The IAP service of one store (IapService) under the names ToastIapModule calls: the user comes with setUserId,
 * the activity is not needed by the service, and each result comes to a lambda on the main thread.
 */
internal class IapServiceWrapper(private val service: IapService) {
    /** The logged-in user the service buys and queries for (CynoVioSdk.getUserId()). */
    fun setUserId(userId: String?) = service.setUserId(userId)

    fun setSetupResultListener(listener: (BillingResult) -> Unit) = service.setSetupListener { listener(it) }

    fun purchase(activity: Activity, purchaseInfo: ProductPurchaseInfo) = service.purchase(activity, purchaseInfo)

    /** The activated purchases. */
    fun queryActivatedPurchases(activity: Activity?, options: PurchaseQueryOptions, callback: (BillingResult, List<Purchase>?) -> Unit) =
        service.queryActivatedPurchases(options, IapCallbacks.ResultCallback { result, purchases -> callback(result, purchases) })

    /** The purchases not consumed yet. */
    fun queryConsumablePurchases(activity: Activity?, options: PurchaseQueryOptions, callback: (BillingResult, List<Purchase>?) -> Unit) =
        service.queryConsumablePurchases(options, IapCallbacks.ResultCallback { result, purchases -> callback(result, purchases) })

    /** The products with the store's prices, and apart the products the store does not sell. */
    fun queryProducts(activity: Activity?, callback: (BillingResult, List<PurchaseInfo>?, List<Product>?) -> Unit) =
        service.queryProducts(IapCallbacks.ResultCallback<Pair<List<PurchaseInfo>, List<Product>>> { result, products ->
            callback(result, products?.first, products?.second)
        })

    /** The subscriptions' status; without includeExpired, those whose expiry time has passed are left out. */
    fun querySubscriptions(activity: Activity?, includeExpired: Boolean, callback: (BillingResult, List<Subscription>?) -> Unit) =
        service.querySubscriptionsStatus(IapCallbacks.ResultCallback { result, subscriptions ->
            callback(result, if (includeExpired) subscriptions else subscriptions?.filter { it.expiryTime > System.currentTimeMillis() })
        })

    fun shutdown() = service.shutdown()
}
