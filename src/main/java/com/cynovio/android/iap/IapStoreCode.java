package com.cynovio.android.iap;

/**
 * The store codes the IAP library knows.
 */
public final class IapStoreCode {
    /** The Google Play store. */
    public static final String GG = "GG";
    /** The ONE store. */
    public static final String ONESTORE = "ONESTORE";

    private IapStoreCode() {
    }
}
