/*
 * Asks the billing server for the user's activated purchases, using the cache flag fixed at
 * construction; unlike the purchase-status task, it reprocesses nothing first.
 */
package com.cynovio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUserInfo;

import java.util.List;

/**
 * The user's activated purchases on the billing server.
 */
final class QueryPurchasesTask extends AbstractGoogleIapTask<List<Purchase>> {
    private final boolean isCache;

    QueryPurchasesTask(@NonNull GoogleIapClient client, @Nullable GoogleUserInfo user, boolean isCache) {
        super(client, "QUERY_PURCHASES", user);
        this.isCache = isCache;
    }

    @Override
    public List<Purchase> execute() throws IapException {
        // No ensureUserId call comes first here, and any IapException from the query goes to the
        // caller as it is.
        return queryActivatedPurchases(isCache);
    }
}
