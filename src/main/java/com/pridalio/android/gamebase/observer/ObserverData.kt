package com.pridalio.android.gamebase.observer

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A state change the gateway tells of: its type (e.g. "heartbeat"), code, message and extras.
 */
class ObserverData(
    val type: String,
    val code: Int,
    val message: String? = null,
    val extras: Map<String, Any>? = null
) : ValueObject()
