package com.pridalio.android.gamebase.base

/**
 * A data object that reads and writes itself as JSON; its text is that JSON.
 */
abstract class ValueObject {
    open fun toJsonString(): String = JsonUtil.toJSONString(this)

    override fun toString(): String = toJsonString()

    companion object {
        @JvmStatic
        fun <T> fromJson(json: String, type: Class<T>): T? = JsonUtil.fromJson(json, type)
    }
}
