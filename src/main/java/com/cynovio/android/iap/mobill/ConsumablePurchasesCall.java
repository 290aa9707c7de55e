/*
 * Posts the fields of a QueryConsumablePurchasesRequest, with the app id added, as the JSON body
 * to the consumable-purchases path on the given base URL.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * POST /v1/purchases/consumable on the billing server.
 */
class ConsumablePurchasesCall extends ApiRequest {
    ConsumablePurchasesCall(URL url, String appKey, String appId, QueryConsumablePurchasesRequest request) throws MalformedURLException, JSONException {
        super(url, "/v1/purchases/consumable", appKey, appId, request.toJson());
    }
}
