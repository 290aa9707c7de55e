package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The callbacks of the IAP library; the IAP service ({@link IapService}) calls them on the main thread.
 */
public final class IapCallbacks {
    private IapCallbacks() {
    }

    public interface BillingSetupCallback {
        void onBillingSetupFinished(@NonNull BillingResult result);
    }

    /**
     * The value is null when the result is a failure.
     */
    public interface ResultCallback<T> {
        void onResult(@NonNull BillingResult result, @Nullable T value);
    }
}
