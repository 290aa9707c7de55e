/*
 * Gives the client's own failures codes from 901 to 904, kept apart from the result codes the
 * server sends. The two fixed cases are shared exception instances made once. Network and
 * unexpected failures get a new exception on each call, and it carries the cause.
 */
package com.cynovio.android.iap.mobill;

/**
 * The billing-server client's own failures (the server's come with the server's codes).
 */
public final class MobillErrors {
    public static final int NETWORK_ERROR = 901;
    public static final int UNEXPECTED_ERROR = 902;

    public static final MobillException PRODUCTS_FAILED =
            new MobillException(903, "The server could not give the product list.");
    public static final MobillException COUNTRY_MISMATCH =
            new MobillException(904, "The server's country differs from this device's.");

    private MobillErrors() {
    }

    public static MobillException networkException(String message, Throwable cause) {
        return new MobillException(NETWORK_ERROR, message, cause);
    }

    public static MobillException fromException(String message, Throwable cause) {
        return new MobillException(UNEXPECTED_ERROR, message, cause);
    }
}
