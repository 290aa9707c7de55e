/*
 * Wraps one store's in-app purchase service behind the IapStore interface and turns the service's
 * results into the game's receipt, item and subscription types. clear() builds the service from
 * the app key, store code and zone. It must run before any call that reads the service property,
 * which throws until then and again after dispose(). The query methods check the store code and
 * the activity, call the service, and convert its results through the notify helpers, which pass
 * lists only on success. Purchase updates arrive through serviceListener and go to the listener
 * set by setPurchaseUpdateListener; on ONESTORE they can also start an install prompt on the
 * activity saved by purchase().
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import android.app.Activity
import android.content.Context
import com.cynovio.android.CynoVioSdk
import com.cynovio.android.ServiceZone
import com.cynovio.android.iap.IapServices
import com.cynovio.android.iap.IapServiceConfiguration
import com.cynovio.android.iap.IapLogger
import com.cynovio.android.iap.Product
import com.cynovio.android.iap.PurchaseInfo
import com.cynovio.android.iap.Purchase
import com.cynovio.android.iap.PurchaseResult
import com.cynovio.android.iap.PurchaseQueryOptions
import com.cynovio.android.iap.BillingResult
import com.cynovio.android.iap.IapService
import com.cynovio.android.iap.Subscription
import com.cynovio.android.util.MainThreadUtils
import com.cynovio.android.util.ThreadChecker
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.purchase.toastiap.delegate.IapErrors
import com.pridalio.android.gamebase.purchase.toastiap.request.PurchaseParams
import com.pridalio.android.gamebase.purchase.toastiap.request.ReceiptResult
import com.pridalio.android.gamebase.purchase.toastiap.result.InstallHelper

internal class ToastIapModule(
    context: Context,
    private val appKey: String,
    override val storeCode: String,
    private val serviceZone: String,
) : IapStore {

    /**
     * This is null until clear() runs and again after dispose(). Every public call that reads the
     * service property depends on it being set.
     */
    private var serviceInstance: IapServiceWrapper? = null

    /**
     * The application context is kept rather than the context passed in, so an activity given as
     * the context is not held by this module.
     */
    private val appContext: Context = context.applicationContext
    private var initialized: Boolean = false

    /**
     * The activity is set only by purchase(). notifyStoreResults uses it later to show an install
     * prompt, and dispose() clears it.
     */
    private var currentActivity: Activity? = null
    private var moduleListener: IapModuleListener? = null

    /**
     * This listener is handed to the service configuration in clear(). Every purchase update from
     * the service is forwarded to notifyStoreResults with this module's store code.
     */
    private val serviceListener = IapService.PurchasesUpdatedListener {
        notifyStoreResults(storeCode, it)
    }

    @Synchronized
    override fun clear() {
        IapLogger.debug("GbIapModuleImpl", "Initialize the TOAST In-app purchase service (${storeCode}).")
        // The service is created here, so the method checks the thread before anything else. A
        // second call without dispose() in between is rejected below.
        ThreadChecker.checkMainThread("ToastIapModule#initialize() method should be called from the UI thread")

        @Suppress("IfThenToSafeAccess")
        if (serviceInstance != null) {
            throw IllegalStateException("_service is already created.")
        }

        val serviceConfig = IapServiceConfiguration.newBuilder(appContext).apply {
            setAppKey(appKey)
            setStoreCode(storeCode)
            setServiceZone(toEnvironment(serviceZone))
            // Registering the listener at build time means purchase updates flow back to this
            // module from the moment the service exists.
            setPurchasesUpdatedListener(serviceListener)
        }.build()

        val service = IapServiceWrapper(IapServices.newService(serviceConfig)).apply {
            // The user ID is set once at creation, and the service getter sets it again on every
            // access so the service follows the current SDK user.
            this.setUserId(CynoVioSdk.getUserId())
            // The setup result is only logged. A failure here does not reset initialized or the
            // service.
            this.setSetupResultListener {
                logSetupResult(it)
            }
        }

        // Both fields are set together, so isAvailable() reports true exactly when a service
        // instance exists.
        serviceInstance = service
        initialized = true
    }

    @Throws(GbIapServiceNotInitException::class)
    override fun purchase(activity: Activity, params: PurchaseParams) {
        // The activity is remembered so that a later purchase update with code 302 on ONESTORE can
        // launch the install prompt from it.
        currentActivity = activity
        val purchaseInfo = com.cynovio.android.iap.ProductPurchaseInfo.newBuilder().apply {
            setProductId(params.productId)
            setExtra("gamebasePayload", params.gamebasePayload)
            setDeveloperPayload(params.developerPayload)
        }.build()
        // Reading service throws GbIapServiceNotInitException if clear() has not run. In that case
        // currentActivity has already been replaced.
        service.purchase(activity, purchaseInfo)
    }

    override fun setPurchaseUpdateListener(listener: IapModuleListener) {
        moduleListener = listener
    }

    @Synchronized
    override fun dispose() {
        IapLogger.debug("GbIapModuleImpl", "Dispose the In-app purchase service. ($storeCode).")
        ThreadChecker.checkMainThread("GbIapModule#dispose() method should be called from the UI thread")
        moduleListener = null
        currentActivity = null
        initialized = false
        // The service is shut down before the reference is dropped. Once it is null, the service
        // getter throws and clear() may build a new instance.
        serviceInstance?.shutdown()
        if (serviceInstance != null) {
            serviceInstance = null
        }
    }

    @Throws(GbIapServiceNotInitException::class)
    override fun queryProducts(
        activity: Activity?,
        configuration: PurchasableConfiguration,
        listener: ReceiptsListener
    ) {
        // The store check is case-insensitive, so "gg" and "GG" both skip these checks. Any other
        // store needs an all-stores configuration and a non-null activity. Both errors are posted
        // to the main thread, so the listener is never called before this method returns.
        if (!"GG".equals(storeCode, true)) {
            if (!configuration.isAllStores()) {
                MainThreadUtils.post {
                    notifyPurchaseNotSupported(listener)
                }
                return
            }

            if (activity == null) {
                val errorResult = IapErrors.createErrorWithMessage("Activity cannot be null.")
                MainThreadUtils.post {
                    notifyPurchaseFailure(listener, errorResult)
                }
                return
            }
        }
        // Example: on "GG" with isAllStores() false, this query is built with allStores false and
        // activity may still be null.
        val query = PurchaseQueryOptions.newBuilder().apply { setAllStores(configuration.isAllStores()) }.build()
        service.queryActivatedPurchases(activity, query) { iapResult, purchaseRecords ->
            notifyReceiptResult(listener, iapResult, purchaseRecords)
        }
    }

    @Throws(GbIapServiceNotInitException::class)
    override fun queryStatus(
        activity: Activity?,
        configuration: PurchasableConfiguration,
        listener: ReceiptsListener
    ) {
        // The activity counts as missing only when it is null and the store is not GG. Unlike
        // queryProducts, the error here is delivered straight to the listener on the caller's
        // thread.
        if (!isActivityMissing(activity)) {
            val query = PurchaseQueryOptions.newBuilder().apply { setAllStores(configuration.isAllStores()) }.build()
            service.queryConsumablePurchases(activity, query) { iapResult, purchases ->
                notifyPurchaseResult(listener, activity, iapResult, purchases)
            }
        } else {
            val errorResult = IapErrors.createErrorWithMessage("Activity cannot be null.")
            listener.onReceiptsResult(storeCode, errorResult, null)
        }
    }

    @Throws(GbIapServiceNotInitException::class)
    override fun restorePurchases(activity: Activity?, listener: PurchasableItemsListener) {
        if (!isActivityMissing(activity)) {
            // The callback passes the activity on, so notifyProductsResult can offer an install on
            // ONESTORE after the listener has received the items.
            service.queryProducts(activity) { iapResult, purchases, subs ->
                notifyProductsResult(listener, activity, iapResult, purchases, subs)
            }
        } else {
            val errorResult = IapErrors.createErrorWithMessage("Activity cannot be null.")
            listener.onItemsResult(storeCode, errorResult, null, null)
        }
    }

    @Synchronized
    override fun isAvailable(): Boolean = initialized

    val appKeyValue: String
        get() = appKey

    fun getServiceZone() : String {
        return serviceZone
    }

    /**
     * The getter is synchronized with clear() and dispose(), so it sees the current instance. It
     * throws when no service has been created or after dispose(), and it refreshes the user ID on
     * each read.
     */
    @get:Synchronized
    @get:Throws(GbIapServiceNotInitException::class)
    val service: IapServiceWrapper
        get() {
            serviceInstance?.setUserId(CynoVioSdk.getUserId()) ?:
                throw GbIapServiceNotInitException("The IapService is not valid. You must activate the service by calling GbIapModule.initialize().")

            return serviceInstance!!
        }

    @Throws(GbIapServiceNotInitException::class)
    override fun setup(
        activity: Activity?,
        allowAutomaticSetup: Boolean,
        listener: SubscriptionStatusListener
    ) {
        // Only the GG store, matched case-insensitively, queries subscriptions. Every other store
        // gets a not-supported error, posted to the main thread.
        if ("GG".equals(storeCode, true)) {
            service.querySubscriptions(activity, allowAutomaticSetup) { iapResult, subscriptions ->
                notifySubscriptionResult(listener, iapResult, subscriptions)
            }
        } else {
            MainThreadUtils.post {
                notifySubscriptionNotSupported(listener)
            }
        }
    }


    private fun handleInstallRequired(activity: Activity?, result: BillingResult) {
        // All three conditions must hold. For example, result code 302 on "GG", or on ONESTORE
        // with a null activity, does nothing. The match on "ONESTORE" is case-sensitive.
        if ("ONESTORE" == storeCode && activity != null && result.code == 302) {
            InstallHelper.install(activity, InstallResultPrinter())
        }
    }

    /**
     * Unrecognised zones fall back to the same value as "real". For example, "alpha" gives ServiceZone.ALPHA
     * and "prod" gives ServiceZone.REAL.
     */
    private fun toEnvironment(zone: String): ServiceZone {
        // Matching is case-sensitive. For example, "ALPHA" falls through to ServiceZone.REAL.
        return when(zone) {
            "real" -> ServiceZone.REAL
            "alpha" -> ServiceZone.ALPHA
            "beta" -> ServiceZone.BETA
            else -> ServiceZone.REAL
        }
    }

    private fun logSetupResult(result: BillingResult) {
        if (result.isSuccess) {
            IapLogger.info("GbIapModuleImpl", "In-app purchase service setup process successful ($storeCode).")
        } else {
            IapLogger.error("GbIapModuleImpl", "Failed to setup in-app purchase service ($storeCode): $result")
        }
    }

    private fun notifyProductsResult(
        listener: PurchasableItemsListener,
        activity: Activity?,
        iapResult: BillingResult,
        inAppPurchases: List<PurchaseInfo>?,
        subscriptions: List<Product>?
    ) {
        // Both lists stay null on failure. On success, a list is null only if the service gave
        // null for it; otherwise it holds every entry that converted to a non-null item.
        var purchaseItems: List<PurchasableItem>? = null
        var subscriptionItems: List<PurchasableItem>? = null
        if (iapResult.isSuccess) {
            if (inAppPurchases != null) {
                purchaseItems = ArrayList()
                for (purchaseInfo in inAppPurchases) {
                    val item = purchaseInfo.toPurchasableItemDetails()
                    if (item != null) {
                        purchaseItems.add(item)
                    }
                }
            }

            if (subscriptions != null) {
                subscriptionItems = ArrayList()
                for (subscription in subscriptions) {
                    val sub = subscription.toPurchasableItem()
                    if (sub != null) {
                        subscriptionItems.add(sub)
                    }
                }
            }
        }

        // The listener is always called first. The install check runs afterwards, whatever the
        // result code.
        listener.onItemsResult(storeCode, iapResult, purchaseItems, subscriptionItems)
        handleInstallRequired(activity, iapResult)
    }

    private fun notifyPurchaseNotSupported(listener: ReceiptsListener) {
        val errorResult = IapErrors.createNotSupportedErrorWithMessage("Subscription products are currently supported by Google Play Store only.")
        listener.onReceiptsResult(storeCode, errorResult, null)
    }

    private fun notifyPurchaseResult(
        listener: ReceiptsListener,
        activity: Activity?,
        iapResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        // Example: a successful result with three purchases, one of which converts to null, gives
        // a list of two receipts. A failed result gives null even if purchases were supplied.
        var receipts: MutableList<PurchasableReceipt>? = null
        if (iapResult.isSuccess && purchases != null) {
            receipts = ArrayList()
            for (purchase in purchases) {
                val receipt = purchase.toPurchasableReceipt()
                if (receipt != null) {
                    receipts.add(receipt)
                }
            }
        }

        listener.onReceiptsResult(storeCode, iapResult, receipts)
        // This is the only receipt helper that can start an install. notifyReceiptResult has no
        // activity and skips this step.
        handleInstallRequired(activity, iapResult)
    }

    private fun notifyPurchaseFailure(listener: ReceiptsListener, errorResult: BillingResult) {
        listener.onReceiptsResult(storeCode, errorResult, null)
    }

    private fun notifyReceiptResult(
        listener: ReceiptsListener,
        iapResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        // The same conversion is used as in notifyPurchaseResult: null on failure or on a null
        // list, and entries that convert to null are dropped.
        var receipts: MutableList<PurchasableReceipt>? = null
        if (iapResult.isSuccess && purchases != null) {
            receipts = ArrayList()
            for (purchase in purchases) {
                val receipt = purchase.toPurchasableReceipt()
                if (receipt != null) {
                    receipts.add(receipt)
                }
            }
        }
        listener.onReceiptsResult(storeCode, iapResult, receipts)
    }

    private fun notifySubscriptionNotSupported(listener: SubscriptionStatusListener) {
        val errorResult = IapErrors.createNotSupportedErrorWithMessage("Subscription products are currently supported by Google Play Store only.")
        listener.onSubscriptionStatusResult(storeCode, errorResult, null)
    }

    private fun notifySubscriptionResult(
        listener: SubscriptionStatusListener,
        iapResult: BillingResult,
        subscriptions: List<Subscription>?
    ) {
        // Statuses that convert to null are left out, so the list can be shorter than the one the
        // service returned.
        var statuses: MutableList<PurchasableSubscriptionStatus>? = null
        if (iapResult.isSuccess && subscriptions != null) {
            statuses = ArrayList()
            for (subscription in subscriptions) {
                val status = subscription.toPurchasableSubscriptionStatus()
                if (status != null) {
                    statuses.add(status)
                }
            }
        }
        listener.onSubscriptionStatusResult(storeCode, iapResult, statuses)
    }

    /**
     * The storeCode parameter hides the property of the same name. serviceListener passes the
     * property itself.
     */
    private fun notifyStoreResults(storeCode: String, results: List<PurchaseResult>) {
        val receiptResults = ArrayList<ReceiptResult>()
        var needInstall = false
        // Every record produces a ReceiptResult, even a failed one, which then carries a null
        // receipt. For example, three updates give three entries to the listener.
        for (record in results) {
            var gbReceipt : PurchasableReceipt? = null
            if (record.isSuccess) {
                record.purchase?.apply {
                    gbReceipt = toPurchasableReceipt()
                }
            }
            receiptResults.add(ReceiptResult(record, gbReceipt))
            // Any record with code 302 sets the flag, and several such records still lead to at
            // most one install prompt below.
            if (record.code == 302) {
                needInstall = true
            }
        }

        if ("ONESTORE" == storeCode && needInstall) {
            // The prompt needs the activity saved by purchase(). Nothing is shown if none was
            // saved, if dispose() has cleared it, or if the activity is finishing.
            currentActivity?.apply {
                if (!this.isFinishing) {
                    InstallHelper.install(this, InstallResultLogger())
                }
            }
        }

        // Results are dropped without error when no listener has been set or after dispose() has
        // cleared it.
        moduleListener?.onStoreResults(storeCode, receiptResults)
    }

    private fun isActivityMissing(activity: Activity?): Boolean {
        return activity == null && !"GG".equals(storeCode, ignoreCase = true)
    }
}
