/* Stand-in for Google Play Billing (a billing service, not rebuilt here); the class comment says what it does. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play Billing's client: a plain store on this device that knows the products a
 * test adds and the purchases it made. Its purchase flow answers unpaid (user canceled) unless a
 * test's own call to {@link #setPaid} has paid the next purchase; it never pays by itself.
 */
public final class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingClientStateListener {
        void onBillingSetupFinished(@NonNull BillingResult result);
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<n> purchases);
    }

    private static final Map<String, s> products = new LinkedHashMap<>();
    private static final Map<String, n> owned = new LinkedHashMap<>();
    @Nullable
    private static String paidToken;
    private static int orders;

    @Nullable
    private PurchasesUpdatedListener listener;

    /**
     * The context is ignored; the library's BillingClient is abstract and is made through its
     * builder instead.
     */
    public BillingClient(@NonNull Context context, @NonNull PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The store sells this product.
     */
    public static synchronized void addProduct(@NonNull s details) {
        products.put(details.f(), details);
    }

    /**
     * The next purchase flow is paid, and its purchase gets this token.
     */
    public static synchronized void setPaid(@NonNull String purchaseToken) {
        paidToken = purchaseToken;
    }

    public void startConnection(@NonNull BillingClientStateListener stateListener) {
        // Answers OK at once on the calling thread; the library's startConnection answers later,
        // once bound to the Play Store service, and can report a failure.
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "OK"));
    }

    public synchronized void endConnection() {
        listener = null;
    }

    @NonNull
    public List<s> queryProductDetails(@NonNull String productType, @NonNull List<String> productIds) {
        List<s> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String productId : productIds) {
                s details = products.get(productId);
                if (details != null && details.getProductType().equals(productType)) {
                    found.add(details);
                }
            }
        }
        return found;
    }

    @NonNull
    public List<n> queryPurchases(@NonNull String productType) {
        List<n> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (n purchase : owned.values()) {
                if (products.get(purchase.getProducts().get(0)).getProductType().equals(productType)) {
                    found.add(purchase);
                }
            }
        }
        return found;
    }

    /**
     * Answers whether the flow started; its outcome goes to the purchases-updated listener.
     */
    @NonNull
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull s details,
                                           @NonNull String developerPayload) {
        BillingResult outcome;
        List<n> purchases = null;
        synchronized (BillingClient.class) {
            if (!products.containsKey(details.f())) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable: " + details.f());
            }
            if (paidToken == null) {
                outcome = result(BillingResponseCode.USER_CANCELED, "The purchase was not paid.");
            } else {
                n purchase = new n("GPA." + (++orders), paidToken, details.f(), developerPayload);
                owned.put(paidToken, purchase);
                paidToken = null;
                purchases = Collections.singletonList(purchase);
                outcome = result(BillingResponseCode.OK, "OK");
            }
        }
        PurchasesUpdatedListener updates;
        synchronized (this) {
            updates = listener;
        }
        if (updates != null) {
            // The listener hears the outcome before launchBillingFlow returns; in the library it
            // comes later, after the user leaves the purchase screen.
            updates.onPurchasesUpdated(outcome, purchases);
        }
        return result(BillingResponseCode.OK, "OK");
    }

    @NonNull
    public BillingResult consume(@NonNull String purchaseToken) {
        synchronized (BillingClient.class) {
            return owned.remove(purchaseToken) != null ? result(BillingResponseCode.OK, "OK") : notOwned(purchaseToken);
        }
    }

    @NonNull
    public BillingResult acknowledge(@NonNull String purchaseToken) {
        synchronized (BillingClient.class) {
            n purchase = owned.get(purchaseToken);
            if (purchase == null) {
                return notOwned(purchaseToken);
            }
            purchase.acknowledge();
            return result(BillingResponseCode.OK, "OK");
        }
    }

    private static BillingResult notOwned(String purchaseToken) {
        return result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned: " + purchaseToken);
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }
}
