/*
 * Asks the billing server for the status of the user's subscriptions, using the cache flag fixed
 * at construction; it makes one query and does no reprocessing.
 */
package com.cynovio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.Subscription;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUserInfo;

import java.util.List;

/**
 * The status of the user's subscriptions on the billing server.
 */
final class QuerySubscriptionsTask extends AbstractGoogleIapTask<List<Subscription>> {
    /**
     * This flag goes unchanged to querySubscriptionsStatus on each execute, so one task instance
     * always asks the same way.
     */
    private final boolean isCache;

    QuerySubscriptionsTask(@NonNull GoogleIapClient client, @Nullable GoogleUserInfo user, boolean isCache) {
        super(client, "QUERY_SUBSCRIPTIONS", user);
        this.isCache = isCache;
    }

    @Override
    public List<Subscription> execute() throws IapException {
        return querySubscriptionsStatus(isCache);
    }
}
