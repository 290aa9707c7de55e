/*
 * Builds the products URL once and carries appId and clientCache as query parameters rather than
 * in a JSON body.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * GET /v1/products on the billing server: the app's registered products.
 */
class ProductDetailsCall extends MobillRequest {
    private final URL url;

    ProductDetailsCall(URL baseUrl, String appKey, String appId, ProductsRequest request) throws MalformedURLException {
        super(appKey, null);
        // Trailing slashes are removed so the path joins with one slash; Uri.Builder encodes the
        // values, and the flag is sent as true or false.
        url = new URL(Uri.parse(baseUrl.toString().replaceAll("/+$", "") + "/v1/products").buildUpon()
                .appendQueryParameter("appId", appId)
                .appendQueryParameter("clientCache", String.valueOf(request.isClientCache()))
                .build().toString());
    }

    @Override
    public URL getUrl() {
        return url;
    }
}
