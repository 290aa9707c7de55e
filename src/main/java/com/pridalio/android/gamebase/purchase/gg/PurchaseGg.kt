/*
 * Kotlin object that implements Purchasable and reports the adapter version string.
 */
package com.pridalio.android.gamebase.purchase.gg

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.purchase.Purchasable

@Keep
internal object PurchaseGg : Purchasable {

    override val adapterVersion = "2.58.0"

}
