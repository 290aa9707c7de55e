/*
 * Converts IAP library objects (billing results, products, purchase info, purchases and
 * subscriptions) into Gamebase errors and purchase models. The four model mappers build a fresh
 * model and copy fields across one by one. They share two helpers: parseItemSeq turns a product
 * sequence string into a Long item sequence, or -1 when it can't be parsed.
 * extractGamebaseProductId reads the Gamebase product id from a "gamebasePayload" JSON extra and
 * gives null when it is absent or malformed. Only the receipt and subscription mappers use that
 * extra.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import com.cynovio.android.iap.Product
import com.cynovio.android.iap.PurchaseInfo
import com.cynovio.android.iap.Purchase
import com.cynovio.android.iap.BillingResult
import com.cynovio.android.iap.Subscription
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import org.json.JSONObject

internal fun BillingResult.toGamebaseException(domain: String): GamebaseException {
    // Captured first because the local `code` declared next shadows the receiver's `code`
    // property, so the original result code must be read before that point.
    val resultCode: Int = code
    // Maps the IAP result code to a Gamebase error code.
    val code: Int = when (resultCode) {
        1 -> 4002
        106 -> 4007
        else -> 4201
    }
    // The mapped code is used twice: once for the outer error under the caller's domain, and once
    // for the wrapped "CynoVioIap" exception that keeps the library's message and cause.
    return GamebaseError.newError(
        domain,
        code,
        GamebaseException(
            "CynoVioIap",
            code,
            message,
            cause
        )
    )
}

/**
 * Copies only identity, type, name, description and active state; price, currency and localized
 * price or title are not set here, unlike toPurchasableItemDetails.
 */
internal fun Product.toPurchasableItem(): PurchasableItem {
    val product = this
    val item = PurchasableItem()
    item.marketItemId = product.productId
    item.itemSeq = parseItemSeq(product.productSeq)
    item.productType = product.productType
    item.itemName = product.productName
    item.localizedDescription = product.description
    item.isActive = product.isActive
    return item
}

internal fun PurchaseInfo.toPurchasableItemDetails(): PurchasableItem {
    val productDetails = this
    val item = PurchasableItem()
    item.itemSeq = parseItemSeq(productDetails.productSeq)
    item.price = productDetails.price
    item.currency = productDetails.priceCurrencyCode
    item.itemName = productDetails.productName
    item.marketItemId = productDetails.productId
    item.productType = productDetails.productType
    item.isActive = productDetails.isActive
    item.localizedPrice = productDetails.localizedPrice
    // localizedTitle and itemName both take the product name.
    item.localizedTitle = productDetails.productName
    item.localizedDescription = productDetails.description
    return item
}

internal fun Purchase.toPurchasableReceipt(): PurchasableReceipt {
    val purchase = this
    val r = PurchasableReceipt()
    r.itemSeq = parseItemSeq(purchase.productSeq)
    r.marketItemId = purchase.productId
    // The Gamebase product id is not a direct purchase field; it is parsed out of the
    // "gamebasePayload" extra and may be null.
    r.gamebaseProductId = extractGamebaseProductId(purchase.getExtra("gamebasePayload"))
    r.price = purchase.price
    r.currency = purchase.priceCurrencyCode
    r.paymentSeq = purchase.paymentSeq
    r.purchaseToken = purchase.purchaseToken
    r.productType = purchase.productType
    r.paymentId = purchase.paymentId
    r.originalPaymentId = purchase.originalPaymentId
    r.payload = purchase.developerPayload
    r.purchaseTime = purchase.purchaseTime
    r.expiryTime = purchase.expiryTime
    r.userId = purchase.userId
    r.purchaseType = purchase.purchaseType
    r.storeCode = purchase.storeCode
    return r
}

internal fun Subscription.toPurchasableSubscriptionStatus(): PurchasableSubscriptionStatus {
    val status = this
    val s = PurchasableSubscriptionStatus()
    s.storeCode = status.storeCode
    s.paymentId = status.paymentId
    s.originalPaymentId = status.originalPaymentId
    s.paymentSeq = status.paymentSeq
    s.marketItemId = status.productId
    s.itemSeq = parseItemSeq(status.productSeq)
    s.productType = status.productType
    s.userId = status.userId
    s.price = status.price
    s.currency = status.priceCurrencyCode
    s.purchaseToken = status.purchaseToken
    s.purchaseType = status.purchaseType
    s.purchaseTime = status.purchaseTime
    s.expiryTime = status.expiryTime
    s.payload = status.developerPayload
    s.statusCode = status.statusCode
    s.statusDescription = status.statusDescription
    s.gamebaseProductId = extractGamebaseProductId(status.getExtra("gamebasePayload"))
    return s
}

/**
 * Returns null for a null or empty payload. Text that is not valid JSON falls back to an empty
 * object, so has() is false and the result is null. Any exception from getString also ends in
 * null, so this never throws.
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
 * toLongOrNull yields null for non-numeric, empty or out-of-range text, which becomes -1. For
 * example, "42" gives 42 and "A1" gives -1.
 */
private fun parseItemSeq(value: String): Long {
    return value.toLongOrNull() ?: -1L
}
