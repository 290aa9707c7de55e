package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.StringUtils;

/**
 * The user the Google tasks work for.
 */
public final class GoogleUserInfo {
    @Nullable
    private final String userId;

    public GoogleUserInfo(@Nullable String userId) {
        this.userId = userId;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    /**
     * The key that a purchase's payload and the server's verification carry for the user: its id.
     */
    @NonNull
    public String getUserKey() {
        return StringUtils.nullToEmpty(userId);
    }
}
