/*
 * Picks the IapStore for a store code at runtime: ToastIapModule when the IAP library's
 * IapServices class loads, otherwise an UnavailableStore.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import android.content.Context

internal object StoreFactory {
    @JvmStatic
    fun createStore(context: Context, appKey: String, storeCode: String, serviceZone: String): IapStore {
        return if (isPackageExists("com.cynovio.android.iap.IapServices")) {
            ToastIapModule(context, appKey, storeCode, serviceZone)
        } else {
            UnavailableStore(storeCode)
        }
    }

    private fun isPackageExists(className: String): Boolean {
        return try {
            // Only ClassNotFoundException counts as absent; other loading errors propagate.
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
