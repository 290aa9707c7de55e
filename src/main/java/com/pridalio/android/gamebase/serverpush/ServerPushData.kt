package com.pridalio.android.gamebase.serverpush

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A message the gateway pushes, such as a kickout.
 */
class ServerPushData(val type: String?) : ValueObject()
