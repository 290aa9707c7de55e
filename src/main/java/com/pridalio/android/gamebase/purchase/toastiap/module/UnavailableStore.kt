/*
 * Answers the setup, purchase, product, status and restore calls of IapStore with a not-supported
 * error for a store code that has no usable store, and isAvailable returns false. Each answer is
 * posted with MainThreadUtils.post, so it arrives after the call returns rather than during it.
 * Purchase errors go to the listener held from setPurchaseUpdateListener, not to a listener passed
 * with the call. dispose and clear do nothing.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import android.app.Activity
import com.cynovio.android.util.MainThreadUtils
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.delegate.IapErrors
import com.pridalio.android.gamebase.purchase.toastiap.request.PurchaseParams
import com.pridalio.android.gamebase.purchase.toastiap.request.ReceiptResult

internal class UnavailableStore(override val storeCode: String) : IapStore {
    /**
     * Stays null until setPurchaseUpdateListener is called. It is read when the posted task runs,
     * so a listener set after purchase() but before delivery still gets the error; with none set,
     * the error is dropped.
     */
    private var listener: IapModuleListener? = null
    override fun isAvailable(): Boolean {
        return false
    }

    /**
     * Reports the not-supported error through the given listener with no status list, delivered
     * via MainThreadUtils.post like every other result here.
     */
    override fun setup(activity: Activity?, enablePendingPurchases: Boolean, listener: SubscriptionStatusListener) {
        MainThreadUtils.post { notifySetupFailed(listener, this@UnavailableStore) }
    }

    /**
     * Does not reset the stored listener.
     */
    override fun dispose() {}
    override fun setPurchaseUpdateListener(callbackListener: IapModuleListener) {
        listener = callbackListener
    }

    override fun purchase(activity: Activity, purchaseParams: PurchaseParams) {
        // The single result carries a null receipt, so its isFinished is true and hasReceipt is
        // false.
        val result = ReceiptResult(IapErrors.createNotSupportedError(), null)
        val receipts: MutableList<ReceiptResult> = ArrayList()
        receipts.add(result)
        MainThreadUtils.post { notifyPurchaseUpdated(this@UnavailableStore, receipts) }
    }

    override fun queryProducts(
        activity: Activity?,
        configuration: PurchasableConfiguration,
        listener: ReceiptsListener
    ) {
        // Queries for products and status both return the same error with a null list; callers can
        // tell them apart only by which call they made.
        MainThreadUtils.post { notifyProductsFailed(listener, this@UnavailableStore) }
    }

    override fun queryStatus(
        activity: Activity?,
        configuration: PurchasableConfiguration,
        listener: ReceiptsListener
    ) {
        MainThreadUtils.post { notifyStatusFailed(listener, this@UnavailableStore) }
    }

    override fun restorePurchases(activity: Activity?, listener: PurchasableItemsListener) {
        // Both trailing arguments are null, so the listener receives no items alongside the error.
        MainThreadUtils.post { notifyPurchaseFailed(listener, this@UnavailableStore) }
    }

    override fun clear() {}
    private fun notifySetupFailed(
        listener: SubscriptionStatusListener,
        store: UnavailableStore
    ) {
        listener.onSubscriptionStatusResult(
            store.storeCode,
            IapErrors.createNotSupportedError(),
            null
        )
    }

    private fun notifyPurchaseUpdated(
        store: UnavailableStore,
        receipts: List<ReceiptResult>
    ) {
        // Safe-call: with no update listener registered, nothing is reported.
        store.listener?.onStoreResults(store.storeCode, receipts)
    }

    private fun notifyPurchaseFailed(
        listener: PurchasableItemsListener,
        store: UnavailableStore
    ) {
        listener.onItemsResult(
            store.storeCode,
            IapErrors.createNotSupportedError(),
            null,
            null
        )
    }

    private fun notifyProductsFailed(
        listener: ReceiptsListener,
        store: UnavailableStore
    ) {
        listener.onReceiptsResult(
            store.storeCode,
            IapErrors.createNotSupportedError(),
            null
        )
    }

    private fun notifyStatusFailed(
        listener: ReceiptsListener,
        store: UnavailableStore
    ) {
        listener.onReceiptsResult(
            store.storeCode,
            IapErrors.createNotSupportedError(),
            null
        )
    }
}
