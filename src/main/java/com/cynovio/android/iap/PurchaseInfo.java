/*
 * Extends a server product with the store's price data: the raw micros amount, the currency code
 * and the localized price text. getPrice derives a float from the micros through
 * ProductHelper.toPrice.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.util.ProductHelper;

/**
 * A product with the store's price for it.
 */
public class PurchaseInfo extends Product {
    private final long priceAmountMicros;
    @NonNull
    private final String priceCurrencyCode;
    @NonNull
    private final String localizedPrice;

    public PurchaseInfo(@NonNull Product product, long priceAmountMicros,
                        @NonNull String priceCurrencyCode, @NonNull String localizedPrice) {
        // Copies every product field through Product's protected copy constructor, so no JSON is
        // parsed again.
        super(product);
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.localizedPrice = localizedPrice;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public float getPrice() {
        return ProductHelper.toPrice(priceAmountMicros);
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    public String getLocalizedPrice() {
        return localizedPrice;
    }
}
