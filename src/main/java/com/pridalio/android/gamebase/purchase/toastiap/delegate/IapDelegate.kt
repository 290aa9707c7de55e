/*
 * Routes in-app purchase calls to a store looked up by code in a registry, and sorts the stores'
 * purchase updates between the one running purchase and a general update listener. initialize must
 * run first: it disposes any old registry, builds a new one and wires the shared update handler
 * into every store on the main thread. Any store call made before that throws
 * GbIapServiceNotInitException. startPurchase claims a single in-progress slot, and
 * handlePurchaseUpdate later releases it by handing the matching result to the purchase listener.
 * Whatever is left goes to the update listener. The object monitor guards the registry, the init
 * flag and the update listener, and a separate lock guards the pending-purchase fields.
 */
package com.pridalio.android.gamebase.purchase.toastiap.delegate

import android.app.Activity

import com.cynovio.android.iap.mobill.UrlFactory
import com.cynovio.android.util.MainThreadUtils
import com.pridalio.android.gamebase.base.GamebaseConstants
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapInProgressException
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.purchase.toastiap.request.PurchaseParams
import com.pridalio.android.gamebase.purchase.toastiap.request.ReceiptResult
import com.pridalio.android.gamebase.purchase.toastiap.module.IapModuleListener
import com.pridalio.android.gamebase.purchase.toastiap.module.IapStore
import com.pridalio.android.gamebase.purchase.toastiap.module.PurchasableItemsListener
import com.pridalio.android.gamebase.purchase.toastiap.module.PurchaseUpdateListener
import com.pridalio.android.gamebase.purchase.toastiap.module.ReceiptListener
import com.pridalio.android.gamebase.purchase.toastiap.module.ReceiptsListener
import com.pridalio.android.gamebase.purchase.toastiap.module.StoreRegistry
import com.pridalio.android.gamebase.purchase.toastiap.module.SubscriptionStatusListener

import java.net.MalformedURLException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

internal object IapDelegate {
    private val lock = Any()
    private var container: StoreRegistry? = null
    private var initialized = false
    private var pendingStoreCode: String? = null
    /**
     * Holds params.productId from startPurchase, and receipts are matched against it by
     * marketItemId when no finished result exists.
     */
    private var pendingDeveloperPayload: String? = null
    private var purchaseListener: ReceiptListener? = null
    private var updateListener: PurchaseUpdateListener? = null
    /**
     * Set only by the compareAndSet in startPurchase and cleared only in clearPendingPurchase, so
     * at most one purchase runs at a time.
     */
    private val purchaseInProgress = AtomicBoolean()
    /**
     * A single handler shared by every store, installed in startAll and again on each getService,
     * so every store's updates reach handlePurchaseUpdate.
     */
    val purchaseUpdateHandler: IapModuleListener = IapModuleListener { storeCode, purchaseResultList ->
        handlePurchaseUpdate(storeCode, purchaseResultList)
    }

    /**
     * Returns the first finished entry, or -1 when none is finished.
     */
    private fun findFinishedIndex(purchaseResultList: List<ReceiptResult>): Int {
        return purchaseResultList.indexOfFirst { it.isFinished }
    }

    private fun findIndexByMarketItemId(purchaseResultList: List<ReceiptResult>, marketItemId: String): Int {
        return purchaseResultList.indexOfFirst {
            // Kotlin's nullable String equals yields false for a null marketItemId, so a receipt
            // without an item id never matches; the comparison ignores case.
            it.hasReceipt && it.receipt?.marketItemId.equals(marketItemId, ignoreCase = true)
        }
    }

    /**
     * Runs under the object monitor so it never sees the registry halfway through initialize. It
     * reinstalls the shared handler on each call.
     */
    @Synchronized
    @Throws(GbIapServiceNotInitException::class)
    private fun getService(storeCode: String): IapStore {
        val container = container
            ?: throw GbIapServiceNotInitException("The in-app purchase service is not valid. You must activate the service by calling IapDelegate.initialize().")
        return container.getStore(storeCode).also { it.setPurchaseUpdateListener(purchaseUpdateHandler) }
    }

