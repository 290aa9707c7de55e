/*
 * Builds the billing server's subscription-status request from the base URL, the fixed path, the
 * app key and the request's JSON body, with null where the verify calls pass an app id.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * POST /v1/subscriptions/status on the billing server.
 */
class SubscriptionStatusCall extends ApiRequest {
    SubscriptionStatusCall(URL url, String appKey, SubscriptionStatusRequest request) throws MalformedURLException, JSONException {
        super(url, "/v1/subscriptions/status", appKey, null, request.toJson());
    }
}
