/*
 * Turns store purchases into results, one for each purchase. Each purchase is verified on the
 * server by the transaction read from its payload, has its server status changed, and is then
 * consumed or acknowledged at the store. execute takes the purchases from a purchases-updated
 * answer, and subclasses call reprocess with their own lists. A failed store answer ends the work
 * at once with one failure result that carries no purchase.
 */
package com.cynovio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.n;
import com.cynovio.android.iap.BillingResult;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.PurchaseResult;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUserInfo;
import com.cynovio.android.iap.google.payload.PurchaseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Processes the store's purchases-updated answer: each purchase is verified on the server by the
 * transaction its payload carries, marked VERIFY_COMPLETED, then consumed (consumable products) or
 * acknowledged. One result a purchase; a failed answer gives that one failure.
 */
class ReprocessTask extends AbstractGoogleIapTask<List<PurchaseResult>> {
    /**
     * This is the store's answer. When it is not a success, execute returns it as the only result
     * and never looks at updates.
     */
    @NonNull
    private final BillingResult result;
    @NonNull
    private final List<GoogleIapClient.PurchaseUpdate> updates;

    ReprocessTask(@NonNull GoogleIapClient client, @Nullable GoogleUserInfo user, @NonNull BillingResult result,
                  @NonNull List<GoogleIapClient.PurchaseUpdate> updates) {
        this(client, "REPROCESS", user, result, updates);
    }

    /**
     * logScope lets a subclass tag its calls with a scope other than the default REPROCESS.
     */
    ReprocessTask(@NonNull GoogleIapClient client, @NonNull String logScope, @Nullable GoogleUserInfo user,
                  @NonNull BillingResult result, @NonNull List<GoogleIapClient.PurchaseUpdate> updates) {
        super(client, logScope, user);
        this.result = result;
        this.updates = updates;
    }

    @Override
    public List<PurchaseResult> execute() throws IapException {
        if (!result.isSuccess()) {
            return Collections.singletonList(new PurchaseResult(result, null));
        }
        List<n> purchases = new ArrayList<>();
        for (GoogleIapClient.PurchaseUpdate update : updates) {
            purchases.add(update.getPurchase());
        }
        return reprocess(purchases);
    }

    @NonNull
    List<PurchaseResult> reprocess(@NonNull List<n> purchases) {
        List<PurchaseResult> results = new ArrayList<>();
        for (n storePurchase : purchases) {
            try {
                Purchase purchase = verifyTransaction(storePurchase, PurchaseUtils.getTransaction(storePurchase));
                changePurchaseStatus(purchase);
                // The type is read from the server-verified purchase and compared ignoring case.
                // Any type other than CONSUMABLE is acknowledged.
                if ("CONSUMABLE".equalsIgnoreCase(purchase.getProductType())) {
                    consumePurchase(storePurchase);
                } else {
                    acknowledgePurchase(storePurchase);
                }
                results.add(new PurchaseResult(new BillingResult(0, "Success"), purchase));
            } catch (IapException e) {
                results.add(new PurchaseResult(e.getResult(), null));
            }
        }
        return results;
    }
}
