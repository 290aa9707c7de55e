package com.pridalio.android.gamebase.analytics.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A level-up sent for analytics.
 */
class LevelUpData : ValueObject()
