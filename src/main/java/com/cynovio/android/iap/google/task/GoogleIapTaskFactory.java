/*
 * Builds the store IapTask implementations around one GoogleIapClient given at creation, so every
 * task from a factory uses the same client. Each method only constructs one task and returns it,
 * passing on the user, which may be null, along with that call's own arguments.
 */
package com.cynovio.android.iap.google.task;

import android.app.Activity;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.BillingResult;
import com.cynovio.android.iap.IapCallbacks.BillingSetupCallback;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.ProductPurchaseInfo;
import com.cynovio.android.iap.Product;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.PurchaseInfo;
import com.cynovio.android.iap.PurchaseResult;
import com.cynovio.android.iap.Subscription;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUserInfo;

import java.util.List;

public class GoogleIapTaskFactory {
    private final GoogleIapClient client;

    /**
     * Private, so create is the only way to obtain a factory.
     */
    private GoogleIapTaskFactory(@NonNull GoogleIapClient client) {
        this.client = client;
    }

    @NonNull
    public static GoogleIapTaskFactory create(@NonNull GoogleIapClient client) {
        return new GoogleIapTaskFactory(client);
    }

    /**
     * The product id, developer payload, purchase type and extras are copied out of purchaseInfo at
     * creation, so later changes to it do not reach the task.
     */
    @NonNull
    public IapTask<Void> createPurchaseTask(@NonNull Activity activity,
                                            @Nullable GoogleUserInfo user,
                                            @NonNull ProductPurchaseInfo purchaseInfo) {
        return new PurchaseTask(client, activity, user,
                purchaseInfo.getProductId(),
                purchaseInfo.getDeveloperPayload(),
                purchaseInfo.getPurchaseType(),
                purchaseInfo.getExtras());
    }

    @NonNull
    public IapTask<Void> createConsumeTask(@Nullable GoogleUserInfo user) {
        return new ConsumeTask(client, user);
    }

    @NonNull
    public IapTask<List<PurchaseResult>> createReprocessTask(@Nullable GoogleUserInfo user,
                                                             @NonNull BillingResult result,
                                                             @NonNull List<GoogleIapClient.PurchaseUpdate> listener) {
        // The billing result and the list of purchase updates are handed to the task as given.
        return new ReprocessTask(client, user, result, listener);
    }

    @NonNull
    public IapTask<Void> createAcknowledgeTask(@Nullable GoogleUserInfo user, @NonNull BillingSetupCallback callback) {
        // The setup callback is passed to the task together with the user.
        return new AcknowledgeTask(client, user, callback);
    }

    @NonNull
    public IapTask<List<Purchase>> createQueryPurchasesTask(@Nullable GoogleUserInfo user, boolean isCache) {
        // isCache is passed to the task unchanged, as it is for the status and subscription query
        // tasks.
        return new QueryPurchasesTask(client, user, isCache);
    }

    @NonNull
    public IapTask<Pair<List<PurchaseInfo>, List<Product>>> createQueryProductsTask(@Nullable GoogleUserInfo user) {
        // Takes no cache flag; the task gets only the client and the user.
        return new QueryProductsTask(client, user);
    }

    @NonNull
    public IapTask<List<Purchase>> createQueryPurchaseStatusTask(@Nullable GoogleUserInfo user, boolean isCache) {
        return new QueryPurchaseStatusTask(client, user, isCache);
    }

    @NonNull
    public IapTask<List<Subscription>> createQuerySubscriptionsTask(@Nullable GoogleUserInfo user, boolean isCache) {
        return new QuerySubscriptionsTask(client, user, isCache);
    }
}
