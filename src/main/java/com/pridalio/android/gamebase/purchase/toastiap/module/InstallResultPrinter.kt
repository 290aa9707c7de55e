/*
 * A result callback that only writes the install outcome's message to the debug log.
 * handleInstallRequired in ToastIapModule hands it to InstallHelper.install after a query result
 * asks for an install.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import com.cynovio.android.iap.IapLogger
import com.pridalio.android.gamebase.purchase.toastiap.result.PurchaseResult
import com.pridalio.android.gamebase.purchase.toastiap.result.ResultCallback

internal class InstallResultPrinter() : ResultCallback {
    override fun onResult(result: PurchaseResult) {
        IapLogger.debug("GbIapModuleImpl", "Install Result : ${result.message}")
    }
}
