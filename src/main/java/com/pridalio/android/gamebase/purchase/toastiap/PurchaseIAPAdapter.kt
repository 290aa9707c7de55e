/*
 * Connects the SDK's store purchase interface to IapDelegate and turns each delegate result into a
 * callback that carries either a value or a GamebaseException. init checks the store code against
 * the build, the adapter versions, the IapStoreCode constants and the console's storeIdMap. It
 * then runs IapDelegate.initialize on the UI thread and records any failure in initializeResult.
 * Every request first calls getInitializeResult and stops with that error. The processingPurchase
 * flag allows only one purchase at a time. itemSeqMap caches market item ids from
 * requestProductDetails so a purchase by item sequence can skip a product query.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.app.Activity
import androidx.annotation.Keep
import com.cynovio.android.iap.IapStoreCode
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.base.GamebaseExceptionUtils.ExceptionStatus
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.util.ClassUtils
import com.pridalio.android.gamebase.base.util.StringUtils
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.Purchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchase.toastiap.receipt.ReceiptValidator
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapInProgressException
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.purchase.toastiap.delegate.IapDelegate
import com.pridalio.android.gamebase.purchase.toastiap.module.PurchaseUpdateListener
import com.pridalio.android.gamebase.purchase.toastiap.module.toGamebaseException
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.purchase.toastiap.request.PurchaseParams
import com.pridalio.android.gamebase.reportVersionMismatched
import com.pridalio.android.gamebase.sendReport
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

@Keep
@Suppress("unused")
class PurchaseIAPAdapter : GamebaseToastPurchasable {
    /**
     * Null means no recorded init failure. Both handleInitError and the UI-thread block in init
     * write it, and getInitializeResult reads it before every request, so a configuration failure
     * found during init surfaces on the first later call.
     */
    private var initializeResult: GamebaseException? = null
    /**
     * Set before a purchase begins and cleared on every completion or failure path of both
     * purchase overloads. While it is set, a second purchase gets error 4003 instead of reaching
     * the store.
     */
    private val processingPurchase = AtomicBoolean(false)
    /**
     * Maps itemSeq to marketItemId. requestProductDetails refills it inside a delegate callback
     * and the itemSeq purchase reads it. ConcurrentHashMap lets these happen without extra
     * locking.
     */
    private val itemSeqMap = ConcurrentHashMap<Long, String>()

    /**
     * A recorded failure is returned first, so a specific configuration message wins over the
     * generic 4001 built below. Null comes back only when nothing was recorded and the delegate
     * also reports that it is initialized.
     */
    internal fun getInitializeResult(): GamebaseException? {
        if (ExceptionStatus.isNotSuccess(initializeResult)) {
            return initializeResult
        }

        if (!IapDelegate.isInitialized()) {
            return GamebaseError.newErrorWithAppendMessage(
                TAG,
                4001,
                "IapDelegate.isInitialized() is false."
            )
        }

        return null
    }

    /**
     * Every catch of GbIapServiceNotInitException goes through here, so that case always reaches
     * callers as 4001 under DOMAIN with the delegate's exception attached as the cause.
     */
    private fun createGbIapServiceNotInitGamebaseError(e: GbIapServiceNotInitException): GamebaseException {
        return GamebaseError.newError(
            DOMAIN,
            4001,
            e
        )
    }

    /**
     * Configuration problems are stored through handleInitError, and init still returns null, so
     * callers learn of them only on their next request. Only a version mismatch is returned
     * directly. The delegate's own initialization is posted to the UI thread, so its outcome also
     * arrives later through initializeResult.
     */
    override fun init(gbIapConfiguration: GamebaseToastIapConfiguration): GamebaseException? {
        Logger.d(TAG, "init($gbIapConfiguration)")

        val storeCode = gbIapConfiguration.storeCode

        // This check comes before the version check because the reflective lookups there need the
        // adapter classes to be loadable.
        if (!isPurchaseAdapterIncludedInBuild(storeCode)) {
            handleInitError(
                "Please check correct Gamebase IAP adapter (gamebase-adapter-purchase-) " +
                    "for $storeCode is included in the build.gradle.",
                gbIapConfiguration
            )
            return null
        }

        // The version error is returned to the caller as is and is not stored in initializeResult.
        // Later requests are therefore not blocked by it.
        getAdapterVersionError()
            ?.let {
                return it
            }

        if (!isAvailableStore(storeCode)) {
            handleInitError(
                "The storeCode($storeCode) module is not supported by nhn cloud." +
                    "Available Store codes are ${ClassUtils.getStringsInClass(
                        IapStoreCode::class.java.name,
                        true
                    )}",
                gbIapConfiguration
            )
            return null
        }

        // The store code must also have an id configured in the console. Without one, init records
        // the error and does not initialize the delegate.
        if (!gbIapConfiguration.storeIdMap.containsKey(storeCode)) {
            handleInitError(
                "The storeCode($storeCode) is not defined in Gamebase IAP Console. " +
                    "Please refer to console guide. " +
                    "https://docs.cynovio.com/en/Game/Gamebase/en/oper-purchase/",
                gbIapConfiguration
            )
            return null
        }

        getReportDelegate()?.reportPurchaseInitFailed(null, null, null)
        // Store results that belong to no running purchase reach the game as events.
        IapDelegate.setUpdateListener(PurchaseUpdateListener { _, result ->
            result.receipt?.let { GamebaseEventHandlerManager.sendEventMessage(GamebaseEventMessage(PURCHASE_UPDATED, it.toJsonString())) }
        })
        // runOnUiThread runs the block at once when already on the UI thread and otherwise queues
        // it. A request made right after init may therefore still find IapDelegate.isInitialized()
        // false and receive 4001.
        gbIapConfiguration.activity.runOnUiThread {
                Logger.v(TAG, "GbIapDelegate.initialize()")
                try {
                    IapDelegate.initialize(gbIapConfiguration)

                    // Clearing here wipes out a failure recorded by an earlier init call once a
                    // later initialization succeeds.
                    initializeResult = null
                } catch (e: Exception) {
                    e.printStackTrace()

                    val message = buildString {
                        // With an empty app key, the message states that fact instead of carrying
                        // the exception text and stack trace.
                        if (gbIapConfiguration.appKey.isEmpty()) {
                            append("The app key of the IAP is empty.\n")
                            append("This is not a normal situation.")
                        } else {
                            append("Exception from GbIapDelegate.initialize().\n")
                            append("Error Message : ${e.message}\n")
                            append("Stack Trace : ${StringUtils.getStackTraceString(e)}")
                        }
                    }
                    Logger.e(TAG, message)

                    initializeResult = GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        4001,
                        message,
                        e
                    )

                    // The same message is logged, stored and sent as a report, so all three match.
                    sendReport("PurchaseIAPAdapter.init()", message, initializeResult)
                }
            }

        return null
    }

    /**
     * Stores the message as a 4001 error for getInitializeResult to hand out. It also reports the
     * app key and the purchase init settings with it.
     */
    private fun handleInitError(message: String, configuration: GamebaseToastIapConfiguration) {
        Logger.e(TAG, message)

        initializeResult = GamebaseError.newErrorWithAppendMessage(
            DOMAIN,
            4001,
            message
        )
        getReportDelegate()?.reportPurchaseInitFailed(
            configuration.appKey,
            configuration.toPurchaseInitSettings(),
            message
        )
    }

    /**
     * Only ClassNotFoundException counts as absent. Any other failure from loading or initializing
     * the class propagates out of init.
     */
    private fun isPurchaseAdapterIncludedInBuild(storeCode: String): Boolean {
        val adapterClassFullName = getAdapterClassFullName(storeCode)
        return try {
            Class.forName(adapterClassFullName)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    /**
     * Store codes are the string constants that ClassUtils.getStringsInClass gathers from
     * IapStoreCode. Any other code is treated as unsupported.
     */
    private fun isAvailableStore(storeCode: String): Boolean {
        val availableStoreCodes =
            ClassUtils.getStringsInClass(IapStoreCode::class.java.name, true)

        if (storeCode in availableStoreCodes) {
            return true
        }
        return false
    }

    /**
     * For each IapStoreCode constant, this loads that store's adapter class and reads its
     * adapterVersion. It compares that value with the SDK version, ignoring case. The first
     * mismatch is logged, reported and returned as error 1. If every loadable adapter matches,
     * this adapter's own version constant gets the same comparison.
     */
    private fun getAdapterVersionError(): GamebaseException? {
        val packages =
            ClassUtils.getStringsInClass(IapStoreCode::class.java.name, true)
        val sdkVersion = Gamebase.getSDKVersion()

        // Every store adapter present in the build must report the SDK's version.
        for (packageName in packages) {
            try {
                val adapterByPayCode = "Purchase${StringUtils.capitalize(packageName.lowercase(Locale.ROOT))}"
                // INSTANCE is the static field Kotlin generates for an object declaration, so
                // get(null) reads the singleton without needing a receiver.
                val declaredField = Class.forName(getAdapterClassFullName(packageName)).getDeclaredField("INSTANCE")
                declaredField.isAccessible = true
                val adapterVersion = (declaredField.get(null) as Purchasable).adapterVersion

                if (!sdkVersion.equals(adapterVersion, ignoreCase = true)) {
                    val message = "Gamebase.getSDKVersion($sdkVersion) != $adapterByPayCode.getAdapterVersion($adapterVersion)"
                    val exception = GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        1,
                        message
                    )

                    Logger.w(TAG, message)
                    reportVersionMismatched("Check Purchase Adapter Version($adapterByPayCode)", message)

                    return exception
                }
            } catch (ignored: ClassNotFoundException) {
            }
        }

        // This adapter's own name and version are fixed here. The SDK version must equal this
        // constant for init to continue.
        val gbPurchaseAdapterVersion = "PurchaseIAPAdapter"
        val adapterVersion = "2.58.0"

        if (!sdkVersion.equals(adapterVersion, ignoreCase = true)) {
            val message = "Gamebase.getSDKVersion($sdkVersion) != $gbPurchaseAdapterVersion($adapterVersion)"
            val exception = GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                1,
                message
            )

            Logger.w(TAG, message)
            reportVersionMismatched("Check Purchase Adapter Version($gbPurchaseAdapterVersion)", message)

            return exception
        }

        return null
    }

    /**
     * The store code is lowercased for the package segment. The class name is "Purchase" followed
     * by StringUtils.capitalize of the lowercased code. For store code "ABC", the package segment
     * becomes "abc" under com.pridalio.android.gamebase.purchase.
     */
    private fun getAdapterClassFullName(storeCode: String): String {
        val purchasePackageName = storeCode.lowercase(Locale.ROOT)
        val purchaseClassName = "Purchase${StringUtils.capitalize(storeCode.lowercase(Locale.ROOT))}"

        return "com.pridalio.android.gamebase.purchase.$purchasePackageName.$purchaseClassName"
    }

    private fun getReportDelegate(): GamebaseInternalReport? = GamebaseCore.getInstance().getInternalReport()

    private fun setProcessingPurchase(processing: Boolean) {
        processingPurchase.set(processing)
    }

    private fun isProcessingPurchase(): Boolean {
        return processingPurchase.get()
    }

    /**
     * Turns itemSeq into a market product id, then starts the store purchase. The flag is set
     * before the lookup, so a second purchase is rejected even while the product query is still
     * running. Every branch that ends the attempt clears it.
     */
    override fun purchase(
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        gamebasePayload: JSONObject,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit,
    ) {
        Logger.d(TAG, "purchase($storeCode, $itemSeq)")

        getInitializeResult()
            ?.let {
                callback.invoke(null, it)
                return
            }

        if (isProcessingPurchase()) {
            Logger.w(TAG, "Not finished previous purchasing yet.")
            callback.invoke(
                null,
                GamebaseError.newError(
                    DOMAIN,
                    4003
                )
            )
            return
        }
        setProcessingPurchase(true)

        try {
            // requestProductId may answer at once from itemSeqMap or later after a product query.
            // The purchase continues inside this callback either way.
            requestProductId(activity, storeCode, itemSeq, itemSeqMap) { productId, e ->
                if (e != null) {
                    setProcessingPurchase(false)
                    callback.invoke(null, e)
                    return@requestProductId
                }

                // productId is non-null here because requestProductId passes a null id only
                // together with an exception, which returned above.
                val params = PurchaseParams.Builder()
                    .setProductId(productId!!)
                    .setGamebasePayload(gamebasePayload.toString())
                    .build()

                try {
                    IapDelegate.startPurchase(
                        activity,
                        storeCode,
                        params,
                    ) { resultStoreCode, result, receipt ->
                        setProcessingPurchase(false)
                        // The flag is cleared before the game's callback runs, so a purchase
                        // started from inside that callback is not rejected as still in progress.
                        if (result.isSuccess) {
                            Logger.d(TAG, "purchase.onPurchaseResponse() is succeeded : $resultStoreCode, $receipt")
                            callback.invoke(receipt, null)

                            // The game already has the receipt by this point. Validation only
                            // reports an invalid receipt and never changes the result it was
                            // given.
                            if (!ReceiptValidator.isValidReceipt(receipt)) {
                                getReportDelegate()?.reportPurchaseInvalidReceipt(receipt)
                            }
                        } else {
                            val exception = result.toGamebaseException(DOMAIN)

                            Logger.w(TAG, "purchase.onPurchaseResponse() is failed : $exception")
                            callback.invoke(null, exception)
                        }
                    }
                } catch (e: GbIapInProgressException) {
                    setProcessingPurchase(false)
                    callback.invoke(
                        null,
                        GamebaseError.newError(
                            DOMAIN,
                            4003,
                            e
                        )
                    )
                } catch (e: GbIapServiceNotInitException) {
                    setProcessingPurchase(false)
                    callback.invoke(null, createGbIapServiceNotInitGamebaseError(e))
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            setProcessingPurchase(false)
            callback.invoke(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * Takes the market item id directly, so no product lookup or itemSeqMap use is involved.
     */
    override fun purchase(
        activity: Activity,
        storeCode: String,
        marketItemId: String,
        gamebaseProductId: String,
        gamebasePayload: JSONObject,
        developerPayload: String?,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "purchase($storeCode, $gamebaseProductId, $developerPayload)")

        getInitializeResult()
            ?.let {
                callback.invoke(null, it)
                return
            }

        if (isProcessingPurchase()) {
            Logger.w(TAG, "Not finished previous purchasing yet.")
            callback.invoke(
                null,
                GamebaseError.newError(
                    DOMAIN,
                    4003
                )
            )
            return
        }
        setProcessingPurchase(true)
        // apply writes gamebaseProductId into the caller's JSONObject itself, and the whole object
        // is then serialized as the gamebase payload.
        val payload = gamebasePayload.apply { put("gamebaseProductId", gamebaseProductId) }
        val params = PurchaseParams.Builder()
            .setProductId(marketItemId)
            .setGamebasePayload(payload.toString())
            .setDeveloperPayload(developerPayload)
            .build()

        try {
            IapDelegate.startPurchase(
                activity,
                storeCode,
                params,
            ) { resultStoreCode, result, receipt ->
                setProcessingPurchase(false)
                if (result.isSuccess) {
                    Logger.d(TAG, "purchase.onPurchaseResponse() is succeeded : $resultStoreCode, $receipt")
                    callback.invoke(receipt, null)

                    if (!ReceiptValidator.isValidReceipt(receipt)) {
                        getReportDelegate()?.reportPurchaseInvalidReceipt(receipt)
                    }
                } else {
                    val exception = result.toGamebaseException(DOMAIN)

                    Logger.w(TAG, "purchase.onPurchaseResponse() is failed : $exception")
                    callback.invoke(null, exception)
                }
            }
        } catch (e: GbIapInProgressException) {
            setProcessingPurchase(false)
            callback.invoke(
                null,
                GamebaseError.newError(
                    DOMAIN,
                    4003,
                    e
                )
            )
        } catch (e: GbIapServiceNotInitException) {
            setProcessingPurchase(false)
            callback.invoke(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * Resolves in a fixed order: a recorded init failure, then itemSeq below 1 as error 3, then
     * the itemSeqMap cache, then a full product query that also refreshes the cache. For example,
     * itemSeq 0 fails at once, while an itemSeq already cached as "x" returns "x" without any
     * query.
     */
    private fun requestProductId(
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        itemSeqMap: Map<Long, String>,
        callback: (productId: String?, exception: GamebaseException?) -> Unit
    ) {
        Logger.v(TAG, "requestProductId($storeCode, $itemSeq)")

        getInitializeResult()
            ?.let {
                callback.invoke(null, it)
                return
            }

        if (itemSeq < 1L) {
            callback.invoke(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    3,
                    "productId == isNullOrBlank(), itemSeq < 1"
                )
            )
            return
        }

        itemSeqMap[itemSeq]?.let { productId ->
            callback.invoke(productId, null)
            return
        }

        try {
            requestProductDetails(activity, storeCode) { products, invalidProducts, e ->
                if (e != null) {
                    Logger.e(TAG, "PurchaseIAPAdapter.requestProductId() failed requestProductDetails : $e")

                    callback.invoke(null, e)
                    return@requestProductDetails
                }

                // The first product whose itemSeq matches supplies the id, and an empty id is
                // treated as no match.
                val productId = products?.find { it.itemSeq == itemSeq }?.marketItemId
                if (!productId.isNullOrEmpty()) {
                    callback.invoke(productId, null)
                    return@requestProductDetails
                }

                // A sequence found only in the invalid list fails with error 3 and names that
                // product in the message.
                val invalidProductId = invalidProducts?.find { it.itemSeq == itemSeq }?.marketItemId
                if (!invalidProductId.isNullOrEmpty()) {
                    val invalidMessage = "PurchaseIAPAdapter.requestProductId() failed invalidProduct : $invalidProductId"
                    Logger.e(TAG, invalidMessage)

                    val exception = GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        3,
                        invalidMessage
                    )
                    callback.invoke(null, exception)

                    return@requestProductDetails
                }

                // An itemSeq absent from both lists gets error 3 with the sequence number in the
                // message.
                val message = "PurchaseIAPAdapter.requestProductId() failed productId is not exist : $itemSeq"
                Logger.e(TAG, message)

                val exception = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    3,
                    message
                )
                callback.invoke(null, exception)
            }
        } catch (e: GbIapServiceNotInitException) {
            callback.invoke(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * Forwards to IapDelegate.launchPurchase and passes the purchases through on success. Unlike
     * the consumable query, it does not validate or report receipts.
     */
    override fun requestActivatedPurchases(
        activity: Activity,
        storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (purchases: List<PurchasableReceipt>?, exception: GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "requestActivatedPurchases($storeCode)")

        getInitializeResult()
            ?.let {
                callback.invoke(null, it)
                return
            }

        try {
            IapDelegate.launchPurchase(
                activity,
                storeCode,
                purchasableConfiguration,
            ) { resultStoreCode, result, purchases ->
                if (result.isSuccess) {
                    Logger.d(TAG, "requestActivatedPurchases.onPurchasesResponse() is succeeded : $resultStoreCode, $purchases")

                    callback.invoke(purchases, null)
                } else {
                    val exception = result.toGamebaseException(DOMAIN)

                    Logger.w(TAG, "requestActivatedPurchases.onPurchasesResponse() is failed : $exception")
                    callback.invoke(null, exception)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback.invoke(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * activity may be null here and is passed to launchPurchaseAsync as is. On success, each
     * receipt is validated after the game's callback, and only invalid ones are reported.
     */
    override fun requestConsumablePurchases(
        activity: Activity?,
        storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (purchases: List<PurchasableReceipt>?, exception: GamebaseException?) -> Unit,
    ) {
        Logger.d(TAG, "requestConsumablePurchases($storeCode)")

        getInitializeResult()
            ?.let {
                callback.invoke(null, it)
                return
            }

        try {
            IapDelegate.launchPurchaseAsync(
                activity,
                storeCode,
                purchasableConfiguration,
            ) { resultStoreCode, result, purchases ->
                if (result.isSuccess) {
                    Logger.d(TAG, "requestConsumablePurchases.onPurchasesResponse() is succeeded : $resultStoreCode, $purchases")
                    callback.invoke(purchases, null)

                    purchases?.forEach { purchase ->
                        if (!ReceiptValidator.isValidReceipt(purchase)) {
                            getReportDelegate()?.reportPurchaseInvalidReceipt(purchase)
                        }
                    }
                } else {
                    val exception = result.toGamebaseException(DOMAIN)

                    Logger.w(TAG, "requestConsumablePurchases.onPurchasesResponse() is failed : $exception")
                    callback.invoke(null, exception)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback.invoke(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * On success, the returned lists also rebuild itemSeqMap, which the itemSeq purchase reads. On
     * failure, the cache keeps its earlier contents.
     */
    override fun requestProductDetails(
        activity: Activity,
        storeCode: String,
        callback: (
            products: List<PurchasableItem>?,
            invalidProducts: List<PurchasableItem>?,
            exception: GamebaseException?
        ) -> Unit,
    ) {
        Logger.d(TAG, "requestProductDetails($storeCode)")

        getInitializeResult()
            ?.let {
                callback.invoke(null, null, it)
                return
            }

        try {
            IapDelegate.queryProducts(activity, storeCode) { resultStoreCode, result, products, invalidProducts ->
                if (result.isSuccess) {
                    Logger.d(
                        TAG,
                        "requestProductDetails.onProductDetailsResponse() is succeeded : $resultStoreCode, $products, $invalidProducts"
                    )

                    // Clearing first drops items that no longer come back. Invalid products are
                    // written after valid ones, so an itemSeq present in both ends up mapped to
                    // the invalid entry's id.
                    itemSeqMap.clear()
                    products?.forEach {
                        itemSeqMap[it.itemSeq] = it.marketItemId
                    }
                    invalidProducts?.forEach {
                        itemSeqMap[it.itemSeq] = it.marketItemId
                    }
                    callback.invoke(products, invalidProducts, null)
                } else {
                    val exception = result.toGamebaseException(DOMAIN)

                    Logger.w(TAG, "requestProductDetails.onProductDetailsResponse() is failed : $exception")
                    callback.invoke(null, null, exception)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback.invoke(null, null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * isIncludeExpiredSubscriptions is taken from the configuration and passed to
     * queryPurchasesWithFlag. The statuses come back unchanged.
     */
    override fun requestSubscriptionsStatus(
        activity: Activity,
        storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (statuses: List<PurchasableSubscriptionStatus>?, exception: GamebaseException?) -> Unit
    ) {
        val isIncludeExpiredSubscriptions = purchasableConfiguration.isIncludeExpiredSubscriptions
        Logger.d(TAG, "requestSubscriptionsStatus($storeCode, $isIncludeExpiredSubscriptions)")

        getInitializeResult()
            ?.let {
                callback.invoke(null, it)
                return
            }

        try {
            IapDelegate.queryPurchasesWithFlag(
                activity,
                storeCode,
                isIncludeExpiredSubscriptions,
            ) { resultStoreCode, result, statuses ->
                if (result.isSuccess) {
                    Logger.d(TAG, "requestSubscriptionsStatus.onSubscriptionsStatusResponse() is succeeded : $resultStoreCode, $statuses")

                    callback.invoke(statuses, null)
                } else {
                    val exception = result.toGamebaseException(DOMAIN)

                    Logger.w(TAG, "requestSubscriptionsStatus.onSubscriptionsStatusResponse() is failed : $exception")
                    callback.invoke(null, exception)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback.invoke(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * TAG labels log lines, and DOMAIN is the error domain on every error this adapter builds.
     * PURCHASE_UPDATED names the event that init's update listener sends to the game for store
     * results that belong to no running purchase.
     */
    private companion object {
        private const val TAG = "PurchaseIAPAdapter"
        private const val DOMAIN = "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter"
        const val PURCHASE_UPDATED = "purchaseUpdated"
    }
}
