/*
 * Base of the JSON payload a purchase carries. It holds the transaction id and the user key, and
 * it reads them from or writes them to a JSONObject that subclasses extend through toJson.
 */
package com.cynovio.android.iap.google.payload;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.google.transaction.PurchaseTransaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payload a store purchase carries from its launch back to the task that processes it: the
 * transaction id fixed at launch and the user's key.
 */
public abstract class PurchasePayload implements PurchaseTransaction {
    @NonNull
    private final String transactionId;
    @NonNull
    private final String userKey;

    /**
     * Throws JSONException when either key is absent, so a payload lacking both fields cannot be
     * read.
     */
    PurchasePayload(@NonNull JSONObject object) throws JSONException {
        transactionId = object.getString("transactionId");
        userKey = object.getString("userKey");
    }

    PurchasePayload(@NonNull String transactionId, @NonNull String userKey) {
        this.transactionId = transactionId;
        this.userKey = userKey;
    }

    /**
     * Subclasses override this to add their own keys to the returned object.
     */
    @NonNull
    protected JSONObject toJson() throws JSONException {
        return new JSONObject().put("transactionId", transactionId).put("userKey", userKey);
    }

    @NonNull
    @Override
    public String toJsonString() {
        // Rethrown as IllegalStateException because the interface method declares no checked
        // exception.
        try {
            return toJson().toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    @Override
    public String getTransactionId() {
        return transactionId;
    }

    @NonNull
    @Override
    public String getUserKey() {
        return userKey;
    }
}
