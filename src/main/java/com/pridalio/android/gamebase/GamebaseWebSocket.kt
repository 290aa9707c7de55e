/*
 * Each request is stored in pending under its transaction id. A coroutine on the IO dispatcher
 * then connects, sends the request and sleeps for its timeout. finish removes the entry and calls
 * it, so whichever comes first completes the request: the answer, a close, a send failure or the
 * timeout. Later ones find nothing. The socket callbacks and the coroutines share pending, and
 * connected is synchronized so concurrent sends open a single client.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.coroutine.GamebaseDispatcher
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.websocket.GamebaseRequest
import com.pridalio.android.gamebase.websocket.Response
import com.pridalio.android.gamebase.websocket.ResponseCallback
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * The connection to the platform gateway. Each request goes out as JSON and its answer is matched
 * by transaction id; a message with no pending transaction is one the server pushed, handed to the
 * push listener. It connects on the first send and again after a close; a request that can't be
 * sent or isn't answered in its timeout fails with SOCKET_ERROR or SOCKET_TIMEOUT. The address is
 * read at each connect.
 */
class GamebaseWebSocket(private val address: () -> String?) {
    /**
     * Concurrent because socket callback threads and send coroutines add and remove entries at the
     * same time.
     */
    private val pending = ConcurrentHashMap<String, (Response?, GamebaseException?) -> Unit>()
    private var client: WebSocketClient? = null

    @Volatile
    var pushListener: ((Response) -> Unit)? = null

    fun send(request: GamebaseRequest, callback: ResponseCallback) =
        transmit(request) { response, e -> callback.onResponse(request, response, e) }

    private fun transmit(request: GamebaseRequest, answer: (Response?, GamebaseException?) -> Unit) {
        // Registered before launching, so an answer that arrives right after the send finds its
        // callback.
        pending[request.transactionId] = answer
        GamebaseDispatcher.launch(Dispatchers.IO + CoroutineName("GamebaseWebSocket.send(${request.getApiId()})")) {
            try {
                connected().send(request.toJsonString())
                Logger.v(TAG, "sent ${request.getApiId()}")
            } catch (e: Exception) {
                finish(request.transactionId, null, GamebaseError.newError(DOMAIN, SOCKET_ERROR, e))
                return@launch
            }
            // Runs even when an answer already arrived; finish then finds no entry and the timeout
            // is dropped. For example, a timeout of 5 waits 5000 ms.
            delay(request.timeout * 1000L)
            finish(request.transactionId, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, SOCKET_TIMEOUT, "No answer to ${request.getApiId()} in ${request.timeout}s."))
        }
    }

    private fun finish(transactionId: String?, response: Response?, e: GamebaseException?): Boolean {
        // remove is atomic, so only one caller gets the callback and each request completes once.
        // A null or already finished id returns false.
        val answer = transactionId?.let { pending.remove(it) } ?: return false
        answer(response, e)
        return true
    }

    @Synchronized
    private fun connected(): WebSocketClient {
        client?.takeIf { it.isOpen }?.let { return it }
        // Both requireNotNull here and check below throw, and transmit turns either into
        // SOCKET_ERROR for that request.
        val url = requireNotNull(address()) { "The gateway address (setting gamebase.gateway.url) is not set." }
        val socket = object : WebSocketClient(URI(url)) {
            override fun onOpen(handshake: ServerHandshake?) = Logger.d(TAG, "connected to $url")

            override fun onMessage(message: String) {
                val response = Response(JSONObject(message))
                if (!finish(response.transactionId, response, null)) {
                    pushListener?.invoke(response)
                }
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                Logger.d(TAG, "closed ($code $reason)")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, SOCKET_ERROR, "The connection closed.")
                // Keys are copied first because finish removes entries during the loop. Every
                // waiting request fails, including any not yet sent on this client.
                pending.keys.toList().forEach { finish(it, null, error) }
            }

            override fun onError(e: Exception) = Logger.w(TAG, "socket error: $e")
        }
        check(socket.connectBlocking(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) { "Can't connect to $url" }
        client = socket
        return socket
    }

    /**
     * client is kept after closing; the next send sees it is not open and connects again.
     */
    fun close() {
        client?.close()
    }

    companion object {
        private const val TAG = "GamebaseWebSocket"
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseWebSocket"
        private const val CONNECT_TIMEOUT_SECONDS = 10L
        const val SOCKET_ERROR = 110
        const val SOCKET_TIMEOUT = 101
    }
}
