package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.ValueObject

/**
 * What the game initializes the SDK with: its app id on the platform, its version, the store it
 * sells through and the service zone ("alpha", "beta" or "real").
 */
class GamebaseConfiguration @JvmOverloads constructor(
    val appId: String,
    val appVersion: String,
    val storeCode: String = "GG",
    val zoneType: String = "real"
) : ValueObject()
