package com.cynovio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUserInfo;

import java.util.List;

/**
 * The user's purchases not yet consumed, after the store purchases left unprocessed have been
 * reprocessed (so those are among them).
 */
final class QueryPurchaseStatusTask extends AbstractGoogleIapTask<List<Purchase>> {
    private final boolean isCache;

    QueryPurchaseStatusTask(@NonNull GoogleIapClient client, @Nullable GoogleUserInfo user, boolean isCache) {
        super(client, "QUERY_PURCHASE_STATUS", user);
        this.isCache = isCache;
    }

    @Override
    public List<Purchase> execute() throws IapException {
        ensureUserId();
        newLegacyPurchaseTaskFactory().createTask().execute();
        return queryConsumablePurchases(isCache);
    }
}
