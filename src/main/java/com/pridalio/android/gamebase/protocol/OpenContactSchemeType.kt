package com.pridalio.android.gamebase.protocol

/**
 * How `gamebase://opencontact` opens the customer-service page: `loadurl` loads it in the web view
 * that asked.
 */
@Suppress("EnumEntryName")
enum class OpenContactSchemeType {
    loadurl,
}
