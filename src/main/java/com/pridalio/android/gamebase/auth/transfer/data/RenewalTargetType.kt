package com.pridalio.android.gamebase.auth.transfer.data

/**
 * What a transfer-account renewal changes.
 */
enum class RenewalTargetType {
    PASSWORD,
    ID_PASSWORD,
}
