package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.result.GamebaseResult
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.request.MarketProductsRequest
import com.pridalio.android.gamebase.request.ProductListRequest
import com.pridalio.android.gamebase.request.ProductRequest
import kotlin.coroutines.suspendCoroutine

/**
 * The game's purchases: the purchase adapter (PurchaseIAPAdapter, loaded by its class name as its
 * @Keep implies), initialized from launching data's IAP settings, and the gateway's item lookups.
 */
class GamebaseToastIap {
    /** Null when the adapter is not in the build. */
    val purchasable: GamebaseToastPurchasable? = try {
        Class.forName(ADAPTER).getDeclaredConstructor().newInstance() as GamebaseToastPurchasable
    } catch (e: ReflectiveOperationException) {
        null
    }

    /**
     * Initializes the adapter for the store and zone the game initialized with; the store is set up
     * on the activity's UI thread, so without an activity it stays uninitialized.
     */
    fun onLaunchingInfoUpdate(activity: Activity?, info: LaunchingInfo) {
        val adapter = purchasable ?: return
        if (activity == null) {
            Logger.w(TAG, "No activity: the purchase adapter is not initialized.")
            return
        }
        val systemInfo = GamebaseSystemInfo.getInstance()
        adapter.init(
            GamebaseToastIapConfiguration(
                systemInfo.storeCode, info.iapStoreIds, activity, info.iapAppKey.orEmpty(), systemInfo.zoneType, info.isIapSandbox
            )
        )?.let { Logger.w(TAG, "The purchase adapter is not usable: $it") }
    }

    suspend fun requestItemList(webSocket: GamebaseWebSocket, requestItemType: RequestItemType): Pair<List<GamebaseProduct>?, GamebaseException?> =
        suspendCoroutine { continuation ->
            val request = ProductListRequest()
            webSocket.send(request, ProductListRequestCallback(requestItemType, continuation, request))
        }

    suspend fun requestProduct(webSocket: GamebaseWebSocket, gamebaseProductId: String): GamebaseResult<GamebaseException, GamebaseProduct?> =
        suspendCoroutine { continuation ->
            val request = ProductRequest(gamebaseProductId)
            webSocket.send(request, ProductRequestCallback(gamebaseProductId, continuation, request))
        }

    suspend fun requestProductsWithMarketItemId(webSocket: GamebaseWebSocket, marketItemId: String): GamebaseResult<GamebaseException, List<GamebaseProduct>?> =
        suspendCoroutine { continuation ->
            val request = MarketProductsRequest(marketItemId)
            webSocket.send(request, MarketProductsCallback(marketItemId, continuation, request))
        }

    enum class RequestItemType { ONLY_VALID, ALL }

    /** An item as the gateway sells it: its product id, its item number and id in the store. */
    class GamebaseProduct : ValueObject() {
        var gamebaseProductId: String? = null
        var itemSeq: Long = 0
        var marketItemId: String? = null
        var productName: String? = null
    }

    class GamebaseProductListResponse(val products: List<GamebaseProduct>?, val invalidProducts: List<GamebaseProduct>?) {
        companion object {
            /** Null when the answer can't be read. */
            fun parse(json: String): GamebaseProductListResponse? = parseOrNull(json)
        }
    }

    class GamebaseProductResponse(val product: GamebaseProduct?) {
        companion object {
            fun parse(json: String): GamebaseProductResponse? = parseOrNull(json)
        }
    }

    private companion object {
        const val TAG = "GamebaseToastIap"
        const val ADAPTER = "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter"

        inline fun <reified T> parseOrNull(json: String): T? = try {
            JsonUtil.fromJson(json, T::class.java)
        } catch (e: Exception) {
            null
        }
    }
}

/** The gateway neither answered nor failed. */
internal fun createUnknownError(): GamebaseException =
    GamebaseError.newErrorWithAppendMessage(GamebaseToastIap::class.java.name, 999, "Unknown error: no answer from the server.")
