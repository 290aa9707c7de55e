package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.google.GoogleIapService;

/**
 * Makes the IAP service of a configured store. This library serves the Google Play store ("GG").
 */
public final class IapServices {
    private IapServices() {
    }

    @NonNull
    public static IapService newService(@NonNull IapServiceConfiguration configuration) {
        if (!"GG".equalsIgnoreCase(configuration.getStoreCode())) {
            throw new IllegalArgumentException("Unsupported store: " + configuration.getStoreCode());
        }
        return new GoogleIapService(configuration);
    }
}
