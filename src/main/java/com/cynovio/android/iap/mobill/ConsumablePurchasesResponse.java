/*
 * A consumable-purchases answer; its result array is read as purchases.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;

class ConsumablePurchasesResponse extends PurchasesResponse {
    ConsumablePurchasesResponse(String body) throws JSONException {
        super(body);
    }
}
