/*
 * Base for the store billing tasks. Most client calls here are wrapped so that a failure goes to
 * the platform log and to the scoped GoogleIapLogger with the task's user, and is then rethrown
 * unchanged. The purchase steps (reserve, launch, verify, acknowledge, consume, change status)
 * also record purchase events through updatePurchaseState. Failures while sending those events are
 * only logged as warnings. The steps feed each other: reservePurchaseWithInfo needs a user id,
 * launchPurchaseFlow builds its transaction from the reservation and the required user, and
 * verifyTransaction picks the verification by transaction type.
 */
package com.cynovio.android.iap.google.task;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.n;
import com.android.billingclient.api.s;
import com.cynovio.android.iap.BillingResult;
import com.cynovio.android.iap.IapErrors;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.Product;
import com.cynovio.android.iap.PurchaseInfo;
import com.cynovio.android.iap.PurchaseReservation;
import com.cynovio.android.iap.PurchaseResult;
import com.cynovio.android.iap.Subscription;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.IapClient.BillingListener;
import com.cynovio.android.iap.IapCallbacks.BillingSetupCallback;
import com.cynovio.android.iap.mobill.ChangePurchaseStatusRequest;
import com.cynovio.android.iap.mobill.PurchaseEventLog;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesRequest;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesRequest;
import com.cynovio.android.iap.mobill.ProductsRequest;
import com.cynovio.android.iap.mobill.SubscriptionStatusRequest;
import com.cynovio.android.iap.mobill.ReservePurchaseRequest;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUserInfo;
import com.cynovio.android.iap.google.GoogleLaunchParams;
import com.cynovio.android.iap.google.log.GoogleIapLogger;
import com.cynovio.android.iap.google.log.GoogleTaskContext;
import com.cynovio.android.iap.google.payload.PurchaseUtils;
import com.cynovio.android.iap.google.transaction.PurchaseTransaction;
import com.cynovio.android.iap.google.transaction.PurchaseTransactionFactory;
import com.cynovio.android.iap.google.transaction.ReservedPurchaseTransaction;
import com.cynovio.android.iap.google.transaction.UnreservedPurchaseTransaction;
import com.cynovio.android.iap.util.ProductHelper;
import com.cynovio.android.util.StringUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The basis class of the Google In-App Purchase tasks.
 *
 * @param <T> Return type
 */
abstract class AbstractGoogleIapTask<T> extends IapTask<T> {
    /**
     * Every store and backend call made by this task goes through this client;
     * LegacyPurchaseTaskProvider passes the same client to the task it creates.
     */
    @NonNull
    private final GoogleIapClient client;
    /**
     * Passed as the first argument of every logger call this task makes.
     */
    @NonNull
    private final String logScope;
    /**
     * May be null. Methods that need the user or its id fail with USER_ID_NOT_SET through
     * getRequiredUser or getRequiredUserId. Logging calls pass the user on as it is.
     */
    @Nullable
    private final GoogleUserInfo user;
    @NonNull
    private final GoogleIapLogger logger;

    /**
     * Creates a logger from the same client; the four-argument constructor accepts a logger
     * directly instead.
     */
    AbstractGoogleIapTask(@NonNull GoogleIapClient client,
                          @NonNull String logScope,
                          @Nullable GoogleUserInfo user) {
        this(client, logScope, user, GoogleIapLogger.create(client));
    }

    @Nullable
    private String getUserId() {
        // Null when there is no user or when the user has no id; callers that need an id use
        // getRequiredUserId.
        return (user != null ? user.getUserId() : null);
    }

    private void validateProduct(@NonNull Product product) throws IapException {
        if (!product.isSupportedType()) {
            IapException e = IapErrors.unsupportedProductType(product.getProductType());
            // The failure is reported with the product as context before it is thrown, so the
            // error entry carries the rejected product.
            reportFailure("CHECK_PRODUCT", e,
                    GoogleTaskContext.newBuilder().setProduct(product).build());
            throw e;
        }
    }

    private void logFailure(@NonNull String operation, @NonNull IapException e) {
        // Warning-level path with no context, used by most query failures. getMessage may be null,
        // so it goes through nullToEmpty first.
        logger.warn(logScope, operation, StringUtils.nullToEmpty(e.getMessage()), user, e);
    }

