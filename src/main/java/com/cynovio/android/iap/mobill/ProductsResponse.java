/*
 * Wraps the products answer; each getData call parses the result object again into a new
 * ProductsBody.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;

class ProductsResponse extends ApiResponse {
    ProductsResponse(String body) throws JSONException {
        super(body);
    }

    ProductsBody getData() throws JSONException {
        return new ProductsBody(getResult());
    }
}
