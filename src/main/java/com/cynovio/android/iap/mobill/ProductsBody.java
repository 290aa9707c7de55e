/*
 * Reads the products result leniently: a missing success flag gives false, and a missing products
 * array gives an empty list.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

import com.cynovio.android.iap.Product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The product list's result: its own success flag, the server's country for this client, the products.
 */
class ProductsBody {
    private final boolean success;
    @Nullable
    private final String countryCode;
    private final List<Product> products = new ArrayList<>();

    ProductsBody(JSONObject json) throws JSONException {
        success = json.optBoolean("success");
        // isNull is true for an absent key and for a JSON null alike, so either case gives a null
        // country code instead of an exception.
        countryCode = json.isNull("countryCode") ? null : json.getString("countryCode");
        JSONArray array = json.optJSONArray("products");
        // The null check sits in the loop condition, so when there is no array the loop never
        // runs.
        for (int i = 0; array != null && i < array.length(); i++) {
            products.add(new Product(array.getJSONObject(i)));
        }
    }

    boolean isSuccess() {
        return success;
    }

    @Nullable
    String getCountryCode() {
        return countryCode;
    }

    List<Product> getProducts() {
        return products;
    }
}
