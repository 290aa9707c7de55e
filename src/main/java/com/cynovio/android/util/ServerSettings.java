package com.cynovio.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioSdk;

/**
 * A server address setting (README, "Settings"): a Java system property, else the app manifest's
 * meta-data of the same name; null when neither is given.
 */
public final class ServerSettings {
    private ServerSettings() {
    }

    public static @Nullable String get(String name) {
        String value = System.getProperty(name);
        if (value != null || !CynoVioSdk.isInitialized()) {
            return value;
        }
        Context context = CynoVioSdk.getApplicationContext();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
