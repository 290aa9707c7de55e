package com.cynovio.android.iap;

import androidx.annotation.NonNull;

/**
 * A store client of the IAP library.
 */
public interface IapClient {
    interface BillingListener {
        void onSetupFinished(@NonNull BillingResult result);
    }

    /**
     * Connects to the store; the listener gets the outcome once.
     */
    void startSetup(@NonNull BillingListener listener);
}
