package com.cynovio.android.iap.google.transaction;

import androidx.annotation.NonNull;

/**
 * The transaction of a purchase made without a reservation, with the store's price.
 */
public interface UnreservedPurchaseTransaction extends PurchaseTransaction {
    long getPriceAmountMicros();

    @NonNull
    String getPriceCurrencyCode();
}
