/*
 * Stand-in for the maker's push SDK configuration (obfuscated name `c_2`): the push app key, the
 * service zone and the language of the messages.
 */
package com.cynovio.android.push;

import android.content.Context;

import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;

public final class c_2 {
    final String appKey;
    final ServiceZone zone;
    final @Nullable String languageCode;

    private c_2(String appKey, ServiceZone zone, @Nullable String languageCode) {
        this.appKey = appKey;
        this.zone = zone;
        this.languageCode = languageCode;
    }

    public static a f(Context context, String appKey) {
        return new a(appKey);
    }

    @Override
    public String toString() {
        return "{appKey=" + appKey + ", zone=" + zone + ", languageCode=" + languageCode + "}";
    }

    public static final class a {
        private final String appKey;
        private ServiceZone zone = ServiceZone.DEFAULT;
        private @Nullable String languageCode;

        a(String appKey) {
            this.appKey = appKey;
        }

        public a i(ServiceZone zone) {
            this.zone = zone;
            return this;
        }

        public a h(@Nullable String languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        public c_2 a() {
            return new c_2(appKey, zone, languageCode);
        }
    }
}
