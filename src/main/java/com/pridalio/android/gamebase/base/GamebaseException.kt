package com.pridalio.android.gamebase.base

import org.json.JSONObject

/**
 * An SDK error: the domain (the class that raised it), a code and the cause. Its text is JSON.
 */
open class GamebaseException(
    val domain: String,
    val code: Int,
    message: String?,
    cause: Throwable?
) : Exception(message, cause) {
    constructor(domain: String, code: Int, cause: Throwable?) : this(domain, code, cause?.message, cause)

    constructor(domain: String, code: Int, message: String?) : this(domain, code, message, null)

    override fun toString(): String = JSONObject()
        .put("domain", domain)
        .put("code", code)
        .putOpt("message", message)
        .putOpt("detailError", cause?.toString())
        .toString()
}
