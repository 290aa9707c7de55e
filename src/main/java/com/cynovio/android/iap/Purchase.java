/*
 * Parses a purchase that the billing server returns. paymentId, paymentSeq and productId are
 * required and throw JSONException when absent. Every other field takes the org.json default for a
 * missing key (an empty string, 0 or 0L), so only getExtra can return null. Entries of the
 * "placeholder" object are read back one at a time through getExtra.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the billing server has verified.
 */
public class Purchase {
    @NonNull
    private final String paymentId;
    @NonNull
    private final String originalPaymentId;
    @NonNull
    private final String paymentSeq;
    @NonNull
    private final String productId;
    @NonNull
    private final String productSeq;
    @NonNull
    private final String productType;
    @NonNull
    private final String userId;
    private final float price;
    @NonNull
    private final String priceCurrencyCode;
    @NonNull
    private final String purchaseToken;
    @NonNull
    private final String purchaseType;
    private final long purchaseTime;
    private final long expiryTime;
    @NonNull
    private final String developerPayload;
    @NonNull
    private final String storeCode;
    @NonNull
    private final JSONObject extras;

    public Purchase(@NonNull JSONObject json) throws JSONException {
        paymentId = json.getString("paymentId");
        // Empty when the server reports a purchase without an original payment id.
        originalPaymentId = json.optString("originalPaymentId");
        paymentSeq = json.getString("paymentSeq");
        productId = json.getString("productId");
        productSeq = json.optString("productSeq");
        productType = json.optString("productType");
        userId = json.optString("userId");
        // Read as a double with 0 as the fallback, then narrowed to float. A missing price
        // therefore reads 0.0, and very precise amounts lose digits.
        price = (float) json.optDouble("price", 0);
        priceCurrencyCode = json.optString("priceCurrencyCode");
        purchaseToken = json.optString("purchaseToken");
        purchaseType = json.optString("purchaseType");
        purchaseTime = json.optLong("purchaseTime");
        // A missing expiry reads as 0, the same value as a zero expiryTime sent by the server.
        expiryTime = json.optLong("expiryTime");
        developerPayload = json.optString("developerPayload");
        storeCode = json.optString("storeCode");
        // optJSONObject returns null when the key is missing or does not hold an object. An empty
        // object is used in that case, so getExtra can always call has on it.
        JSONObject placeholder = json.optJSONObject("placeholder");
        extras = placeholder != null ? placeholder : new JSONObject();
    }

    @NonNull
    public String getPaymentId() {
        return paymentId;
    }

    @NonNull
    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductSeq() {
        return productSeq;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public float getPrice() {
        return price;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    public String getPurchaseToken() {
        return purchaseToken;
    }

    @NonNull
    public String getPurchaseType() {
        return purchaseType;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    @NonNull
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * An entry the purchase was reserved with (ProductPurchaseInfo's extras); null when absent.
     */
    @Nullable
    public String getExtra(@NonNull String key) {
        // has separates a missing key, which returns null, from a present one. A present
        // non-string value comes back in string form through optString; for example, 5 reads as
        // "5".
        return extras.has(key) ? extras.optString(key) : null;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only the three ids that the constructor requires.
        return "Purchase(" + paymentId + ", " + paymentSeq + ", " + productId + ")";
    }
}
