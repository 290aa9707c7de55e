package com.pridalio.android.gamebase.language

/**
 * Where a text file comes from: FILE is bundled with the SDK itself, ASSET is in the app's assets.
 */
enum class GamebaseStringSourceType {
    FILE,
    ASSET,
}
