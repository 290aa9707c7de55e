/*
 * Holds the ticket read from the gateway's JSON answer. fromJson parses it with JsonUtil.
 */
package com.pridalio.android.gamebase.auth.ticket.data

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.ValueObject

/** The gateway's answer to a short-term ticket request. */
class ShortTermTicketInfo(val ticket: String?) : ValueObject() {
    companion object {
        @JvmStatic
        fun fromJson(json: String): ShortTermTicketInfo? = try {
            JsonUtil.fromJson(json, ShortTermTicketInfo::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
