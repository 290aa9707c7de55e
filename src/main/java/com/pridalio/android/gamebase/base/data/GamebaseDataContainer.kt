package com.pridalio.android.gamebase.base.data

/**
 * Data the SDK hands the game as a JSON object's text.
 */
class GamebaseDataContainer(val json: String) {
    override fun toString(): String = json
}
