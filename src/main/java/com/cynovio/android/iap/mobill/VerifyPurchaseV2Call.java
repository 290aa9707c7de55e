/*
 * Builds the billing server's request for verifying an unreserved purchase, using the v2 path and
 * the same arguments as the v1 call.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * POST /v2/purchases/verify on the billing server.
 */
class VerifyPurchaseV2Call extends ApiRequest {
    VerifyPurchaseV2Call(URL url, String appKey, String appId, VerifyPurchaseV2Request request) throws MalformedURLException, JSONException {
        super(url, "/v2/purchases/verify", appKey, appId, request.toJson());
    }
}
