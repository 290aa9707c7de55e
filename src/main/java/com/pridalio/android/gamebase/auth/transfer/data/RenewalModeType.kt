package com.pridalio.android.gamebase.auth.transfer.data

/**
 * How a transfer account is renewed: by the server (AUTO) or with the id and password given (MANUAL).
 */
enum class RenewalModeType {
    AUTO,
    MANUAL,
}
