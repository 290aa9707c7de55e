package com.cynovio.android.iap;

import androidx.annotation.NonNull;

/**
 * The options of a purchases query of the IAP service ({@link q}): b() gives its builder, whose
 * b(allStores) sets whether the purchases of all stores are asked for and a() builds it.
 */
public final class m_2 {
    private final boolean allStores;

    private m_2(boolean allStores) {
        this.allStores = allStores;
    }

    @NonNull
    public static Builder b() {
        return new Builder();
    }

    public static final class Builder {
        private boolean allStores;

        private Builder() {
        }

        @NonNull
        public Builder b(boolean allStores) {
            this.allStores = allStores;
            return this;
        }

        @NonNull
        public m_2 a() {
            return new m_2(allStores);
        }
    }
}
