/*
 * Static helpers shared by the Google tasks. They take a store purchase's first product id, build
 * a PurchaseInfo from a product and its store details, and turn a purchase transaction into
 * payload text and back. Encoding and parsing use the same Base64 flag and UTF-8, so text written
 * at launch reads back unchanged.
 */
package com.cynovio.android.iap.google.payload;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.android.billingclient.api.n;
import com.android.billingclient.api.s;
import com.cynovio.android.iap.BillingResult;
import com.cynovio.android.iap.IapErrors;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.Product;
import com.cynovio.android.iap.PurchaseInfo;
import com.cynovio.android.iap.google.transaction.PurchaseTransaction;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * Store purchase helpers: product ids, prices, and the payload text (Base64 of the payload's JSON)
 * a purchase is launched with and comes back with.
 */
public final class PurchaseUtils {
    private PurchaseUtils() {
    }

    @NonNull
    public static List<String> toProductIdList(@NonNull String productId) {
        return Collections.singletonList(productId);
    }

    /**
     * Only the first product id is used. A purchase with an empty list throws an IapException with
     * PRODUCT_NOT_REGISTERED_CODE, and its message carries the purchase's d() value.
     */
    @NonNull
    public static String requireProductId(@NonNull n purchase) throws IapException {
        List<String> productIds = purchase.getProducts();
        if (productIds.isEmpty()) {
            throw new IapException(new BillingResult(IapErrors.PRODUCT_NOT_REGISTERED_CODE,
                    "The store purchase has no product id: " + purchase.d()));
        }
        return productIds.get(0);
    }

    /**
     * Returns exactly what requireProductId returns, including its exception on an empty list.
     */
    @NonNull
    public static String getProductId(@NonNull n purchase) throws IapException {
        return requireProductId(purchase);
    }

    @NonNull
    public static PurchaseInfo toPurchaseInfo(@NonNull Product product, @NonNull s details) {
        return new PurchaseInfo(product, details.d(), details.getPriceCurrencyCode(), details.getFormattedPrice());
    }

    @NonNull
    public static String encodePayload(@NonNull PurchaseTransaction transaction) {
        // NO_WRAP keeps the text on one line with no line breaks.
        return Base64.encodeToString(transaction.toJsonString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * A payload with a paymentSeq is a reserved one, any other an unreserved one.
     */
    @NonNull
    public static PurchasePayload parsePayload(@NonNull String payload) throws JSONException {
        // Decodes only to look for the paymentSeq key; the chosen subclass is built from the
        // original encoded text, not from this object. For example, JSON with transactionId,
        // userKey and paymentSeq becomes a ReservedPurchasePayload, and JSON with only the first
        // two becomes an UnreservedPurchasePayload.
        JSONObject object = new JSONObject(new String(Base64.decode(payload, Base64.NO_WRAP), StandardCharsets.UTF_8));
        return object.has("paymentSeq") ? new ReservedPurchasePayload(payload) : new UnreservedPurchasePayload(payload);
    }

    /**
     * The transaction the store purchase was launched with, read from its payload.
     */
    @NonNull
    public static PurchaseTransaction getTransaction(@NonNull n purchase) throws IapException {
        try {
            return parsePayload(purchase.getDeveloperPayload());
        } catch (JSONException e) {
            // A payload that fails to parse as JSON becomes an IapException through IapErrors, so
            // callers see the IAP exception type.
            throw IapErrors.fromJsonException(e);
        }
    }
}