    @Throws(InterruptedException::class)
    private fun disposeContainer(container: StoreRegistry) {
        runOnMainThread { disposeAll(container) }
    }

    @Throws(InterruptedException::class)
    private fun startContainer(container: StoreRegistry) {
        runOnMainThread { startAll(container) }
    }

    @Throws(InterruptedException::class)
    private fun runOnMainThread(runnable: Runnable) {
        if (MainThreadUtils.isMainThread()) {
            runnable.run()
            return
        }
        val lock = ReentrantLock()
        val condition = lock.newCondition()
        // Set on the main thread so that a signal sent before await() is not lost.
        var finished = false
        MainThreadUtils.post {
            lock.withLock {
                runnable.run()
                finished = true
                condition.signal()
            }
        }
        // The loop covers spurious wakeups, and it also covers a task that finished before this
        // thread took the lock, in which case finished is already true and no wait happens.
        lock.withLock {
            while (!finished) {
                condition.await()
            }
        }
    }

    private fun disposeAll(container: StoreRegistry) {
        for (service in container.getStores()) {
            service.dispose()
        }
    }

    private fun startAll(container: StoreRegistry) {
        for (service in container.getStores()) {
            service.setPurchaseUpdateListener(purchaseUpdateHandler)
            service.clear()
        }
    }

    @Synchronized
    private fun dispatchUpdate(storeCode: String, purchaseResultList: List<ReceiptResult>) {
        // With no update listener set, the remaining results are dropped.
        if (updateListener == null) {
            return
        }
        for (i in purchaseResultList.indices) {
            val listener = updateListener
            listener?.onPurchaseUpdate(storeCode, purchaseResultList[i])
        }
    }

    /** Ends the running purchase; the caller holds lock. */
    private fun clearPendingPurchase() {
        pendingDeveloperPayload = null
        pendingStoreCode = null
        purchaseListener = null
        purchaseInProgress.set(false)
    }

    /**
     * Example: pending store "gg" receives [A unfinished, B finished], so B goes to the purchase
     * listener and A to the update listener. With no finished entry, the entry whose marketItemId
     * matches the pending product id is chosen. For any other store code, every entry goes to the
     * update listener.
     */
    private fun handlePurchaseUpdate(
        storeCode: String,
        purchaseResultList: List<ReceiptResult>
    ) {
        val mutablePurchaseResultList = purchaseResultList.toMutableList()

        var index = -1
        // When no purchase is pending, pendingStoreCode is null and this comparison is false.
        if (storeCode.equals(pendingStoreCode, ignoreCase = true)) {
            index = findFinishedIndex(purchaseResultList)
            if (index == -1) {
                pendingDeveloperPayload?.let {
                    index = findIndexByMarketItemId(purchaseResultList, it)
                }
            }
        }

        if (index != -1) {
            val purchaseResult = purchaseResultList[index]
            synchronized(lock) {
                // If the listener has already been cleared, the chosen result is still removed
                // below and never reaches the update listener.
                purchaseListener?.let {
                    it.onReceiptResult(storeCode, purchaseResult, purchaseResult.receipt)
                    clearPendingPurchase()
                }
            }
            // The copy was made from the same list, so the index points to the same entry.
            mutablePurchaseResultList.removeAt(index)
        }

        if (mutablePurchaseResultList.isNotEmpty()) {
            dispatchUpdate(storeCode, mutablePurchaseResultList)
        }
    }

