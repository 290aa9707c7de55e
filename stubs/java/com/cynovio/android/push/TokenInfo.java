/*
 * Stand-in for the maker's push SDK token information: the token, its
 * agreement, push type and language.
 */
package com.cynovio.android.push;

import androidx.annotation.Nullable;

public final class TokenInfo {
    private final String pushType;
    private final String token;
    private final PushAgreement agreement;
    private final @Nullable String languageCode;

    TokenInfo(String pushType, String token, PushAgreement agreement, @Nullable String languageCode) {
        this.pushType = pushType;
        this.token = token;
        this.agreement = agreement;
        this.languageCode = languageCode;
    }

    public String getToken() {
        return token;
    }

    public PushAgreement getAgreement() {
        return agreement;
    }

    public String getPushType() {
        return pushType;
    }

    public @Nullable String getLanguageCode() {
        return languageCode;
    }

    @Override
    public String toString() {
        return "{pushType=" + pushType + ", token=" + token + ", agreement=" + agreement + ", languageCode=" + languageCode + "}";
    }
}
