package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket.GamebaseRequest

/**
 * The gateway's item lookups for the game's app and store (GamebaseToastIap). Each answer holds the
 * items beside its header: "products" (and "invalidProducts", those no longer sold), or "product".
 */
open class ItemRequest(apiId: String, val description: String) : GamebaseRequest(
    "purchase", apiId, GamebaseSystemInfo.getInstance().serverApiVersion, GamebaseSystemInfo.getInstance().appId
) {
    init {
        putParameter("storeCode", GamebaseSystemInfo.getInstance().storeCode)
    }
}

/** The app's items for its store. */
class ProductListRequest : ItemRequest("getItemList", "Get the item list")

/** The item of a gamebase product id. */
class ProductRequest(gamebaseProductId: String) : ItemRequest("getItem", "Get the item of $gamebaseProductId") {
    init {
        putParameter("gamebaseProductId", gamebaseProductId)
    }
}

/** The items sold under a store's item id. */
class MarketProductsRequest(marketItemId: String) : ItemRequest("getItemsWithMarketItemId", "Get the items of $marketItemId") {
    init {
        putParameter("marketItemId", marketItemId)
    }
}
