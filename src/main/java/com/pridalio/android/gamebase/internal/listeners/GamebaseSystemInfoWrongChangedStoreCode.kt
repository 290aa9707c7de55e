package com.pridalio.android.gamebase.internal.listeners

/**
 * A store code change the SDK refused.
 */
class GamebaseSystemInfoWrongChangedStoreCode(
    val currStoreCode: String?,
    val newStoreCode: String?
)
