/*
 * Static helpers for IAP products: they choose a country code for the device, classify a Product
 * by its type string ignoring case, and convert micro-unit prices to floats.
 */
package com.cynovio.android.iap.util;

import android.content.Context;
import android.text.TextUtils;

import com.cynovio.android.iap.Product;
import com.cynovio.android.device.DeviceHelper;
import com.cynovio.android.util.LocaleHelper;
import com.cynovio.android.util.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * IAP 상품과 관련된 유틸리티 제공
 */
public class ProductHelper {

    /**
     * 디바이스의 통신사 또는 locale을 이용하여 국가 코드
     *
     * @param context Android context
     * @return 국가 구분 이름
     */
    public static String getCountryCode(Context context) {
        // Falls back from the device's country to the default locale's country, and uses "ZZ" when
        // both come back empty.
        String countryCode = DeviceHelper.getCountryCode(context);

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = LocaleHelper.getDefaultCountryCode();
        }

        if (StringUtils.isNullOrEmpty(countryCode)) {
            countryCode = "ZZ";
        }

        return countryCode;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static boolean isAutoRenewable(Product product) {
        return "AUTO_RENEWABLE".equalsIgnoreCase(product.getProductType());
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static boolean isConsumable(Product product) {
        return "CONSUMABLE".equalsIgnoreCase(product.getProductType());
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static boolean isConsumableAutoRenewable(Product product) {
        return "CONSUMABLE_AUTO_RENEWABLE".equalsIgnoreCase(product.getProductType());
    }

    /**
     * Divides by one million at six decimal places with half-even rounding, then narrows to float;
     * for example 1990000 micros gives 1.990000, returned as the nearest float to 1.99.
     */
    public static float toPrice(long micros) {
        return BigDecimal.valueOf(micros)
                .divide(BigDecimal.valueOf(1000000L), 6, RoundingMode.HALF_EVEN)
                .floatValue();
    }

}
