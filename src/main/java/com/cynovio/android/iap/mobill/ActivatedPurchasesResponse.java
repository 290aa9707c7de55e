/*
 * An activated-purchases answer; its result array is read as purchases.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;

class ActivatedPurchasesResponse extends PurchasesResponse {
    ActivatedPurchasesResponse(String body) throws JSONException {
        super(body);
    }
}
