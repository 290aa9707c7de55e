/*
 * Wraps the billing server's answer to a subscription-status call and turns its result array into
 * Subscription objects.
 */
package com.cynovio.android.iap.mobill;

import com.cynovio.android.iap.Subscription;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

class SubscriptionStatusResponse extends ApiResponse {
    SubscriptionStatusResponse(String body) throws JSONException {
        super(body);
    }

    /**
     * Makes one Subscription from each element of the result array, in the same order; an empty
     * array gives an empty list, and an element that is not an object throws JSONException.
     */
    List<Subscription> getData() throws JSONException {
        JSONArray array = getResultArray();
        List<Subscription> subscriptions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            subscriptions.add(new Subscription(array.getJSONObject(i)));
        }
        return subscriptions;
    }
}
