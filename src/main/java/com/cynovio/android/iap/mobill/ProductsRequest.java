/*
 * Holds only the client-cache flag, which the products call reads to fill its clientCache query
 * parameter; if never set, it stays false.
 */
package com.cynovio.android.iap.mobill;

/**
 * Asks for the app's registered products.
 */
public final class ProductsRequest {
    private final boolean clientCache;

    private ProductsRequest(boolean clientCache) {
        this.clientCache = clientCache;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Package-private, so only code in the mobill package reads the flag.
     */
    boolean isClientCache() {
        return clientCache;
    }

    public static class Builder {
        private boolean clientCache;

        private Builder() {
        }

        public Builder setClientCache(boolean clientCache) {
            this.clientCache = clientCache;
            return this;
        }

        public ProductsRequest build() {
            return new ProductsRequest(clientCache);
        }
    }
}
