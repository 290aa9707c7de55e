package com.cynovio.android.http;

import androidx.annotation.Nullable;

import java.net.URL;
import java.util.Map;

/**
 * An HTTP request that {@link HttpClient} sends.
 */
public interface HttpRequest {
    URL getUrl();

    String getMethod();

    int getConnectTimeout();

    int getReadTimeout();

    Map<String, String> getHeaders();

    @Nullable
    String getBody();
}
