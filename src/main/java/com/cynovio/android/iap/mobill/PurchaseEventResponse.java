/*
 * The event-log answer, read only through its header; it gives no result data.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;

class PurchaseEventResponse extends ApiResponse {
    PurchaseEventResponse(String body) throws JSONException {
        super(body);
    }
}
