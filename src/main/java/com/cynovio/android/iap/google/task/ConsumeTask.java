/*
 * Lists the store's CONSUMABLE purchases and collects the purchase tokens the server returns into
 * a set. It then consumes each store purchase whose e() value appears in that set.
 */
package com.cynovio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.n;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUserInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Consumes the in-app store purchases that the server already lists as the user's consumable
 * purchases. Without store purchases it asks the server nothing.
 */
final class ConsumeTask extends AbstractGoogleIapTask<Void> {
    ConsumeTask(@NonNull GoogleIapClient client, @Nullable GoogleUserInfo user) {
        super(client, "CONSUME", user);
    }

    @Override
    public Void execute() throws IapException {
        List<n> owned = queryPurchases("CONSUMABLE");
        if (owned.isEmpty()) {
            return null;
        }
        // A set, so a token the server lists twice is matched once, and each lookup is a hash
        // check instead of a scan.
        Set<String> verified = new HashSet<>();
        for (Purchase purchase : queryConsumablePurchases(false)) {
            verified.add(purchase.getPurchaseToken());
        }
        for (n purchase : owned) {
            // A store purchase the server does not list is left unconsumed.
            if (verified.contains(purchase.e())) {
                consumePurchase(purchase);
            }
        }
        return null;
    }
}
