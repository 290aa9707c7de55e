package com.cynovio.android.util;

import java.util.Locale;

/**
 * Facts of the default locale.
 */
public final class LocaleHelper {
    private LocaleHelper() {
    }

    /**
     * The default locale's country, e.g. "KR"; empty when the locale has none.
     */
    public static String getDefaultCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
