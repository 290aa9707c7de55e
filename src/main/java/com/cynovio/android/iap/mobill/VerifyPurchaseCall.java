/*
 * Builds the billing server's request for verifying a reserved purchase from the base URL, the
 * fixed v1 path, the app key, the app id and the JSON body.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * POST /v1/purchases/verify on the billing server.
 */
class VerifyPurchaseCall extends ApiRequest {
    VerifyPurchaseCall(URL url, String appKey, String appId, VerifyPurchaseRequest request) throws MalformedURLException, JSONException {
        super(url, "/v1/purchases/verify", appKey, appId, request.toJson());
    }
}
