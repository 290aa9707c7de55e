/*
 * Wraps a BillingResult in a checked exception whose message and cause are taken from that result,
 * so getMessage and getCause agree with getResult.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

/**
 * A failed IAP operation, carrying its {@link BillingResult}.
 */
public class IapException extends Exception {
    @NonNull
    private final BillingResult result;

    public IapException(@NonNull BillingResult result) {
        super(result.getMessage(), result.getCause());
        this.result = result;
    }

    @NonNull
    public BillingResult getResult() {
        return result;
    }
}
