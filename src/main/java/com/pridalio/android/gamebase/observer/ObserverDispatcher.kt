package com.pridalio.android.gamebase.observer

import com.pridalio.android.gamebase.observer.handler.MessageHandler

/**
 * Turns the data set last into a message and hands it to a handler.
 */
class ObserverDispatcher {
    private var data: ObserverData? = null

    fun setData(data: ObserverData): ObserverDispatcher {
        this.data = data
        return this
    }

    fun post(handler: MessageHandler) {
        val message = data?.let {
            val map = HashMap<String, Any>()
            map["code"] = it.code
            it.message?.let { text -> map["message"] = text }
            it.extras?.let { extras -> map["data"] = org.json.JSONObject(extras) }
            ObserverMessage(it.type, map)
        }
        handler.handle(message)
    }
}
