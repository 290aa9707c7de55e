package com.pridalio.android.gamebase.websocket

import org.json.JSONObject
import java.util.UUID

/**
 * One call to the gateway: a header naming the product, API and caller, then the call's
 * parameters and payload. `put` adds to the payload, as `putPayload` does. The socket waits
 * `timeout` seconds for the answer.
 */
open class GamebaseRequest(
    val productCode: String,
    private val apiId: String,
    val serverApiVersion: String,
    val appId: String?,
    val memberKey: String? = null,
    val timeout: Int = 10
) {
    val transactionId: String = UUID.randomUUID().toString()
    private val parameters = JSONObject()
    private val payload = JSONObject()

    fun getApiId(): String = apiId

    fun putParameter(key: String, value: Any) {
        parameters.put(key, JSONObject.wrap(value))
    }

    fun putPayload(key: String, value: Any?) {
        payload.put(key, JSONObject.wrap(value) ?: JSONObject.NULL)
    }

    fun put(key: String, value: Any?) = putPayload(key, value)

    fun toJsonString(): String {
        val header = JSONObject()
            .put("productId", productCode)
            .put("apiId", apiId)
            .put("serverApiVersion", serverApiVersion)
            .put("appId", appId)
            .put("transactionId", transactionId)
            .put("memberKey", memberKey)
        return JSONObject().put("header", header).put("parameter", parameters).put("payload", payload).toString()
    }

    override fun toString(): String = toJsonString()
}
