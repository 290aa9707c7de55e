package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The result of one store purchase, with the verified purchase when it succeeded.
 */
public class PurchaseResult extends BillingResult {
    @Nullable
    private final Purchase purchase;

    public PurchaseResult(@NonNull BillingResult result, @Nullable Purchase purchase) {
        super(result.getCode(), result.getMessage(), result.getCause());
        this.purchase = purchase;
    }

    @Nullable
    public Purchase getPurchase() {
        return purchase;
    }
}
