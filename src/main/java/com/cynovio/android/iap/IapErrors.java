/*
 * Defines codes 201 to 205 and the IapException values for the library's own failures. The two
 * fixed failures are shared instances, while the others are built on each call with the offending
 * value in the message.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;

/**
 * The IAP library's own failures.
 */
public final class IapErrors {
    public static final int USER_ID_NOT_SET_CODE = 201;
    public static final int INVALID_PRICE_CODE = 202;
    public static final int UNSUPPORTED_PRODUCT_TYPE_CODE = 203;
    public static final int PRODUCT_NOT_REGISTERED_CODE = 204;
    public static final int JSON_ERROR_CODE = 205;

    /**
     * One exception object is reused for every throw, so its stack trace is the one filled in when
     * this class was initialized.
     */
    public static final IapException USER_ID_NOT_SET =
            new IapException(new BillingResult(USER_ID_NOT_SET_CODE, "User id is not set."));
    public static final IapException INVALID_PRICE =
            new IapException(new BillingResult(INVALID_PRICE_CODE, "The product's price is not valid."));

    private IapErrors() {
    }

    @NonNull
    public static IapException unsupportedProductType(@Nullable String productType) {
        return new IapException(new BillingResult(UNSUPPORTED_PRODUCT_TYPE_CODE,
                "Unsupported product type: " + productType));
    }

    @NonNull
    public static IapException productNotRegistered(@Nullable String productId) {
        return new IapException(new BillingResult(PRODUCT_NOT_REGISTERED_CODE,
                "Product is not registered: " + productId));
    }

    @NonNull
    public static IapException fromJsonException(@NonNull JSONException e) {
        // A JSONException without a message yields the text "null"; the JSONException itself is
        // kept as the cause.
        return new IapException(new BillingResult(JSON_ERROR_CODE, String.valueOf(e.getMessage()), e));
    }
}
