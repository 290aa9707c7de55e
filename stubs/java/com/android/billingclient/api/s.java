package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * Stand-in for Google Play Billing's product details, under the obfuscated name the IAP code uses:
 * f() is the product id, d() the price in micros.
 */
public final class s {
    @NonNull
    private final String productId;
    @NonNull
    private final String productType;
    private final long priceAmountMicros;
    @NonNull
    private final String priceCurrencyCode;

    public s(@NonNull String productId, @NonNull String productType, long priceAmountMicros,
             @NonNull String priceCurrencyCode) {
        this.productId = productId;
        this.productType = productType;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    @NonNull
    public String f() {
        return productId;
    }

    public long d() {
        return priceAmountMicros;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    public String getFormattedPrice() {
        return priceCurrencyCode + " " + priceAmountMicros / 1000000.0;
    }
}
