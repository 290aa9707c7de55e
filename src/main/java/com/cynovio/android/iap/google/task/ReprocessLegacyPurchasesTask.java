/*
 * Collects the store's in-app purchases and its unacknowledged subscriptions, then runs them
 * through the inherited reprocess path, which gives one result for each purchase. The parent is
 * built with a success answer and an empty update list because this override replaces the parent's
 * execute and never reads them.
 */
package com.cynovio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.n;
import com.cynovio.android.iap.BillingResult;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.PurchaseResult;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reprocesses the store purchases left unprocessed by earlier runs: the in-app ones the store still
 * owns (not consumed) and the subscriptions not acknowledged.
 */
final class ReprocessLegacyPurchasesTask extends ReprocessTask {
    ReprocessLegacyPurchasesTask(@NonNull GoogleIapClient client, @NonNull String logScope,
                                 @Nullable GoogleUserInfo user) {
        super(client, logScope, user, new BillingResult(0, "Success"), Collections.emptyList());
    }

    @Override
    public List<PurchaseResult> execute() throws IapException {
        // Each purchase that queryPurchases returns for CONSUMABLE is kept without a check. Only
        // the AUTO_RENEWABLE ones are filtered, and those already acknowledged are dropped.
        List<n> purchases = new ArrayList<>(queryPurchases("CONSUMABLE"));
        for (n purchase : queryPurchases("AUTO_RENEWABLE")) {
            if (!purchase.isAcknowledged()) {
                purchases.add(purchase);
            }
        }
        return reprocess(purchases);
    }
}
