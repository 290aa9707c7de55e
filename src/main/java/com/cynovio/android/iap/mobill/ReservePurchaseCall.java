/*
 * Posts a ReservePurchaseRequest's fields with the app id added, so the body names the app
 * alongside the fields set on the builder.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * POST /v1/purchases/reserve on the billing server.
 */
class ReservePurchaseCall extends ApiRequest {
    ReservePurchaseCall(URL url, String appKey, String appId, ReservePurchaseRequest request) throws MalformedURLException, JSONException {
        super(url, "/v1/purchases/reserve", appKey, appId, request.toJson());
    }
}
