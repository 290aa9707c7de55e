package com.pridalio.android.gamebase.event.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * An SDK event: its category (e.g. "observerHeartbeat") and its data as JSON.
 */
class GamebaseEventMessage(val category: String, val data: String?) : ValueObject()
