/*
 * Stand-in for the maker's push SDK message: its id, title, body and extra fields.
 */
package com.cynovio.android.push.message;

import androidx.annotation.Nullable;

import java.util.Map;

public final class CynoVioPushMessage {
    private final String id;
    private final @Nullable String title;
    private final @Nullable String body;
    private final Map<String, String> extras;

    public CynoVioPushMessage(String id, @Nullable String title, @Nullable String body, Map<String, String> extras) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.extras = extras;
    }

    public String getId() {
        return id;
    }

    public @Nullable String getTitle() {
        return title;
    }

    public @Nullable String getBody() {
        return body;
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
