package com.pridalio.android.gamebase.auth.ticket.data

/**
 * A short-term ticket asked for: whose, what for and for how many seconds.
 */
class ShortTermsTicketRequestInfo(val userId: String, val purpose: String, val expiresIn: Int)
