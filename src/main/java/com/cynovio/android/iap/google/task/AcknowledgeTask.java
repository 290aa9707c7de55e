/*
 * Runs as the service's first queued task. It starts billing setup and waits for it, then
 * acknowledges store subscriptions only when the billing server also reports them as activated.
 * The store's unacknowledged purchases are matched to the server's list through a set of purchase
 * tokens.
 */
package com.cynovio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.n;
import com.cynovio.android.iap.BillingResult;
import com.cynovio.android.iap.IapCallbacks.BillingSetupCallback;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Sets the store up (the callback gets the outcome), then acknowledges the subscriptions the store
 * holds unacknowledged that the server lists as the user's activated purchases.
 */
final class AcknowledgeTask extends AbstractGoogleIapTask<Void> {
    @NonNull
    private final BillingSetupCallback callback;

    AcknowledgeTask(@NonNull GoogleIapClient client, @Nullable GoogleUserInfo user,
                    @NonNull BillingSetupCallback callback) {
        super(client, "ACKNOWLEDGE", user);
        this.callback = callback;
    }

    @Override
    public Void execute() throws IapException {
        // join blocks this task's thread until setup answers, so work queued behind this task
        // waits for the store to be ready.
        CompletableFuture<BillingResult> setup = new CompletableFuture<>();
        startBillingSetup(result -> {
            // The callback hears the outcome, success or failure, before the future completes. A
            // failed setup then ends the task quietly, with no exception.
            callback.onBillingSetupFinished(result);
            setup.complete(result);
        });
        if (!setup.join().isSuccess()) {
            return null;
        }
        List<n> unacknowledged = new ArrayList<>();
        for (n purchase : queryPurchases("AUTO_RENEWABLE")) {
            if (!purchase.isAcknowledged()) {
                unacknowledged.add(purchase);
            }
        }
        // With nothing to acknowledge, the server is not asked at all.
        if (unacknowledged.isEmpty()) {
            return null;
        }
        Set<String> verified = new HashSet<>();
        for (Purchase purchase : queryActivatedPurchases(false)) {
            verified.add(purchase.getPurchaseToken());
        }
        for (n purchase : unacknowledged) {
            // A purchase is acknowledged only when its e() value is among the server's purchase
            // tokens; the rest stay unacknowledged.
            if (verified.contains(purchase.e())) {
                acknowledgePurchase(purchase);
            }
        }
        return null;
    }
}
