package com.cynovio.android.iap;

import android.app.Activity;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * The IAP service of one store, made by {@link IapServices#newService}. Results come on the main
 * thread: a purchase's outcome through the configuration's purchases-updated listener ({@link PurchasesUpdatedListener}),
 * everything else through the given callback.
 */
public interface IapService {
    /**
     * The purchases-updated listener: the results of store purchases, one a purchase.
     */
    interface PurchasesUpdatedListener {
        void onPurchasesUpdated(@NonNull List<PurchaseResult> results);
    }

    /**
     * The logged-in user (CynoVioSdk's user id) the purchases belong to; null when nobody is.
     */
    void setUserId(@Nullable String userId);

    void setSetupListener(@Nullable IapCallbacks.BillingSetupCallback listener);

    void purchase(@NonNull Activity activity, @NonNull ProductPurchaseInfo purchaseInfo);

    /**
     * The registered products with the store's prices, and apart the products the store does not sell.
     */
    void queryProducts(@NonNull IapCallbacks.ResultCallback<Pair<List<PurchaseInfo>, List<Product>>> callback);

    void queryActivatedPurchases(@NonNull PurchaseQueryOptions options, @NonNull IapCallbacks.ResultCallback<List<Purchase>> callback);

    /**
     * The purchases not yet consumed, after reprocessing the store purchases left unprocessed.
     */
    void queryConsumablePurchases(@NonNull PurchaseQueryOptions options, @NonNull IapCallbacks.ResultCallback<List<Purchase>> callback);

    void querySubscriptionsStatus(@NonNull IapCallbacks.ResultCallback<List<Subscription>> callback);

    void shutdown();
}
