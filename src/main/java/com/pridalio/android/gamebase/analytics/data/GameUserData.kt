package com.pridalio.android.gamebase.analytics.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The game's user data sent for analytics.
 */
class GameUserData : ValueObject()
