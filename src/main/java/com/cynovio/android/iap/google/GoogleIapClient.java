/*
 * Wraps the billing server API and the Play BillingClient behind methods that return their results
 * directly. Server calls go through call, which turns a MobillException into an IapException
 * carrying its code, message and cause. Store calls that return a billing result go through check,
 * which throws on any code other than OK. queryProducts refreshes the cached ids of active
 * products that isProductRegistered and getProductIds read, so those two report nothing until it
 * has run once. The store's purchases-updated callback is forwarded to the listener given at
 * construction.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.n;
import com.android.billingclient.api.s;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.BillingResult;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapErrors;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.Product;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.PurchaseReservation;
import com.cynovio.android.iap.Subscription;
import com.cynovio.android.iap.google.payload.PurchaseUtils;
import com.cynovio.android.iap.google.transaction.ReservedPurchaseTransaction;
import com.cynovio.android.iap.mobill.ChangePurchaseStatusRequest;
import com.cynovio.android.iap.mobill.MobillApi;
import com.cynovio.android.iap.mobill.MobillApiFactory;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.ProductsRequest;
import com.cynovio.android.iap.mobill.PurchaseEventLog;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesRequest;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesRequest;
import com.cynovio.android.iap.mobill.ReservePurchaseRequest;
import com.cynovio.android.iap.mobill.SubscriptionStatusRequest;
import com.cynovio.android.iap.mobill.VerifyPurchaseRequest;
import com.cynovio.android.iap.mobill.VerifyPurchaseV2Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Google tasks' client: the billing server (MobillApi, app id = the app's package name) and the
 * Play store. A server failure becomes an IapException with the server's code; a store failure one
 * with the store's response code.
 */
public class GoogleIapClient implements IapClient {
    /**
     * One purchase of the store's purchases-updated callback.
     */
    public static final class PurchaseUpdate {
        @NonNull
        private final n purchase;

        PurchaseUpdate(@NonNull n purchase) {
            this.purchase = purchase;
        }

        @NonNull
        public n getPurchase() {
            return purchase;
        }
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(@NonNull BillingResult result, @NonNull List<PurchaseUpdate> updates);
    }

    /**
     * A server call that may throw MobillException, so that call can convert every failure in one
     * place.
     */
    private interface ServerCall<T> {
        T call() throws MobillException;
    }

    @NonNull
    private final Context context;
    @NonNull
    private final MobillApi api;
    @NonNull
    private final BillingClient store;
    /**
     * The active products of the server's last product list.
     */
    @NonNull
    private volatile String[] productIds = new String[0];

    public GoogleIapClient(@NonNull Context context, @NonNull String appKey, @NonNull ServiceZone zone,
                           @NonNull PurchasesUpdatedListener listener) {
        this.context = context;
        api = MobillApiFactory.create(context, appKey, context.getPackageName(), zone);
        store = new BillingClient(context, (result, purchases) -> {
            List<PurchaseUpdate> updates = new ArrayList<>();
            // A null purchase list from the store becomes an empty one, so the listener always
            // receives a list alongside the converted result.
            for (n purchase : purchases != null ? purchases : new ArrayList<n>()) {
                updates.add(new PurchaseUpdate(purchase));
            }
            listener.onPurchasesUpdated(toResult(result), updates);
        });
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getAppKey() {
        return api.getAppKey();
    }

    @NonNull
    public ServiceZone getServiceZone() {
        return api.getServiceZone();
    }

    @Override
    public void startSetup(@NonNull BillingListener listener) {
        // The store's result is converted to this library's BillingResult, keeping the store's
        // response code and debug message.
        store.startConnection(result -> listener.onSetupFinished(toResult(result)));
    }

    public void endConnection() {
        store.endConnection();
    }

    public boolean isProductRegistered(@Nullable String productId) {
        // Reads the cache that queryProducts fills. Before the first successful call, every id,
        // null included, gives false.
        return Arrays.asList(productIds).contains(productId);
    }

    @NonNull
    public String[] getProductIds() {
        return productIds.clone();
    }

    @NonNull
    public List<Product> queryProducts(@NonNull ProductsRequest request) throws IapException {
        // A server failure throws here before the cache is touched, so the previous ids stay in
        // place.
        List<Product> products = call(() -> api.queryProductDetails(request));
        List<String> active = new ArrayList<>();
        for (Product product : products) {
            if (product.isActive()) {
                active.add(product.getProductId());
            }
        }
        // Example: products A (active) and B (inactive) leave the cache as [A], while both are
        // still returned to the caller.
        productIds = active.toArray(new String[0]);
        return products;
    }

    @NonNull
    public Product queryProduct(@NonNull ProductsRequest request, @NonNull String productId) throws IapException {
        // Refreshes the cache through queryProducts on every call and matches against all returned
        // products, inactive ones included. An id the server does not return throws the
        // not-registered error with code 204.
        for (Product product : queryProducts(request)) {
            if (product.getProductId().equals(productId)) {
                return product;
            }
        }
        throw IapErrors.productNotRegistered(productId);
    }

    /**
     * The type is the server's product type: "CONSUMABLE" is sold in-app, the others as subscriptions.
     */
    @NonNull
    public List<s> queryProductDetailsList(@NonNull String type, @NonNull List<String> productIds) throws IapException {
        return store.queryProductDetails(storeType(type), productIds);
    }

    @NonNull
    public s queryProductDetails(@NonNull List<String> productIds, @NonNull String type) throws IapException {
        List<s> details = queryProductDetailsList(type, productIds);
        // An empty answer becomes an IapException with the store's ITEM_UNAVAILABLE code.
        // Otherwise only the first entry is returned, even when several ids were asked for.
        if (details.isEmpty()) {
            throw new IapException(new BillingResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                    "The store does not sell " + productIds));
        }
        return details.get(0);
    }

