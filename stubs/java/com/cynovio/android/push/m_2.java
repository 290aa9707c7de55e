/*
 * Stand-in for the maker's push SDK token information (obfuscated name `m_2`): the token, its
 * agreement, push type and language.
 */
package com.cynovio.android.push;

import androidx.annotation.Nullable;

public final class m_2 {
    private final String pushType;
    private final String token;
    private final b_2 agreement;
    private final @Nullable String languageCode;

    m_2(String pushType, String token, b_2 agreement, @Nullable String languageCode) {
        this.pushType = pushType;
        this.token = token;
        this.agreement = agreement;
        this.languageCode = languageCode;
    }

    public String a() {
        return token;
    }

    public b_2 b() {
        return agreement;
    }

    public String c() {
        return pushType;
    }

    public @Nullable String d() {
        return languageCode;
    }

    @Override
    public String toString() {
        return "{pushType=" + pushType + ", token=" + token + ", agreement=" + agreement + ", languageCode=" + languageCode + "}";
    }
}
