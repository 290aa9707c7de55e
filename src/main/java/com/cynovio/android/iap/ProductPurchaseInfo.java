/*
 * Collects what a purchase request needs: the product id, a developer payload and string extras.
 * The Builder accumulates the values and build() takes a snapshot of them. The payload and each
 * extra value pass through StringUtils.nullToEmpty, and the extras map is copied, so setExtra
 * calls made after build() do not change an info that is already built.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * What the game asks to buy: the product, its developer payload and extras the purchase keeps.
 */
public class ProductPurchaseInfo {
    @NonNull
    private final String productId;
    @NonNull
    private final String developerPayload;
    @NonNull
    private final Map<String, String> extras;

    private ProductPurchaseInfo(Builder builder) {
        productId = builder.productId;
        // An unset payload becomes whatever nullToEmpty returns for null, so callers may leave it
        // out.
        developerPayload = StringUtils.nullToEmpty(builder.developerPayload);
        extras = new HashMap<>(builder.extras);
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * No purchase type is chosen by the game, so it is empty.
     */
    @NonNull
    public String getPurchaseType() {
        return "";
    }

    @NonNull
    public Map<String, String> getExtras() {
        return extras;
    }

    public static class Builder {
        private String productId;
        private String developerPayload;
        private final Map<String, String> extras = new HashMap<>();

        private Builder() {
        }

        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        @NonNull
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        @NonNull
        public Builder setExtra(@NonNull String key, @Nullable String value) {
            // A repeated key replaces the earlier value, as HashMap.put does.
            extras.put(key, StringUtils.nullToEmpty(value));
            return this;
        }

        @NonNull
        public ProductPurchaseInfo build() {
            // The same builder can build again, and each info gets its own copy of the extras
            // present at that moment.
            return new ProductPurchaseInfo(this);
        }
    }
}
