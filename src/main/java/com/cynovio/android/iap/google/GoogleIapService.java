/*
 * Puts every IAP request for the Google Play store onto one single-thread executor, so the tasks
 * the factory builds run one after another in the order they are asked for. Each result is handed
 * to the caller's callback on the main thread. The constructor queues the setup-and-acknowledge
 * task and then the consume task, so both run before any later request. The user id and setup
 * listener are volatile and are read when a task is built or a result arrives. Store purchase
 * updates from the client come back in through onPurchasesUpdated as another queued task.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.iap.BillingResult;
import com.cynovio.android.iap.IapCallbacks;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.Product;
import com.cynovio.android.iap.ProductPurchaseInfo;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.PurchaseInfo;
import com.cynovio.android.iap.PurchaseResult;
import com.cynovio.android.iap.Subscription;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapServiceConfiguration;
import com.cynovio.android.iap.PurchaseQueryOptions;
import com.cynovio.android.iap.google.task.GoogleIapTaskFactory;
import com.cynovio.android.util.StringUtils;
import com.cynovio.android.util.MainThreadUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The IAP service of the Google Play store: runs the tasks of GoogleIapTaskFactory one at a time on
 * its own thread, for the user last set (at first CynoVioSdk's), and posts their results to the main
 * thread. At creation it sets the store up (then acknowledges) and consumes what is left to consume.
 */
public final class GoogleIapService implements IapService {
    @NonNull
    private final GoogleIapClient client;
    @NonNull
    private final GoogleIapTaskFactory factory;
    @NonNull
    private final IapService.PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * One worker thread, so tasks never overlap, and a task that blocks on the store holds back
     * every task queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    @Nullable
    private volatile String userId = CynoVioSdk.getUserId();
    @Nullable
    private volatile IapCallbacks.BillingSetupCallback setupListener;

    public GoogleIapService(@NonNull IapServiceConfiguration configuration) {
        purchasesUpdatedListener = configuration.getPurchasesUpdatedListener();
        client = new GoogleIapClient(configuration.getContext(), configuration.getAppKey(),
                configuration.getServiceZone(), this::onPurchasesUpdated);
        factory = GoogleIapTaskFactory.create(client);
        // The setup listener is read inside the runnable posted to the main thread, not here,
        // because setup finishes later on the executor.
        run(factory.createAcknowledgeTask(getUser(), result -> MainThreadUtils.post(() -> {
            IapCallbacks.BillingSetupCallback listener = setupListener;
            if (listener != null) {
                listener.onBillingSetupFinished(result);
            }
        })), null);
        // Queued second, so it runs only after setup and acknowledging are done.
        run(factory.createConsumeTask(getUser()), null);
    }

    @Override
    public void setUserId(@Nullable String userId) {
        this.userId = userId;
    }

    @Override
    public void setSetupListener(@Nullable IapCallbacks.BillingSetupCallback listener) {
        setupListener = listener;
    }

    /**
     * A purchase that fails before the store answers is reported to the purchases-updated listener.
     */
    @Override
    public void purchase(@NonNull Activity activity, @NonNull ProductPurchaseInfo purchaseInfo) {
        // Only failures are reported here. A successful launch returns no value, and the store's
        // answer reaches the listener later through onPurchasesUpdated.
        run(factory.createPurchaseTask(activity, getUser(), purchaseInfo), (result, nothing) -> {
            if (!result.isSuccess()) {
                purchasesUpdatedListener.onPurchasesUpdated(Collections.singletonList(new PurchaseResult(result, null)));
            }
        });
    }

    @Override
    public void queryProducts(@NonNull IapCallbacks.ResultCallback<Pair<List<PurchaseInfo>, List<Product>>> callback) {
        run(factory.createQueryProductsTask(getUser()), callback);
    }

    @Override
    public void queryActivatedPurchases(@NonNull PurchaseQueryOptions options, @NonNull IapCallbacks.ResultCallback<List<Purchase>> callback) {
        run(factory.createQueryPurchasesTask(getUser(), false), callback);
    }

    @Override
    public void queryConsumablePurchases(@NonNull PurchaseQueryOptions options, @NonNull IapCallbacks.ResultCallback<List<Purchase>> callback) {
        run(factory.createQueryPurchaseStatusTask(getUser(), false), callback);
    }

    @Override
    public void querySubscriptionsStatus(@NonNull IapCallbacks.ResultCallback<List<Subscription>> callback) {
        run(factory.createQuerySubscriptionsTask(getUser(), false), callback);
    }

    @Override
    public void shutdown() {
        // Ends the store connection first. After executor.shutdown the executor takes no new
        // tasks, so any later call that queues one is rejected, while tasks already queued still
        // run.
        client.endConnection();
        executor.shutdown();
    }

    /**
     * If the reprocess task throws, results stays null and the listener gets one PurchaseResult
     * wrapping the failure; otherwise it gets the task's list.
     */
    private void onPurchasesUpdated(@NonNull BillingResult result, @NonNull List<GoogleIapClient.PurchaseUpdate> updates) {
        run(factory.createReprocessTask(getUser(), result, updates), (failure, results) ->
                purchasesUpdatedListener.onPurchasesUpdated(results != null ? results
                        : Collections.singletonList(new PurchaseResult(failure, null))));
    }

    /**
     * A null or empty id, such as "", gives a null user rather than a user with an empty id.
     */
    @Nullable
    private GoogleUserInfo getUser() {
        String id = userId;
        return StringUtils.isNullOrEmpty(id) ? null : new GoogleUserInfo(id);
    }

    /**
     * The result stays code 0 with message "Success" unless the task throws IapException; then
     * that exception's result replaces it and the value stays null. With a null callback the
     * outcome is dropped, as it is for the two constructor tasks.
     */
    private <T> void run(@NonNull IapTask<T> task, @Nullable IapCallbacks.ResultCallback<T> callback) {
        executor.execute(() -> {
            BillingResult result = new BillingResult(0, "Success");
            T value = null;
            try {
                value = task.execute();
            } catch (IapException e) {
                result = e.getResult();
            }
            if (callback != null) {
                // Copied into effectively final locals so the lambda posted to the main thread can
                // capture them.
                BillingResult outcome = result;
                T answer = value;
                MainThreadUtils.post(() -> callback.onResult(outcome, answer));
            }
        });
    }
}
