package com.cynovio.android.iap.google.transaction;

import androidx.annotation.NonNull;

/**
 * The transaction of a purchase the billing server reserved (its paymentSeq).
 */
public interface ReservedPurchaseTransaction extends PurchaseTransaction {
    @NonNull
    String getPaymentSeq();
}
