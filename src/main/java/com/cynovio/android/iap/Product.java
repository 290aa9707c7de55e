/*
 * Parses a billing-server product from JSON. productId and productType are required and throw
 * JSONException when absent; the other fields fall back to empty strings or false. The protected
 * copy constructor lets PurchaseInfo reuse an already parsed product when it adds the store's
 * price.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.util.ProductHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the billing server registers it, without store data.
 */
public class Product {
    @NonNull
    private final String productId;
    @NonNull
    private final String productSeq;
    @NonNull
    private final String productName;
    @NonNull
    private final String productType;
    @NonNull
    private final String description;
    private final boolean active;

    public Product(@NonNull JSONObject json) throws JSONException {
        productId = json.getString("productId");
        // optString yields "" for a missing key, which keeps these fields non-null.
        productSeq = json.optString("productSeq");
        productName = json.optString("productName");
        productType = json.getString("productType");
        description = json.optString("description");
        // A product without "active" counts as inactive, and GoogleIapClient leaves inactive
        // products out of its cached product ids.
        active = json.optBoolean("active");
    }

    protected Product(@NonNull Product product) {
        productId = product.productId;
        productSeq = product.productSeq;
        productName = product.productName;
        productType = product.productType;
        description = product.description;
        active = product.active;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductSeq() {
        return productSeq;
    }

    @NonNull
    public String getProductName() {
        return productName;
    }

    /**
     * "CONSUMABLE", "AUTO_RENEWABLE" or "CONSUMABLE_AUTO_RENEWABLE" for the types this library sells.
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    public String getDescription() {
        return description;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * True when any one of ProductHelper's consumable, auto-renewable or consumable-auto-renewable
     * checks accepts this product.
     */
    public boolean isSupportedType() {
        return ProductHelper.isConsumable(this) || ProductHelper.isAutoRenewable(this)
                || ProductHelper.isConsumableAutoRenewable(this);
    }

    @NonNull
    @Override
    public String toString() {
        return "Product(" + productId + ", " + productType + ")";
    }
}
