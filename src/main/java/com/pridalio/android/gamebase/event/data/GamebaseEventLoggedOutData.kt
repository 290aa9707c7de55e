package com.pridalio.android.gamebase.event.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Why the user was logged out.
 */
class GamebaseEventLoggedOutData(val message: String?) : ValueObject()
