/*
 * Posts a PurchaseEventLog's fields to the events path with no app id, so the body holds only the
 * fields set on the builder.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * POST /v1/purchases/events on the billing server.
 */
class PurchaseEventCall extends ApiRequest {
    PurchaseEventCall(URL url, String appKey, PurchaseEventLog request) throws MalformedURLException, JSONException {
        super(url, "/v1/purchases/events", appKey, null, request.toJson());
    }
}
