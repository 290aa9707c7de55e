package com.cynovio.android.usage;

import android.content.Context;

import com.cynovio.android.AndroidLogger;

/**
 * Stand-in for the maker's usage reporting, which pings the maker's servers once a feature is set
 * up: here it only writes the feature to the internal log.
 */
public final class UsageReporter {
    private UsageReporter() {
    }

    public static void report(Context context, String feature) {
        AndroidLogger.log("UsageReporter", "Feature in use: " + feature + " (" + context.getPackageName() + ")");
    }
}
