package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.ValueObject

/**
 * What the game initializes the SDK with.
 */
class GamebaseConfiguration : ValueObject()
