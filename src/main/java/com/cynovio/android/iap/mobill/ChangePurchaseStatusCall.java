/*
 * Posts a ChangePurchaseStatusRequest's paymentId and status to the status path. No app id is
 * passed, so the body carries none.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * POST /v1/purchases/status on the billing server.
 */
class ChangePurchaseStatusCall extends ApiRequest {
    ChangePurchaseStatusCall(URL url, String appKey, ChangePurchaseStatusRequest request) throws MalformedURLException, JSONException {
        super(url, "/v1/purchases/status", appKey, null, request.toJson());
    }
}
