package com.pridalio.android.gamebase.base.purchase

/**
 * A store's purchase adapter (e.g. purchase.gg.PurchaseGg): its presence in the build makes the store
 * usable, and its version must be the SDK's.
 */
interface Purchasable {
    val adapterVersion: String
}
