package com.pridalio.android.gamebase.observer

import com.pridalio.android.gamebase.base.ValueObject

/**
 * What observers get: the type and a map of "code", "message" and "data" (the extras).
 */
class ObserverMessage(val type: String, val data: MutableMap<String, Any>?) : ValueObject()
