/*
 * Stand-in for the game platform's gateway (a game's server, not rebuilt here): a websocket server
 * on 127.0.0.1 that answers the SDK's requests from what it holds. A test or the start gives it the
 * apps it knows with their launching data, the items they sell and their terms; it keeps every
 * request it is sent, the users that IdP logins made with their tokens, tickets, withdrawal state
 * and terms agreements, and can push observer messages to the connected SDK.
 */
package com.pridalio.android.gamebase.stubs

import android.util.Base64
import com.pridalio.android.gamebase.util.appIdToSecretKeyFunc
import com.pridalio.android.gamebase.util.hexToBytes
import com.pridalio.android.gamebase.util.updateJsonObject
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

class GatewayServer : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
    private val apps = ConcurrentHashMap<String, JSONObject>()
    private val items = ConcurrentHashMap<String, MutableList<JSONObject>>()
    private val terms = ConcurrentHashMap<String, JSONObject>()
    private val agreements = ConcurrentHashMap<String, MutableMap<Int, Boolean>>()
    private val started = CountDownLatch(1)
    private val users = ConcurrentHashMap<String, String>()
    private val tokens = ConcurrentHashMap<String, String>()
    private val withdrawals = ConcurrentHashMap<String, Long>()
    private val userCount = AtomicInteger()
    private val bans = ConcurrentHashMap<String, JSONObject>()

    /** The user's next logins are refused with this ban (userId, banType, beginDate, endDate, message, csInfo, csUrl). */
    fun ban(userId: String, banInfo: JSONObject) {
        bans[userId] = banInfo
    }

    /** Every request received, in order. */
    val requests: MutableList<JSONObject> = CopyOnWriteArrayList()

    /** The app's launching answer; its secured fields are given plain and sent encrypted. */
    fun addApp(appId: String, launching: JSONObject) {
        apps[appId] = launching
    }

    /**
     * An item the app sells: "gamebaseProductId", "itemSeq", "marketItemId", "storeCode",
     * "productName", and "onSale": false for one no longer sold.
     */
    fun addItem(appId: String, item: JSONObject) {
        items.getOrPut(appId) { CopyOnWriteArrayList() }.add(item)
    }

    /** The app's terms: "termsSeq", "termsVersion" and "contents", each with its "termsContentSeq". */
    fun addTerms(appId: String, appTerms: JSONObject) {
        terms[appId] = appTerms
    }

    /** Starts it and answers its address, for the setting gamebase.gateway.url. */
    fun startServer(): String {
        start()
        check(started.await(10, TimeUnit.SECONDS)) { "The gateway stand-in did not start." }
        return "ws://127.0.0.1:$port"
    }

    fun pushObserver(type: String, code: Int, message: String?, extras: JSONObject?) {
        broadcast(
            JSONObject().put("header", JSONObject().put("apiId", "observer").put("isSuccessful", true))
                .put("type", type).put("code", code).put("message", message).put("extras", extras).toString()
        )
    }

    /** A server push, such as "appKickout", to the connected SDK. */
    fun pushServerPush(type: String) {
        broadcast(JSONObject().put("header", JSONObject().put("apiId", "serverPush").put("isSuccessful", true)).put("type", type).toString())
    }

    override fun onMessage(conn: WebSocket, message: String) {
        val request = JSONObject(message)
        requests.add(request)
        val header = request.getJSONObject("header")
        val appId = header.optString("appId")
        val answer = when (header.getString("apiId")) {
            "getLaunching" -> apps[appId]?.let { succeed(encrypted(JSONObject(it.toString()), appId)) }
                ?: fail(UNKNOWN_APP, "The app id '$appId' is not registered.")
            "getItemList" -> storeItems(request, appId).partition { it.optBoolean("onSale", true) }.let { (onSale, retired) ->
                succeed(JSONObject().put("products", JSONArray(onSale)).put("invalidProducts", JSONArray(retired)))
            }
            "getItem" -> storeItems(request, appId).find { it.optString("gamebaseProductId") == parameter(request, "gamebaseProductId") }
                ?.let { succeed(JSONObject().put("product", it)) } ?: fail(UNKNOWN_ITEM, "No such item.")
            "getItemsWithMarketItemId" ->
                succeed(JSONObject().put("products", JSONArray(storeItems(request, appId).filter { it.optString("marketItemId") == parameter(request, "marketItemId") })))
            "idPLogin" -> idPLogin(appId, request.getJSONObject("payload").getJSONObject("idPInfo"))
            "issueShortTermTicketWithoutLogin" -> request.getJSONObject("parameter").getString("userId").takeIf { it in users.values }
                ?.let { succeed(JSONObject().put("ticket", UUID.randomUUID().toString())) } ?: fail(UNKNOWN_USER, "No such user.")
            "queryTerms" -> terms[appId]?.let { succeed(JSONObject().put("terms", agreed(it, user(header, request)))) }
                ?: fail(UNKNOWN_TERMS, "The app has no terms.")
            "updateTerms" -> updateTerms(appId, header, request)
            else -> loggedIn(header, request.getJSONObject("parameter"))
        }
        answer.getJSONObject("header").put("transactionId", header.optString("transactionId")).put("apiId", header.getString("apiId"))
        conn.send(answer.toString())
    }

    /** The user of the IdP account, made at its first login, with a new token. */
    private fun idPLogin(appId: String, idPInfo: JSONObject): JSONObject {
        val idPCode = idPInfo.getString("idPCode")
        if (apps[appId]?.optJSONObject("launching")?.optJSONObject("app")?.optJSONObject("idP")?.has(idPCode) != true) {
            return fail(UNKNOWN_IDP, "The IdP '$idPCode' is not set for the app.")
        }
        val userId = users.getOrPut("$idPCode:${idPInfo.optString("accessToken")}") { "user-" + userCount.incrementAndGet() }
        bans[userId]?.let { return fail(BANNED_MEMBER, "The user is banned.").put("ban", it) }
        val token = UUID.randomUUID().toString()
        tokens[token] = userId
        return succeed(answerFor(userId).put("accessToken", token))
    }

    private fun answerFor(userId: String): JSONObject =
        JSONObject().put("userId", userId).put("temporaryWithdrawalInfo", withdrawals[userId]?.let { JSONObject().put("gracePeriodDate", it) })

    /** The APIs of a logged-in user: the header's member key is the user's token. */
    private fun loggedIn(header: JSONObject, parameter: JSONObject): JSONObject {
        val userId = tokens[header.optString("memberKey")]
        if (userId == null || userId != parameter.optString("userId")) {
            return fail(INVALID_TOKEN, "The token is not the user's.")
        }
        return when (header.getString("apiId")) {
            "logout" -> succeed(JSONObject()).also { tokens.remove(header.optString("memberKey")) }
            "withdraw" -> succeed(JSONObject()).also {
                users.values.removeAll(setOf(userId))
                tokens.values.removeAll(setOf(userId))
                withdrawals.remove(userId)
            }
            "temporaryWithdrawal" -> {
                withdrawals[userId] = System.currentTimeMillis() + GRACE_PERIOD_MS
                succeed(answerFor(userId))
            }
            "cancelTemporaryWithdrawal" -> withdrawals.remove(userId)?.let { succeed(JSONObject()) } ?: fail(NOT_WITHDRAWING, "No temporary withdrawal.")
            "issueShortTermTicket" -> succeed(JSONObject().put("ticket", UUID.randomUUID().toString()))
            else -> fail(UNKNOWN_API, "The API '${header.getString("apiId")}' is not served.")
        }
    }
    /** The user whose token the header carries, when the parameter names that user. */
    private fun user(header: JSONObject, request: JSONObject) =
        tokens[header.optString("memberKey")]?.takeIf { it == parameter(request, "userId") }

    /** The app's terms, each item with the user's agreement (none: false). */
    private fun agreed(appTerms: JSONObject, userId: String?): JSONObject {
        val answer = JSONObject(appTerms.toString())
        val contents = answer.getJSONArray("contents")
        for (i in 0 until contents.length()) {
            val content = contents.getJSONObject(i)
            content.put("agreed", userId?.let { agreements[it] }?.get(content.getInt("termsContentSeq")) ?: false)
        }
        return answer
    }

    /** Keeps a logged-in user's agreement to the app's current terms. */
    private fun updateTerms(appId: String, header: JSONObject, request: JSONObject): JSONObject {
        val userId = user(header, request) ?: return fail(INVALID_TOKEN, "The token is not the user's.")
        if (terms[appId]?.getInt("termsSeq") != request.getJSONObject("parameter").optInt("termsSeq", -1)) {
            return fail(UNKNOWN_TERMS, "No such terms.")
        }
        val agreed = agreements.getOrPut(userId) { ConcurrentHashMap() }
        val contents = request.getJSONObject("payload").optJSONArray("contents") ?: JSONArray()
        for (i in 0 until contents.length()) {
            agreed[contents.getJSONObject(i).getInt("termsContentSeq")] = contents.getJSONObject(i).getBoolean("agreed")
        }
        return succeed(JSONObject())
    }

    private fun parameter(request: JSONObject, name: String) = request.optJSONObject("parameter")?.optString(name)

    private fun storeItems(request: JSONObject, appId: String) =
        items[appId].orEmpty().filter { it.optString("storeCode") == parameter(request, "storeCode") }

    private fun succeed(body: JSONObject) =
        body.put("header", JSONObject().put("isSuccessful", true).put("resultCode", 0).put("resultMessage", "SUCCESS"))

    private fun fail(code: Int, message: String) =
        JSONObject().put("header", JSONObject().put("isSuccessful", false).put("resultCode", code).put("resultMessage", message))

    private fun encrypted(launching: JSONObject, appId: String): JSONObject {
        launching.updateJsonObject(SECURED_PATHS) { encrypt(it, appIdToSecretKeyFunc(appId)) }
        return launching
    }

    /** The layout the SDK's EncryptUtil reads: 8 free bytes, two markers, the cipher text, a marker, the salt. */
    private fun encrypt(plain: String, password: String): String {
        val salt = ByteArray(8).also { SecureRandom().nextBytes(it) }
        val keyIv = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 325, 256 + 128)).encoded
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keyIv.copyOf(32), "AES"), IvParameterSpec(keyIv.copyOfRange(32, 48)))
        val data = ByteArray(8) + "24393921".hexToBytes() + "6d6e5f65".hexToBytes() +
            cipher.doFinal(plain.toByteArray(Charsets.UTF_8)) + "53286b23".hexToBytes() + salt
        return Base64.encodeToString(data, Base64.NO_WRAP)
    }

    override fun onStart() = started.countDown()

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {}

    override fun onError(conn: WebSocket?, ex: Exception) {
        ex.printStackTrace()
    }

    companion object {
        const val UNKNOWN_APP = -4010001
        const val UNKNOWN_API = -4000001
        const val UNKNOWN_IDP = -4010002
        const val UNKNOWN_USER = -4010003
        const val BANNED_MEMBER = -4010403
        const val INVALID_TOKEN = -4010401
        const val NOT_WITHDRAWING = -4100402
        private const val GRACE_PERIOD_MS = 7 * 24 * 3600 * 1000L
        const val UNKNOWN_ITEM = -4040001
        const val UNKNOWN_TERMS = -4040002
        private val SECURED_PATHS = listOf("launching.tcgbClient.stability.appKey", "tcProduct.*.appKey", "launching.app.idP.*.clientSecret")
    }
}
