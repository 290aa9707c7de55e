/*
 * Wraps the billing server's answer to a verify call and reads its single result object as a
 * Purchase.
 */
package com.cynovio.android.iap.mobill;

import com.cynovio.android.iap.Purchase;

import org.json.JSONException;

class VerifyPurchaseResponse extends ApiResponse {
    VerifyPurchaseResponse(String body) throws JSONException {
        super(body);
    }

    Purchase getData() throws JSONException {
        return new Purchase(getResult());
    }
}
