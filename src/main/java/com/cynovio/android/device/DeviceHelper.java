package com.cynovio.android.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Facts of the device.
 */
public final class DeviceHelper {
    private DeviceHelper() {
    }

    /**
     * The country of the SIM, else of the network, in upper case; null when neither is known.
     */
    @Nullable
    public static String getCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return null;
        }
        String country = telephony.getSimCountryIso();
        if (country == null || country.isEmpty()) {
            country = telephony.getNetworkCountryIso();
        }
        return country == null || country.isEmpty() ? null : country.toUpperCase(Locale.ROOT);
    }
}
