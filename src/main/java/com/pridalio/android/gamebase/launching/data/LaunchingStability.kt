package com.pridalio.android.gamebase.launching.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * How the internal report may send, from launching data: the collector's app key and its version,
 * whether reporting is on (for everyone or for chosen users) and the lowest level sent.
 */
class LaunchingStability(
    val appKey: String,
    val appKeyVersion: Long,
    val isUseFlag: Boolean,
    val isUseFlagSpecificUser: Boolean,
    val logLevel: String
) : ValueObject()
