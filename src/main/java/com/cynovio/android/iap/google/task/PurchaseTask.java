/*
 * Carries one purchase request from the caller onto the service's executor. It looks the product
 * up on the server, checks it, gets the store's details, reserves the payment and only then opens
 * the store's flow from the given activity. Any step that throws IapException stops the steps
 * after it.
 */
package com.cynovio.android.iap.google.task;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.s;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.Product;
import com.cynovio.android.iap.PurchaseReservation;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUserInfo;

import java.util.Map;

/**
 * Reserves the product on the billing server and launches the store's purchase flow; the store's
 * answer comes through the client's purchases-updated listener.
 */
final class PurchaseTask extends AbstractGoogleIapTask<Void> {
    @NonNull
    private final Activity activity;
    @NonNull
    private final String productId;
    @NonNull
    private final String developerPayload;
    @NonNull
    private final String purchaseType;
    /**
     * Passed to reservePurchase unchanged, as are developerPayload and purchaseType.
     */
    @NonNull
    private final Map<String, String> placeholder;

    PurchaseTask(@NonNull GoogleIapClient client, @NonNull Activity activity, @Nullable GoogleUserInfo user,
                 @NonNull String productId, @NonNull String developerPayload, @NonNull String purchaseType,
                 @NonNull Map<String, String> placeholder) {
        super(client, "PURCHASE", user);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.purchaseType = purchaseType;
        this.placeholder = placeholder;
    }

    @Override
    public Void execute() throws IapException {
        Product product = queryProduct(productId);
        checkProductAvailable(product);
        s details = queryProductDetails(product);
        // The reservation has to exist before the launch, because the launch is given it along
        // with the store details.
        PurchaseReservation reservation = reservePurchase(product, details, developerPayload, purchaseType, placeholder);
        launchPurchaseFlow(activity, details, reservation);
        // Returns no value; success here means only that the flow was launched.
        return null;
    }
}
