package com.pridalio.android.gamebase.purchase.toastiap.module

import com.cynovio.android.iap.f_2
import com.cynovio.android.iap.g_2
import com.cynovio.android.iap.i_2
import com.cynovio.android.iap.o
import com.cynovio.android.iap.r
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import org.json.JSONObject

/**
 * Any other result code, including 0, becomes 4201; e.g. 106 maps to 4007 and 500 to 4201. The raw
 * code, message and cause stay in the wrapped exception.
 */
internal fun o.toGamebaseException(domain: String): GamebaseException {
    val resultCode: Int = b()
    // Maps the IAP result code to a Gamebase error code.
    val code: Int = when (resultCode) {
        1 -> 4002
        106 -> 4007
        else -> 4201
    }
    return GamebaseError.newError(
        domain,
        code,
        GamebaseException(
            "CynoVioIap",
            b(),
            c(),
            a()
        )
    )
}

/**
 * Unlike toPurchasableItemDetails, this sets no price, currency, localized price or localized
 * title.
 */
internal fun toPurchasableItem(product: f_2): PurchasableItem {
    val item = PurchasableItem()
    item.marketItemId = product.c()
    item.itemSeq = parseItemSeq(product.d())
    item.productType = product.f()
    item.itemName = product.e()
    item.localizedDescription = product.b()
    item.isActive = product.g()
    return item
}

internal fun toPurchasableItemDetails(productDetails: g_2): PurchasableItem {
    val item = PurchasableItem()
    item.itemSeq = parseItemSeq(productDetails.d())
    item.price = productDetails.k()
    item.currency = productDetails.m()
    item.itemName = productDetails.e()
    item.marketItemId = productDetails.c()
    item.productType = productDetails.f()
    item.isActive = productDetails.g()
    item.localizedPrice = productDetails.j()
    // localizedTitle and itemName both take e().
    item.localizedTitle = productDetails.e()
    item.localizedDescription = productDetails.b()
    return item
}

internal fun toPurchasableReceipt(purchase: i_2): PurchasableReceipt {
    val r = PurchasableReceipt()
    r.itemSeq = parseItemSeq(purchase.k())
    r.marketItemId = purchase.j()
    // Read from the "gamebasePayload" entry; extractGamebaseProductId gives null when it is
    // missing or has no product id.
    r.gamebaseProductId = extractGamebaseProductId(purchase.d("gamebasePayload"))
    r.price = purchase.h()
    r.currency = purchase.i()
    r.paymentSeq = purchase.g()
    r.purchaseToken = purchase.a()
    r.productType = purchase.l()
    r.paymentId = purchase.f()
    r.originalPaymentId = purchase.e()
    r.payload = purchase.b()
    r.purchaseTime = purchase.m()
    r.expiryTime = purchase.c()
    r.userId = purchase.p()
    r.purchaseType = purchase.n()
    r.storeCode = purchase.o()
    return r
}

internal fun toPurchasableSubscriptionStatus(status: r): PurchasableSubscriptionStatus {
    val s = PurchasableSubscriptionStatus()
    s.storeCode = status.q()
    s.paymentId = status.f()
    s.originalPaymentId = status.e()
    s.paymentSeq = status.g()
    s.marketItemId = status.j()
    s.itemSeq = parseItemSeq(status.k())
    s.productType = status.l()
    s.userId = status.r()
    s.price = status.h()
    s.currency = status.i()
    s.purchaseToken = status.a()
    s.purchaseType = status.n()
    s.purchaseTime = status.m()
    s.expiryTime = status.c()
    s.payload = status.b()
    s.statusCode = status.o()
    s.statusDescription = status.p()
    s.gamebaseProductId = extractGamebaseProductId(status.d("gamebasePayload"))
    return s
}

/**
 * Returns null for a null, empty or unparsable payload, a missing key, or a failing getString;
 * e.g. {"gamebaseProductId":"p1"} gives "p1", "abc" gives null.
 */
private fun extractGamebaseProductId(gamebasePayload: String?): String? {
    if (gamebasePayload == null || gamebasePayload.isEmpty()) {
        return null
    }
    val payloadJson: JSONObject = try {
        JSONObject(gamebasePayload)
    } catch (e: Exception) {
        JSONObject()
    }
    if (payloadJson.has("gamebaseProductId")) {
        try {
            return payloadJson.getString("gamebaseProductId")
        } catch (ignore: Exception) {
        }
    }
    return null
}

/**
 * Non-numeric or out-of-range text gives -1; e.g. "12" gives 12, while "x1" and
 * "9223372036854775808" give -1.
 */
private fun parseItemSeq(value: String): Long {
    return value.toLongOrNull() ?: -1L
}