    @NonNull
    public List<n> queryPurchases(@NonNull String type) throws IapException {
        // Uses the same type mapping as queryProductDetailsList, so "CONSUMABLE" lists in-app
        // purchases and any other type lists subscriptions.
        return store.queryPurchases(storeType(type));
    }

    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull s details,
                                   @NonNull ReservedPurchaseTransaction transaction) throws IapException {
        // PurchaseUtils encodes the reservation transaction into the payload given to the billing
        // flow, and verifyPurchase reads a ReservedPurchaseTransaction back through
        // PurchaseUtils.getTransaction. A launch result other than OK throws.
        check(store.launchBillingFlow(activity, details, PurchaseUtils.encodePayload(transaction)));
    }

    public void consumePurchase(@NonNull n purchase) throws IapException {
        // Both consume and acknowledge pass the purchase's e() value, the same value
        // verifyPurchase sends as the purchase token, and both throw on any non-OK store code.
        check(store.consume(purchase.e()));
    }

    public void acknowledgePurchase(@NonNull n purchase) throws IapException {
        check(store.acknowledge(purchase.e()));
    }

    /**
     * The paymentSeq comes from the reserved payload the purchase carries.
     */
    @NonNull
    public Purchase verifyPurchase(@NonNull n purchase, @NonNull String transactionId, @NonNull String userKey)
            throws IapException {
        // The cast assumes the payload decodes to a ReservedPurchaseTransaction; a purchase
        // carrying another transaction type throws ClassCastException, not IapException.
        String paymentSeq = ((ReservedPurchaseTransaction) PurchaseUtils.getTransaction(purchase)).getPaymentSeq();
        // The purchase's e() value is sent as the purchase token, together with the reserved
        // sequence, the caller's transaction id and the user key.
        return call(() -> api.verifyPurchase(VerifyPurchaseRequest.newBuilder().setPaymentSeq(paymentSeq)
                .setPurchaseToken(purchase.e()).setTransactionId(transactionId).setUserKey(userKey).build()));
    }

    @NonNull
    public Purchase verifyUnreservedPurchase(@NonNull n purchase, @NonNull String transactionId, float price,
                                             @NonNull String priceCurrencyCode, @NonNull String userKey)
            throws IapException {
        // Without a reservation there is no paymentSeq, so the V2 request identifies the purchase
        // by product id and sends the caller's price and currency instead.
        String productId = PurchaseUtils.getProductId(purchase);
        return call(() -> api.verifyPurchaseV2(VerifyPurchaseV2Request.newBuilder().setProductId(productId)
                .setPurchaseToken(purchase.e()).setTransactionId(transactionId).setPrice(price)
                .setPriceCurrencyCode(priceCurrencyCode).setUserKey(userKey).build()));
    }

    @NonNull
    public PurchaseReservation reservePurchase(@NonNull ReservePurchaseRequest request) throws IapException {
        return call(() -> api.reservePurchase(request));
    }

    @NonNull
    public List<Purchase> queryActivatedPurchases(@NonNull QueryActivatedPurchasesRequest request) throws IapException {
        return call(() -> api.queryActivatedPurchases(request));
    }

    @NonNull
    public List<Purchase> queryConsumablePurchases(@NonNull QueryConsumablePurchasesRequest request) throws IapException {
        return call(() -> api.queryConsumablePurchases(request));
    }

    @NonNull
    public List<Subscription> querySubscriptionsStatus(@NonNull SubscriptionStatusRequest request) throws IapException {
        return call(() -> api.querySubscriptionStatus(request));
    }

    public void changePurchaseStatus(@NonNull ChangePurchaseStatusRequest request) throws IapException {
        call(() -> {
            // The server call returns nothing; the null return only fits ServerCall's shape, so
            // that failures still pass through call.
            api.changePurchaseStatus(request);
            return null;
        });
    }

    public void sendPurchaseEventLog(@NonNull PurchaseEventLog log) throws IapException {
        call(() -> {
            api.logPurchaseEvent(log);
            return null;
        });
    }

    private static String storeType(String type) {
        // The match is case-insensitive but exact: "consumable" maps to INAPP, while
        // "AUTO_RENEWABLE" and "CONSUMABLE_AUTO_RENEWABLE" both map to SUBS.
        return "CONSUMABLE".equalsIgnoreCase(type) ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS;
    }

    private static BillingResult toResult(com.android.billingclient.api.BillingResult result) {
        return new BillingResult(result.getResponseCode(), result.getDebugMessage());
    }

    private static void check(com.android.billingclient.api.BillingResult result) throws IapException {
        // Every non-OK store response, such as ITEM_UNAVAILABLE, becomes an IapException carrying
        // that code and the debug message.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            throw new IapException(toResult(result));
        }
    }

    private static <T> T call(ServerCall<T> call) throws IapException {
        try {
            return call.call();
        } catch (MobillException e) {
            // String.valueOf turns a null server message into "null", and the MobillException
            // stays attached as the cause.
            throw new IapException(new BillingResult(e.getCode(), String.valueOf(e.getMessage()), e));
        }
    }
}
