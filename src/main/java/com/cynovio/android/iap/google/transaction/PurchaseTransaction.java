package com.cynovio.android.iap.google.transaction;

import androidx.annotation.NonNull;

/**
 * A store purchase's transaction: the id fixed when its flow was launched and the user's key.
 */
public interface PurchaseTransaction {
    @NonNull
    String getTransactionId();

    @NonNull
    String getUserKey();

    /**
     * The payload's JSON text.
     */
    @NonNull
    String toJsonString();
}
