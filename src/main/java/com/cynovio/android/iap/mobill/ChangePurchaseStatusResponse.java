/*
 * The status-change answer, read only through its header; it gives no result data.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;

class ChangePurchaseStatusResponse extends ApiResponse {
    ChangePurchaseStatusResponse(String body) throws JSONException {
        super(body);
    }
}
