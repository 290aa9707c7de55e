/*
 * A reservation answer; getData turns its result object into a PurchaseReservation and throws
 * JSONException when that object is missing.
 */
package com.cynovio.android.iap.mobill;

import com.cynovio.android.iap.PurchaseReservation;

import org.json.JSONException;

class ReservePurchaseResponse extends ApiResponse {
    ReservePurchaseResponse(String body) throws JSONException {
        super(body);
    }

    PurchaseReservation getData() throws JSONException {
        return new PurchaseReservation(getResult());
    }
}
