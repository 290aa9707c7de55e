/*
 * Base for Mobill API calls: subclasses supply the URL, while this class fixes the method as GET
 * with no body, 10-second timeouts, and the header set. The request time is taken once in the
 * constructor, so every getHeaders call sends the same timestamp and a signature computed from it
 * by SignatureUtils.
 */
package com.cynovio.android.iap.mobill;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.cynovio.android.http.HttpRequest;

/**
 * Defines Mobill API request.
 */
abstract class MobillRequest implements HttpRequest {
    private final String appKey;
    private final Map<String, String> headers;
    private final long requestedTime;

    MobillRequest(String appKey, Map<String, String> headers) {
        this.appKey = appKey;
        this.headers = headers;
        // Captured once, so the timestamp header and the signature stay consistent across repeated
        // getHeaders calls.
        this.requestedTime = System.currentTimeMillis();
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public int getConnectTimeout() {
        // 10 * 1000 = 10000 milliseconds.
        return 10 * 1000; // default 10 sec.
    }

    @Override
    public int getReadTimeout() {
        return 10 * 1000; // default 10 sec.
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map on each call; caller headers go in first so the fixed app-key, timestamp and
        // signature headers replace any entries with the same names.
        final Map<String, String> requestHeaders = new HashMap<>();

        if (headers != null) {
            requestHeaders.putAll(headers);
        }

        requestHeaders.put("X-NHN-TCIAP-AppKey", appKey);
        requestHeaders.put("X-NHN-TCIAP-Requested", String.valueOf(requestedTime));
        String signature = getSignature();
        // getSignature returns null when the algorithm or key is rejected; the header is then left
        // out.
        if (signature != null) {
            requestHeaders.put("X-NHN-TCIAP-Signature", signature);
        }
        return requestHeaders;
    }

    @Override
    public String getBody() {
        return null;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns null if building the JSON fails.
     */
    public String toJsonString(int indent) {
        try {
            return new JSONObject().putOpt("url", getUrl())
                    .putOpt("headers", new JSONObject(getHeaders()))
                    .toString(indent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getSignature() {
        try {
            return SignatureUtils.sign(this, requestedTime);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "url: " + getUrl() + "\n" + "headers: " + getHeaders();
    }
}
