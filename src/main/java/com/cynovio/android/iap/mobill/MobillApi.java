/*
 * Declares each billing-server operation as one call that takes a request object, and every
 * operation reports failure as MobillException. Purchases go through reserve, verify, status
 * change and the activated or consumable queries. Product details, subscription status and event
 * logging sit beside them.
 */
package com.cynovio.android.iap.mobill;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.Product;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.PurchaseReservation;
import com.cynovio.android.iap.Subscription;

import java.util.List;

/**
 * The billing server's API, as one app (app key and id) in one service zone calls it.
 */
public interface MobillApi {
    String getAppId();

    String getAppKey();

    ServiceZone getServiceZone();

    void setEnabled(boolean enabled);

    Purchase verifyPurchase(VerifyPurchaseRequest request) throws MobillException;

    Purchase verifyPurchaseV2(VerifyPurchaseV2Request request) throws MobillException;

    List<Purchase> queryActivatedPurchases(QueryActivatedPurchasesRequest request) throws MobillException;

    PurchaseReservation reservePurchase(ReservePurchaseRequest request) throws MobillException;

    List<Purchase> queryConsumablePurchases(QueryConsumablePurchasesRequest request) throws MobillException;

    /**
     * Neither this nor logPurchaseEvent returns data; a call that ends without MobillException is
     * the only sign of success.
     */
    void changePurchaseStatus(ChangePurchaseStatusRequest request) throws MobillException;

    List<Subscription> querySubscriptionStatus(SubscriptionStatusRequest request) throws MobillException;

    void logPurchaseEvent(PurchaseEventLog log) throws MobillException;

    List<Product> queryProductDetails(ProductsRequest request) throws MobillException;
}
