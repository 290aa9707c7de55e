/*
 * Posts the fields of a QueryActivatedPurchasesRequest, with the app id added, as the JSON body to
 * the activated-purchases path on the given base URL.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * POST /v1/purchases/activated on the billing server.
 */
class ActivatedPurchasesCall extends ApiRequest {
    ActivatedPurchasesCall(URL url, String appKey, String appId, QueryActivatedPurchasesRequest request) throws MalformedURLException, JSONException {
        super(url, "/v1/purchases/activated", appKey, appId, request.toJson());
    }
}
