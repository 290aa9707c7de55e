/*
 * Fixes a call's URL, method and body at construction, so every getter returns the same values
 * each time. Subclasses choose only the path and the body, and the body is the request JSON with
 * appId added.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A signed billing-server call that POSTs a JSON body (with the app id when the call carries one).
 */
abstract class ApiRequest extends MobillRequest {
    private final URL url;
    private final String body;

    ApiRequest(URL baseUrl, String path, String appKey, @Nullable String appId, JSONObject body)
            throws MalformedURLException, JSONException {
        super(appKey, null);
        // Trailing slashes are removed first, so a base ending in "api//" joined with "/v1/x"
        // gives "api/v1/x".
        this.url = new URL(baseUrl.toString().replaceAll("/+$", "") + path);
        // putOpt skips a null appId, so calls built without one send no appId key. The key is
        // written into the passed object itself.
        this.body = body.putOpt("appId", appId).toString();
    }

    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getBody() {
        return body;
    }

    public String toRequestJsonString(int indent) throws JSONException {
        return new JSONObject().put("url", url)
                .put("headers", new JSONObject(getHeaders()))
                .put("body", new JSONObject(body))
                .toString(indent);
    }
}
