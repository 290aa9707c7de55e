/*
 * Reads an array result into Purchase objects, keeping the order of the array.
 */
package com.cynovio.android.iap.mobill;

import com.cynovio.android.iap.Purchase;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer whose result is a list of purchases.
 */
abstract class PurchasesResponse extends ApiResponse {
    PurchasesResponse(String body) throws JSONException {
        super(body);
    }

    List<Purchase> getData() throws JSONException {
        // A result that is absent or not an array throws JSONException here, as does any element
        // that is not an object. An empty array gives an empty list.
        JSONArray array = getResultArray();
        List<Purchase> purchases = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            purchases.add(new Purchase(array.getJSONObject(i)));
        }
        return purchases;
    }
}