    @Synchronized
    @Throws(InterruptedException::class)
    fun initialize(configuration: GamebaseToastIapConfiguration) {
        // The previous registry's stores are disposed on the main thread before being replaced. An
        // interruption is printed and initialization carries on.
        container?.let {
            try {
                disposeContainer(it)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }

        val apiUrl: String? = getApiUrl(configuration)
        try {
            UrlFactory.setBaseUrl(apiUrl)
        } catch (ignored: MalformedURLException) {
            //조건(URL format) 맟추지 않았을 경우,(있을 수 없음)
        }

        // The new registry is stored before its stores are started. If startContainer is
        // interrupted, the exception propagates and initialized keeps its previous value.
        val container = StoreRegistry.create(configuration)
        this.container = container
        startContainer(container)
        initialized = true
    }

    fun getApiUrl(configuration: GamebaseToastIapConfiguration): String? {
        // Returns the sandbox URL only when the zone allows a sandbox and the configuration asks
        // for one; otherwise it returns null.
        if (GamebaseConstants.ZoneType.isSandboxAvailable(configuration.zoneType) && configuration.isLaunchingSandbox) {
            return "https://sandbox-api-iap.cloud.pridalio.com"
        }
        return null
    }

    @Synchronized
    fun isInitialized(): Boolean {
        return initialized
    }

    @Synchronized
    fun setUpdateListener(
        updateListener: PurchaseUpdateListener
    ) {
        this.updateListener = updateListener
    }

    /**
     * Purchases changed at the store outside the app: each store's purchases left to consume go to
     * the update listener; a running purchase is answered by the store's own result only.
     */
    fun onStorePurchasesUpdated() {
        // Takes the store list under the monitor and runs the queries outside it. If initialize
        // has not run yet, it returns at once.
        val stores = synchronized(this) { container?.getStores() } ?: return
        for (store in stores) {
            store.queryStatus(null, PurchasableConfiguration(), ReceiptsListener { storeCode, result, receipts ->
                receipts?.let { dispatchUpdate(storeCode, it.map { receipt -> ReceiptResult(result, receipt) }) }
            })
        }
    }

    @JvmStatic
    fun warmUp() {
        // API 호출 필요 X
    }

    @Throws(GbIapServiceNotInitException::class)
    fun launchPurchaseAsync(
        activity: Activity?,
        storeCode: String,
        configuration: PurchasableConfiguration,
        receiptsListener: ReceiptsListener
    ) {
        // Forwards to the store's queryStatus. getService throws if initialize has not run.
        getService(storeCode).queryStatus(activity, configuration, receiptsListener)
    }

    @Throws(GbIapServiceNotInitException::class)
    fun queryPurchases(activity: Activity?, storeCode: String, statusListener: SubscriptionStatusListener) {
        queryPurchasesWithFlag(activity, storeCode, false, statusListener)
    }

    @Throws(GbIapServiceNotInitException::class)
    fun queryPurchasesWithFlag(
        activity: Activity?,
        storeCode: String,
        loginFlag: Boolean,
        listener: SubscriptionStatusListener
    ) {
        getService(storeCode).setup(activity, loginFlag, listener)
    }

    @Throws(GbIapServiceNotInitException::class)
    fun queryProducts(activity: Activity?, storeCode: String, queryListener: PurchasableItemsListener) {
        getService(storeCode).restorePurchases(activity, queryListener)
    }

    @Throws(GbIapInProgressException::class, GbIapServiceNotInitException::class)
    fun startPurchase(
        activity: Activity,
        storeCode: String,
        params: PurchaseParams,
        listener: ReceiptListener
    ) {
        // A second call while a purchase is pending fails here. The flag is released when the
        // result is delivered or when the launch below throws.
        if (!purchaseInProgress.compareAndSet(false, true)) {
            throw GbIapInProgressException("User already processing the purchase order.")
        }
        synchronized(lock) {
            purchaseListener = listener
            pendingStoreCode = storeCode
            pendingDeveloperPayload = params.productId
        }
        // If launching throws, including from getService, the pending state is cleared so a later
        // startPurchase can run, and the exception is rethrown.
        try {
            getService(storeCode).purchase(activity, params)
        } catch (e: Exception) {
            synchronized(lock) { clearPendingPurchase() }
            throw e
        }
    }

    @Throws(GbIapServiceNotInitException::class)
    fun launchPurchase(
        activity: Activity?,
        storeCode: String,
        configuration: PurchasableConfiguration,
        receiptsListener: ReceiptsListener
    ) {
        // Forwards to the store's queryProducts with the caller's configuration and listener.
        getService(storeCode).queryProducts(activity, configuration, receiptsListener)
    }
}
