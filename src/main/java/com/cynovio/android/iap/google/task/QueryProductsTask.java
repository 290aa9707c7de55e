/*
 * Takes the server's product list and asks the store for details once per product type. It then
 * sorts each product into a valid list of PurchaseInfo or an invalid list of Product, both kept in
 * the server's order.
 */
package com.cynovio.android.iap.google.task;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.s;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.Product;
import com.cynovio.android.iap.PurchaseInfo;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's products joined with the store's details: first those the store sells at a valid
 * price, then apart the invalid ones (no store details or no price).
 */
final class QueryProductsTask extends AbstractGoogleIapTask<Pair<List<PurchaseInfo>, List<Product>>> {
    QueryProductsTask(@NonNull GoogleIapClient client, @Nullable GoogleUserInfo user) {
        super(client, "QUERY_PRODUCTS", user);
    }

    @Override
    public Pair<List<PurchaseInfo>, List<Product>> execute() throws IapException {
        List<Product> products = queryProducts();
        // Groups ids by type in first-seen order; for example, A and C of type CONSUMABLE with B
        // of type AUTO_RENEWABLE give two store queries, [A, C] and [B].
        Map<String, List<String>> idsByType = new LinkedHashMap<>();
        for (Product product : products) {
            List<String> ids = idsByType.get(product.getProductType());
            if (ids == null) {
                idsByType.put(product.getProductType(), ids = new ArrayList<>());
            }
            ids.add(product.getProductId());
        }
        Map<String, s> detailsById = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : idsByType.entrySet()) {
            for (s details : queryProductDetailsList(entry.getKey(), entry.getValue())) {
                // Keyed by f(), so a product matches when its id equals that value; for repeated
                // values the last details win.
                detailsById.put(details.f(), details);
            }
        }
        List<PurchaseInfo> valid = new ArrayList<>();
        List<Product> invalid = new ArrayList<>();
        for (Product product : products) {
            s details = detailsById.get(product.getProductId());
            // A product with no matching details, or whose buildPurchaseInfo throws IapException,
            // goes to the invalid list; for example, details only for A and B give valid [A, B]
            // and invalid [C].
            try {
                if (details == null) {
                    invalid.add(product);
                } else {
                    valid.add(buildPurchaseInfo(product, details));
                }
            } catch (IapException e) {
                invalid.add(product);
            }
        }
        return new Pair<>(valid, invalid);
    }
}