    @NonNull
    List<Purchase> queryConsumablePurchases(boolean isClientCached) throws IapException {
        // The user id is checked before the request is built. A missing id therefore fails with
        // USER_ID_NOT_SET without reaching the client.
        String userId = getRequiredUserId();
        QueryConsumablePurchasesRequest request = new QueryConsumablePurchasesRequest.Builder()
                .setClientCache(isClientCached)
                .setUserId(userId)
                .build();
        try {
            return client.queryConsumablePurchases(request);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask",  "Failed to query consumable purchases: " + e);
            logFailure("QUERY_CONSUMABLE_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Both outcomes are also sent as a STORE CONSUMED purchase event. On failure the event is sent
     * after reporting, and then the original IapException is rethrown.
     */
    void consumePurchase(@NonNull n purchase) throws IapException {
        final GoogleTaskContext context = GoogleTaskContext.newBuilder()
                .setStorePurchase(purchase)
                .build();

        try {
            client.consumePurchase(purchase);

            IapLogger.debug("GoogleIapTask",  "Purchase consumption was successful: " + purchase.e());
            logInfo("CONSUME_PURCHASE", "Purchase consumption was successful.", context);
            logPurchaseEvent(purchase, "STORE", "CONSUMED", "success");
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask",  "Failed to consume purchase: " + e);
            reportFailure("CONSUME_PURCHASE", e, context);
            logPurchaseEvent(purchase, "STORE", "CONSUMED", "fail");
            throw e;
        }
    }

    void checkProductAvailable(@NonNull Product product) throws IapException {
        // The type check runs first, so an unsupported type fails before the registration lookup.
        validateProduct(product);
        ensureProductExists(product.getProductId());
    }

    boolean isProductRegistered(@Nullable String productId) {
        return client.isProductRegistered(productId);
    }

    @NonNull
    s queryProductDetails(@NonNull Product product) throws IapException {
        try {
            // Requests details for the single product id, wrapped into a list, using the product's
            // own type.
            return client.queryProductDetails(PurchaseUtils.toProductIdList(product.getProductId()), product.getProductType());
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask",  "Failed to query product details list." + e);
            logFailure("QUERY_PRODUCT_DETAILS", e);
            throw e;
        }
    }

    @NonNull
    Product queryProduct(@NonNull String productId) throws IapException {
        // Always bypasses the client cache. Unlike most queries here, a failure is reported at
        // error level with the product id as context.
        ProductsRequest request = ProductsRequest.newBuilder()
                .setClientCache(false)
                .build();
        try {
            return client.queryProduct(request, productId);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query product." + e);
            reportFailure("QUERY_PRODUCT", e,
                    GoogleTaskContext.newBuilder().setProductId(productId).build());
            throw e;
        }
    }

    @Nullable
    String getPurchaseProductId(@NonNull n purchase) {
        // Returns null instead of throwing. The failure has already been reported by
        // getProductIdFromPurchase before it is swallowed here.
        try {
            return getProductIdFromPurchase(purchase);
        } catch (IapException ignored) {
            return null;
        }
    }

    @NonNull
    List<Subscription> querySubscriptionsStatus(boolean isClientCache) throws IapException {
        // Requires a user id like the other per-user queries; isClientCache becomes the request's
        // client-cache setting.
        String userId = getRequiredUserId();
        SubscriptionStatusRequest request = SubscriptionStatusRequest.newBuilder()
                .setUserId(userId)
                .setClientCache(isClientCache)
                .build();
        try {
            return client.querySubscriptionsStatus(request);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask",  "Failed to query subscriptions status: " + e);
            logFailure("QUERY_SUBSCRIPTIONS_STATUS", e);
            throw e;
        }
    }

    @NonNull
    String[] getProductIds() {
        return client.getProductIds();
    }

    @NonNull
    PurchaseInfo queryPurchaseDetails(@NonNull String productId) throws IapException {
        // Chains three steps, each reporting its own failure: an uncached product lookup, a
        // details query for that product, and buildPurchaseInfo, which rejects a non-positive
        // price.
        Product product = queryProduct(productId);
        s details = queryProductDetails(product);
        return buildPurchaseInfo(product, details);
    }

    @NonNull
    String getProductIdFromPurchase(@NonNull n purchase) throws IapException {
        try {
            // A failure is reported at error level with the purchase as context, then rethrown.
            return PurchaseUtils.requireProductId(purchase);
        } catch (IapException e) {
            reportFailure("CHECK_PRODUCT_ID_IN_PURCHASE", e,
                    GoogleTaskContext.newBuilder().setStorePurchase(purchase).build());
            throw e;
        }
    }

    @NonNull
    LegacyPurchaseTaskProvider newLegacyPurchaseTaskFactory() {
        // Each call returns a new provider bound to this task's client and user.
        return new LegacyPurchaseTaskProvider();
    }

    @NonNull
    List<n> queryPurchases(@NonNull String type) throws IapException {
        try {
            return client.queryPurchases(type);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query purchases: " + e);
            logFailure("QUERY_PURCHASES", e);
            throw e;
        }
    }

    @NonNull
    List<Product> queryProducts() throws IapException {
        // Get Product list.
        ProductsRequest request = ProductsRequest.newBuilder().setClientCache(false).build();
        try {
            return client.queryProducts(request);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query product list." + e);
            logFailure("QUERY_PRODUCTS", e);
            throw e;
        }
    }

    @NonNull
    GoogleUserInfo getRequiredUser() throws IapException {
        if (user == null) {
            IapException e = IapErrors.USER_ID_NOT_SET;
            logFailure("CHECK_USER_ID", e);
            throw e;
        }

        return user;
    }

    @NonNull
    String getRequiredUserId() throws IapException {
        String userId = getUserId();
        // A null user and a null or empty id fail the same way: a warning is logged and
        // USER_ID_NOT_SET is thrown.
        if (StringUtils.isNullOrEmpty(userId)) {
            IapException e = IapErrors.USER_ID_NOT_SET;
            logFailure("CHECK_USER_ID", e);
            throw e;
        }

        return userId;
    }

    @NonNull
    PurchaseInfo buildPurchaseInfo(@NonNull Product product, @NonNull s details) throws IapException {
        // A value of 0 or below from details.d() throws INVALID_PRICE before any PurchaseInfo is
        // built. This method does not log that failure itself.
        long price = details.d();
        if (price <= 0) {
            throw IapErrors.INVALID_PRICE;
        }

        return PurchaseUtils.toPurchaseInfo(product, details);
    }

    @NonNull
    Purchase verifyPurchase(@NonNull n purchase, @NonNull ReservedPurchaseTransaction transaction) throws IapException {
        final GoogleTaskContext context = GoogleTaskContext.newBuilder()
                .setStorePurchase(purchase)
                .build();

        try {
            // Sends the store purchase together with the transaction id and user key from the
            // reserved transaction. Each outcome is logged and sent as an SDK VERIFIED event
            // before the method returns or rethrows.
            final Purchase store = client.verifyPurchase(purchase, transaction.getTransactionId(), transaction.getUserKey());
            IapLogger.debug("GoogleIapTask", "Purchase verification was successful: " + purchase);
            logInfo("VERIFY_PURCHASE", "Purchase verification was successful.", context);
            logPurchaseEvent(purchase, "SDK", "VERIFIED", "success");
            return store;
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to verify purchase: " + e);
            reportFailure("VERIFY_PURCHASE", e, context);
            logPurchaseEvent(purchase, "SDK", "VERIFIED", "fail");
            throw e;
        }
    }

    @NonNull
    Purchase verifyTransaction(@NonNull n purchase, @NonNull PurchaseTransaction transaction) throws IapException {
        // Dispatches on runtime type. Any other transaction implementation throws
        // IllegalStateException, which is unchecked and so is not caught by callers' IapException
        // handlers.
        if (transaction instanceof ReservedPurchaseTransaction) {
            return verifyPurchase(purchase, (ReservedPurchaseTransaction)transaction);
        } else if (transaction instanceof UnreservedPurchaseTransaction) {
            return verifyServerPurchase(purchase, (UnreservedPurchaseTransaction)transaction);
        } else {
            throw new IllegalStateException("Transaction could not be processed.");
        }
    }

    @NonNull
    Purchase verifyServerPurchase(@NonNull n purchase, @NonNull UnreservedPurchaseTransaction transaction) throws IapException {
        final GoogleTaskContext context = GoogleTaskContext.newBuilder()
                .setStorePurchase(purchase)
                .build();

        try {
            // Sends the amount converted by ProductHelper.toPrice, the currency code, the
            // transaction id and the user key. Both outcomes are logged, but this path sends no
            // purchase event.
            final Purchase store = client.verifyUnreservedPurchase(purchase, transaction.getTransactionId(),
                    ProductHelper.toPrice(transaction.getPriceAmountMicros()),
                    transaction.getPriceCurrencyCode(),
                    transaction.getUserKey()
            );

            IapLogger.debug("GoogleIapTask", "Purchase verification was successful: " + purchase);
            logInfo("VERIFY_PURCHASE", "Purchase verification was successful.", context);
            return store;
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to verify purchase: " + e);
            reportFailure("VERIFY_PURCHASE", e, context);
            throw e;
        }
    }

    PurchaseReservation reservePurchase(@NonNull Product product,
                                        @NonNull s details,
                                        @NonNull String developerPayload,
                                        @NonNull String type,
                                        @NonNull Map<String, String> placeholder)  throws IapException {
        // The price check runs first, so an INVALID_PRICE failure stops before the user-id check
        // or any reservation request.
        PurchaseInfo purchaseInfo = buildPurchaseInfo(product, details);
        
        return reservePurchaseWithInfo(purchaseInfo, developerPayload, type, placeholder);
    }

    @NonNull
    PurchaseReservation reservePurchaseWithInfo(@NonNull PurchaseInfo purchaseInfo,
                                                @NonNull String developerPayload,
                                                @NonNull String type,
                                                @NonNull Map<String, String> placeholder)  throws IapException {
        // This check sits outside the try. A missing id is therefore only logged as a warning and
        // is not reported with the purchase info.
        String userId = getRequiredUserId();
        try {
            ReservePurchaseRequest request = ReservePurchaseRequest.newBuilder()
                    .setProductId(purchaseInfo.getProductId())
                    .setProductType(purchaseInfo.getProductType())
                    .setPrice(ProductHelper.toPrice(purchaseInfo.getPriceAmountMicros()))
                    .setPriceCurrencyCode(purchaseInfo.getPriceCurrencyCode())
                    .setUserId(userId)
                    .setPurchaseType(type)
                    .setDeveloperPayload(developerPayload)
                    .setPlaceholder(placeholder)
                    .build();

            PurchaseReservation reservation = client.reservePurchase(request);
            IapLogger.debug("GoogleIapTask",  "Purchase reservation was successful: " + purchaseInfo.getProductId());
            logInfo("RESERVE_PURCHASE", "Purchase reservation was successful.",
                    GoogleTaskContext.newBuilder()
                            .setReservation(reservation)
                            .build()
            );

            // The event uses the product id returned in the reservation, not the one that was
            // requested.
            updatePurchaseState(reservation.getProductId(), "SDK", "RESERVED", "success", null);
            return reservation;
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to reserve purchase." + e);
            reportFailure("RESERVE_PURCHASE", e,
                    GoogleTaskContext.newBuilder()
                            .setPurchaseInfo(purchaseInfo)
                            .build());
            throw e;
        }
    }

    @NonNull
    List<s> queryProductDetailsList(@NonNull String type,
                                    @NonNull List<String> productIds) throws IapException {
        try {
            return client.queryProductDetailsList(type, productIds);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask",  "Failed to query product details list." + e);
            logFailure("QUERY_PRODUCTS_DETAILS", e);
            throw e;
        }
    }

    @NonNull
    List<Purchase> queryActivatedPurchases(boolean isClientCache) throws IapException {
        String userId = getRequiredUserId();
        QueryActivatedPurchasesRequest request = new QueryActivatedPurchasesRequest.Builder()
                .setUserId(userId)
                .setClientCache(isClientCache)
                .build();
        try {
            return client.queryActivatedPurchases(request);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask",  "Failed to query activated purchases: " + e);
            logFailure("QUERY_ACTIVATED_PURCHASES", e);
            throw e;
        }
    }

    void ensureUserId() throws IapException {
        // The id is discarded. The call only throws USER_ID_NOT_SET, after logging a warning, when
        // no usable id is set.
        getRequiredUserId();
    }

    void launchPurchaseFlow(@NonNull Activity fromActivity, @NonNull s details, @NonNull PurchaseReservation reservation)
            throws IapException {
        final GoogleTaskContext context = GoogleTaskContext.newBuilder()
                .setReservation(reservation)
                .build();

        // Logged before anything can fail, so the attempt shows in the log even when the launch
        // fails.
        logInfo("LAUNCH_PURCHASE", "Launch purchase flow(" + details.f() + ").", context);
        String productId = reservation.getProductId();
        try {
            GoogleLaunchParams params = GoogleLaunchParams.newBuilder()
                    .setAppKey(reservation.getAppKey())
                    .setProductId(reservation.getProductId())
                    .setPaymentSeq(reservation.getPaymentSeq())
                    .build();

            // The transaction carries the reservation's app key, product id and payment sequence,
            // plus its developer payload and the user's key.
            ReservedPurchaseTransaction transaction = PurchaseTransactionFactory.newReservedTransactionBuilder(params)
                    .setDeveloperPayload(reservation.getDeveloperPayload())
                    .setUserKey(getRequiredUser().getUserKey())
                    .build();

            client.launchPurchaseFlow(fromActivity, details, transaction);
            // The success event is sent only after the client call returns. A JSONException in
            // this block becomes an IapException, is reported, and is recorded as a failed STORE
            // PURCHASING event.
            updatePurchaseState(productId, "STORE", "PURCHASING", "success", null);
        } catch (JSONException e) {
            updatePurchaseState(productId, "STORE", "PURCHASING", "fail", null);
            IapException iapException = IapErrors.fromJsonException(e);
            reportFailure("LAUNCH_PURCHASE", iapException, context);
            throw iapException;
        }
    }

    /**
     * Both outcomes are sent as a STORE ACKNOWLEDGED event. On failure the event follows the error
     * report, and then the exception is rethrown.
     */
    void acknowledgePurchase(@NonNull n purchase) throws IapException {
        final GoogleTaskContext context = GoogleTaskContext.newBuilder()
                .setStorePurchase(purchase)
                .build();

        try {
            client.acknowledgePurchase(purchase);
            IapLogger.debug("GoogleIapTask", "Purchase acknowledgement was successful: " + purchase.e());
            logInfo("ACKNOWLEDGE_PURCHASE", "Purchase acknowledgement was successful.", context);
            logPurchaseEvent(purchase, "STORE", "ACKNOWLEDGED", "success");
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to acknowledge purchase: " + e);
            reportFailure("ACKNOWLEDGE_PURCHASE", e, context);
            logPurchaseEvent(purchase, "STORE", "ACKNOWLEDGED", "fail");
            throw e;
        }
    }

    void logPurchaseEvent(@NonNull n purchase,
                          @NonNull String caller,
                          @NonNull String state,
                          @NonNull String stateHistoryType) {
        try {
            // purchase.d() is passed as the event's transaction id. If the product id cannot be
            // read, the event is dropped and a warning is logged, so callers get no IapException
            // from here.
            updatePurchaseState(PurchaseUtils.getProductId(purchase), caller, state, stateHistoryType, purchase.d());
        } catch (IapException e) {
            String message = "Failed to log purchase event." + "(" + state + ", " + stateHistoryType + ")";
            IapLogger.error("GoogleIapTask",  message + ": " + e);
            logWarning("LOG_PURCHASE_EVENT", message, e);
        }
    }

    void changePurchaseStatus(@NonNull Purchase purchase) throws IapException {
        final GoogleTaskContext context = GoogleTaskContext.newBuilder()
                .setPurchase(purchase)
                .build();

        // Always asks for the VERIFY_COMPLETED status for the purchase's payment id.
        ChangePurchaseStatusRequest request = ChangePurchaseStatusRequest.newBuilder()
                .setPaymentId(purchase.getPaymentId())
                .setStatus("VERIFY_COMPLETED")
                .build();

        String productId = purchase.getProductId();
        try {
            client.changePurchaseStatus(request);

            IapLogger.debug("GoogleIapTask", "Purchase status changing was successful: " + purchase.getPaymentSeq());
            logInfo("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.", context);
            updatePurchaseState(productId, "SDK", "STATUS_CHANGED", "success", null);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to change purchase status: " + e);
            reportFailure("CHANGE_PURCHASE_STATUS", e, context);
            // The failure is reported and recorded as an SDK STATUS_CHANGED fail event before the
            // result code is checked.
            updatePurchaseState(productId, "SDK", "STATUS_CHANGED", "fail", null);

            // Error code 104 is not rethrown.
            if (e.getResult().getCode() != 104) {
                throw e;
            }
        }
    }

    void startBillingSetup(@NonNull BillingSetupCallback callback) {
        // The callback receives the result whether setup succeeded or failed. A failure is only
        // logged as a warning wrapped in an IapException and is never thrown, so the callback must
        // check the result itself.
        client.startSetup(new BillingListener() {
            @Override
            public void onSetupFinished(@NonNull BillingResult result) {
                if (result.isSuccess()) {
                    IapLogger.info("GoogleIapTask", "Billing setup was successful.");
                } else {
                    IapLogger.error("GoogleIapTask", "Failed to billing setup: " + result);
                    IapException e = new IapException(result);
                    logFailure("SETUP", e);
                }

                callback.onBillingSetupFinished(result);
            }
        });
    }

    void ensureProductExists(@Nullable String productId) throws IapException {
        // A null id is passed to the registration check unchanged. An id the client does not
        // report as registered fails with productNotRegistered, logged as a warning.
        if (!isProductRegistered(productId)) {
            IapException e = IapErrors.productNotRegistered(productId);
            logFailure("CHECK_PRODUCT", e);
            throw e;
        }
    }

    void reportFailure(@NonNull String operation, @NonNull IapException e, @NonNull GoogleTaskContext context) {
        // Error-level entry that, unlike logFailure, carries a context describing what was being
        // processed.
        logger.error(logScope, operation, StringUtils.nullToEmpty(e.getMessage()),
                user, e, context);
    }

    void logEvent(@NonNull String operation, @Nullable String message) {
        logger.debug(logScope, operation, message, user);
    }

    void logWarning(@NonNull String operation, @NonNull String message, @NonNull IapException e) {
        logger.warn(logScope, operation, message, user, e);
    }

    void logInfo(@NonNull String operation, @NonNull String message, @Nullable GoogleTaskContext context) {
        logger.info(logScope, operation, message, user, context);
    }

    void updatePurchaseState(@NonNull String productId,
                             @NonNull String caller,
                             @NonNull String state,
                             @NonNull String stateHistoryType,
                             @Nullable String transactionId) {
        // For example, caller SDK and state RESERVED give "[SDK] Updated purchase transaction
        // state RESERVED".
        String message = String.format("[%s] Updated purchase transaction state %s", caller, state);
        // Uses a fixed store code and a CLIENT source, with the current time in milliseconds;
        // transactionId may be null.
        PurchaseEventLog request = PurchaseEventLog.newBuilder()
                .setStoreCode("GG")
                .setSource("CLIENT")
                .setProductId(productId)
                .setState(state)
                .setStateHistoryType(stateHistoryType)
                .setMessage(message)
                .setTransactionId(transactionId)
                .setTimestamp(System.currentTimeMillis())
                .build();

        try {
            client.sendPurchaseEventLog(request);
        } catch (IapException e) {
            String errorMessage = "Failed to log purchase event." + "(" + productId + ", " + state + ", " + stateHistoryType + ")";
            IapLogger.error("GoogleIapTask",  errorMessage + ": " + e);
            logWarning("LOG_PURCHASE_EVENT", errorMessage, e);
        }
    }

    /**
     * The three-argument constructor delegates here with a logger created from the client.
     */
    AbstractGoogleIapTask(@NonNull GoogleIapClient client, @NonNull String logScope,
                          @Nullable GoogleUserInfo user, @NonNull GoogleIapLogger logger) {
        this.client = client;
        this.logScope = logScope;
        this.user = user;
        this.logger = logger;
    }

    /**
     * Inner class, so the task it creates shares the enclosing task's client and user but logs
     * under the REPROCESS_LEGACY_PURCHASES scope.
     */
    class LegacyPurchaseTaskProvider {
        @NonNull
        IapTask<List<PurchaseResult>> createTask() {
            return new ReprocessLegacyPurchasesTask(client, "REPROCESS_LEGACY_PURCHASES", user);
        }
    }
}
