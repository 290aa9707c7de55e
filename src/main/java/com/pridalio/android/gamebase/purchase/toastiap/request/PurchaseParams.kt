package com.pridalio.android.gamebase.purchase.toastiap.request

import com.pridalio.android.gamebase.base.RequestValidator

/**
 * Class that represents the params to purchase an item.
 */
internal class PurchaseParams private constructor(
    val productId: String,
    val gamebasePayload: String?,
    val developerPayload: String?
) {
    /**
     * Class that represents the builder to make params to purchase an item.
     */
    data class Builder(
        private var productId: String = "",
        private var gamebasePayload: String? = null,
        private var developerPayload: String? = null
    ) {
        /**
         * Sets the purchase product id.
         *
         * @param productId the purchase product id.
         * @return this Builder.
         */
        fun setProductId(productId: String): Builder {
            // Setters change this Builder and return it, so calls chain; instances already built
            // keep the values they had at build().
            this.productId = productId
            return this
        }

        /**
         * Sets the gamebase payload.
         *
         * @param gamebasePayload the gamebase payload.
         * @return this Builder.
         */
        fun setGamebasePayload(gamebasePayload: String?): Builder {
            this.gamebasePayload = gamebasePayload
            return this
        }

        /**
         * Sets the developer payload.
         *
         * @param developerPayload the developer payload.
         * @return this Builder.
         */
        fun setDeveloperPayload(developerPayload: String?): Builder {
            this.developerPayload = developerPayload
            return this
        }

        /**
         * Returns PurchaseParams instance with this Builder's values.
         *
         * @return PurchaseParams instance.
         */
        fun build(): PurchaseParams {
            return PurchaseParams(productId, gamebasePayload, developerPayload)
        }
    }

    /**
     * Runs on every construction, so each build() call passes productId to the validator; a
     * Builder without setProductId passes its default value.
     */
    init {
        RequestValidator.validate(productId, "productId")
    }
}
