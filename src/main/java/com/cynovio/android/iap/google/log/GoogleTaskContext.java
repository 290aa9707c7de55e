/*
 * Collects log fields about what a task is handling (product, store purchase, reservation, price,
 * payment) into an ordered map through a fluent Builder. GoogleIapLogger appends these fields to a
 * record.
 */
package com.cynovio.android.iap.google.log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.n;
import com.cynovio.android.iap.Product;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.PurchaseInfo;
import com.cynovio.android.iap.PurchaseReservation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a task was working on when it logged: fields added to the log record.
 */
public final class GoogleTaskContext {
    @NonNull
    private final Map<String, Object> fields;

    private GoogleTaskContext(@NonNull Map<String, Object> fields) {
        this.fields = fields;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public Map<String, Object> getFields() {
        return fields;
    }

    public static final class Builder {
        /**
         * All setters write into this one map. A later setter replaces an earlier value for the
         * same key but keeps that key's first position; for example, setReservation followed by
         * setPurchase leaves productId and paymentSeq holding the purchase's values.
         */
        private final Map<String, Object> fields = new LinkedHashMap<>();

        private Builder() {
        }

        @NonNull
        public Builder setProduct(@NonNull Product product) {
            return setProductId(product.getProductId()).put("productType", product.getProductType());
        }

        @NonNull
        public Builder setStorePurchase(@NonNull n purchase) {
            // The product list is stored as its toString text rather than as a list.
            return put("storeOrderId", purchase.d()).put("storeProductIds", purchase.getProducts().toString());
        }

        @NonNull
        public Builder setProductId(@NonNull String productId) {
            return put("productId", productId);
        }

        @NonNull
        public Builder setReservation(@NonNull PurchaseReservation reservation) {
            return setProductId(reservation.getProductId()).put("paymentSeq", reservation.getPaymentSeq());
        }

        @NonNull
        public Builder setPurchaseInfo(@NonNull PurchaseInfo purchaseInfo) {
            // The PurchaseInfo is passed to setProduct, so productId and productType are added
            // before the price fields.
            return setProduct(purchaseInfo).put("price", purchaseInfo.getPrice())
                    .put("priceCurrencyCode", purchaseInfo.getPriceCurrencyCode());
        }

        @NonNull
        public Builder setPurchase(@NonNull Purchase purchase) {
            return setProductId(purchase.getProductId()).put("paymentId", purchase.getPaymentId())
                    .put("paymentSeq", purchase.getPaymentSeq());
        }

        @NonNull
        public GoogleTaskContext build() {
            // Copies the map, so calling more setters after build does not change contexts already
            // built.
            return new GoogleTaskContext(new LinkedHashMap<>(fields));
        }

        private Builder put(String key, Object value) {
            fields.put(key, value);
            return this;
        }
    }
}
