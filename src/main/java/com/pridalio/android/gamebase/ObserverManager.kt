/*
 * ObserverManager is a single shared registry of Observer instances that also relays status
 * messages to the game's event handler. A call to dispatch stores the data in the one
 * ObserverDispatcher and posts it to a MessageHandler. That handler's callback turns the message
 * into a JSON event for GamebaseEventHandlerManager and then passes the same message to every
 * registered observer. The class also nests authentication request classes, each naming an API for
 * AuthRequestBase and filling its parameters and payload in init, plus a limiter that keeps ticket
 * expiry between 1 and 300.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.request.AuthRequestBase
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType
import com.pridalio.android.gamebase.base.RequestValidator
import com.pridalio.android.gamebase.base.util.StringUtils
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.registry.ObserverRegistry
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.observer.ObserverDispatcher
import com.pridalio.android.gamebase.observer.ObserverMessage
import com.pridalio.android.gamebase.observer.Observer
import com.pridalio.android.gamebase.observer.handler.MessageHandler

import java.util.HashMap
import java.util.concurrent.CopyOnWriteArraySet

import org.json.JSONObject

class ObserverManager private constructor() : ObserverRegistry {
    /**
     * Iteration over a CopyOnWriteArraySet works on a snapshot, so an observer that adds or
     * removes observers inside onUpdate does not break the loop in notifyObservers. Duplicates by
     * equals are rejected.
     */
    private val observers: MutableSet<Observer> = CopyOnWriteArraySet()
    /**
     * Every dispatch call reuses this one instance, setting its data and then posting through it.
     */
    val dispatcher: ObserverDispatcher = ObserverDispatcher()
    /**
     * Each message the dispatcher posts ends up in postToEventHandler, which both emits the event
     * and notifies observers.
     */
    private val handler: MessageHandler = MessageHandler { message -> postToEventHandler(message) }

    /**
     * The event name is "observer" joined to the capitalized message type. The payload always has
     * three keys, with defaults for missing entries. For example, data containing only code 0
     * yields {"code":0,"message":"","extras":""}.
     */
    private fun postToEventHandler(message: ObserverMessage?) {
        val json = JSONObject()
        if (message != null) {
            val data: MutableMap<String, Any>? = message.data
            if (data != null) {
                // Any exception while building or sending the event is swallowed here, so
                // notifyObservers below still runs.
                try {
                    val eventName = "observer" + StringUtils.capitalize(message.type)
                    // A missing code is reported as -1.
                    if (!data.containsKey("code")) {
                        json.put("code", -1)
                    } else {
                        json.put("code", data.get("code"))
                    }
                    if (!data.containsKey("message")) {
                        json.put("message", "")
                    } else {
                        json.put("message", data.get("message"))
                    }
                    // The map's "data" entry is published under the key "extras", or as an empty
                    // string when absent.
                    if (!data.containsKey("data")) {
                        json.put("extras", "")
                    } else {
                        json.put("extras", data.get("data"))
                    }
                    GamebaseEventHandlerManager.sendEventMessage(GamebaseEventMessage(eventName, json.toString()))
                } catch (e: Exception) {
                }
            }
        }
        // This runs even when the message or its data is null, so observers are notified whether
        // or not an event was sent.
        notifyObservers(message)
    }

    override fun clear() {
        observers.clear()
    }

    /**
     * A null or duplicate observer is only logged and never throws. A duplicate leaves the set
     * unchanged.
     */
    override fun addObserver(observer: Observer?) {
        if (observer == null) {
            Logger.w("GamebaseObserverManager", "The observer can not be null.")
        } else if (!observers.add(observer)) {
            Logger.w(
                "GamebaseObserverManager",
                "Adding Observer failed. Gamebase already have a same observer."
            )
        }
    }

    /**
     * Removing a null or unregistered observer is only logged.
     */
    override fun removeObserver(observer: Observer?) {
        if (observer == null) {
            Logger.w("GamebaseObserverManager", "The observer can not be null.")
        } else if (!observers.remove(observer)) {
            Logger.w(
                "GamebaseObserverManager",
                "Removing Observer failed. Gamebase does not have the observer(" + observer + ")."
            )
        }
    }

    /**
     * setData returns an object on which post is called, so the data is set before the handler
     * receives it.
     */
    override fun dispatch(data: ObserverData) {
        dispatcher.setData(data).post(handler)
    }

    /**
     * Each onUpdate call has its own try block, so an exception from one observer is printed and
     * logged and the loop goes on to the rest.
     */
    override fun notifyObservers(message: ObserverMessage?) {
        for (observer in observers) {
            try {
                observer.onUpdate(message)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.w(
                    "GamebaseObserverManager",
                    "The GamebaseObserver is null. Please check the observer callee."
                )
            }
        }
    }

    class EmptyHolder

    /**
     * INSTANCE is created only when SingletonHolder is first used. JVM class initialization makes
     * this happen once, even across threads.
     */
    private class SingletonHolder {
        companion object {
            val INSTANCE = ObserverManager()
        }
    }

    companion object {
        /**
         * Every read returns the same ObserverManager held by SingletonHolder.
         */
        val instance: ObserverManager
            get() = SingletonHolder.INSTANCE
    }

    /**
     * Sends the userId parameter after RequestValidator checks it is not null or empty.
     */
    class GetTransferAccountRequest(
        userId: String,
        accessToken: String?,
        serverApiVersion: String,
        appId: String
    ) :
        AuthRequestBase("getTransferAccount", accessToken, serverApiVersion, appId) {
        init {
            RequestValidator.checkNotNullOrEmpty(userId, "userId")
            putParameter("userId", userId)
        }
    }

    /**
     * Same shape as GetTransferAccountRequest, but names the issueTransferAccount API.
     */
    class IssueTransferAccountRequest(
        userId: String,
        accessToken: String?,
        serverApiVersion: String,
        appId: String
    ) :
        AuthRequestBase("issueTransferAccount", accessToken, serverApiVersion, appId) {
        init {
            RequestValidator.checkNotNullOrEmpty(userId, "userId")
            putParameter("userId", userId)
        }
    }

    /**
     * userId is nullable here, so it is validated and then forced non-null. The two enums are sent
     * as their constant names.
     */
    class RenewTransferAccountRequest(
        userId: String?,
        accessToken: String?,
        renewalModeType: RenewalModeType,
        renewalTargetType: RenewalTargetType,
        accountId: String?,
        accountPassword: String?,
        serverApiVersion: String,
        appId: String
    ) :
        AuthRequestBase("renewTransferAccount", accessToken, serverApiVersion, appId) {
        init {
            RequestValidator.checkNotNullOrEmpty(userId, "userId")
            putParameter("userId", userId!!)
            putPayload("renewalModeType", renewalModeType.name)
            putPayload("renewalTargetType", renewalTargetType.name)
            // Empty account fields are sent as null rather than as empty strings. For example,
            // accountId "" and password "pw" produce id null and password "pw".
            val accountMap = HashMap<String, String?>()
            accountMap.put("id", if (StringUtils.isEmpty(accountId)) null else accountId)
            accountMap.put(
                "password",
                if (StringUtils.isEmpty(accountPassword)) null else accountPassword
            )
            putPayload("account", accountMap)
        }
    }

    /**
     * No validation is done. userId is always sent, while the ticket's key and mapped user id are
     * added only when non-null.
     */
    class AddMappingForciblyRequest(
        userId: String,
        currentUserAccessToken: String,
        forcingMappingTicket: ForcingMappingTicket,
        serverApiVersion: String,
        appId: String
    ) :
        AuthRequestBase("addMappingForcibly", currentUserAccessToken, serverApiVersion, appId) {
        init {
            putParameter("userId", userId)
            val forcingMappingKey = forcingMappingTicket.forcingMappingKey
            if (forcingMappingKey != null) {
                putParameter("forcingMappingKey", forcingMappingKey)
            }
            val mappedUserId = forcingMappingTicket.mappedUserId
            if (mappedUserId != null) {
                putParameter("mappedUserId", mappedUserId)
            }
            // The ticket's provider code and access token go in the payload under tokenInfo, not
            // as parameters.
            putPayload(
                "tokenInfo",
                mapOf(
                    "idPCode" to forcingMappingTicket.idPCode,
                    "accessToken" to forcingMappingTicket.accessToken
                )
            )
        }
    }

    /**
     * All three values are validated before the forced non-null calls. The access token is passed
     * to the base request and also sent as a parameter.
     */
    class RemoveMappingRequest(
        providerName: String?,
        userId: String?,
        accessToken: String?,
        serverApiVersion: String,
        appId: String
    ) :
        AuthRequestBase("removeMapping", accessToken, serverApiVersion, appId) {
        init {
            RequestValidator.checkNotNullOrEmpty(providerName, "providerName")
            RequestValidator.checkNotNullOrEmpty(userId, "userId")
            RequestValidator.checkNotNullOrEmpty(accessToken, "accessToken")
            putParameter("idPCode", providerName!!)
            putParameter("userId", userId!!)
            putParameter("accessToken", accessToken!!)
        }
    }

    /**
     * No validation is done. Only userId is sent as a parameter, and the token goes to the base
     * request.
     */
    class TemporaryWithdrawalRequest(
        userId: String,
        accessToken: String,
        serverApiVersion: String,
        appId: String
    ) :
        AuthRequestBase("temporaryWithdrawal", accessToken, serverApiVersion, appId) {
        init {
            putParameter("userId", userId)
        }
    }

    /**
     * Same shape as TemporaryWithdrawalRequest, for the cancelTemporaryWithdrawal API.
     */
    class CancelTemporaryWithdrawalRequest(
        userId: String,
        accessToken: String,
        serverApiVersion: String,
        appId: String
    ) :
        AuthRequestBase("cancelTemporaryWithdrawal", accessToken, serverApiVersion, appId) {
        init {
            putParameter("userId", userId)
        }
    }

    /**
     * Same shape again, but the access token may be null here.
     */
    class WithdrawRequest(
        userId: String,
        accessToken: String?,
        serverApiVersion: String,
        appId: String
    ) :
        AuthRequestBase("withdraw", accessToken, serverApiVersion, appId) {
        init {
            putParameter("userId", userId)
        }
    }

    /**
     * userId and accessToken are both checked, then sent as parameters. The token is also passed
     * to the base request.
     */
    class LogoutRequest(
        userId: String?,
        accessToken: String?,
        serverApiVersion: String,
        appId: String
    ) :
        AuthRequestBase("logout", accessToken, serverApiVersion, appId) {
        init {
            RequestValidator.checkNotNullOrEmpty(userId, "userId")
            RequestValidator.checkNotNullOrEmpty(accessToken, "accessToken")
            putParameter("userId", userId!!)
            putParameter("accessToken", accessToken!!)
        }
    }

    /**
     * Both short-term ticket requests share this limiter.
     */
    object ExpiresInLimiter {
        /**
         * 입력받은 요청 유효시간의 값을 1 과 300 사이의 값으로 제한한다.
         *
         * @param expiresIn 설정하고자 하는 요청 유효시간.
         * @return 조정된 요청 유효시간.
         */
        fun clampExpiresIn(expiresIn: Int): Int {
            var expiresIn = expiresIn
            // For example, 0 becomes 1, 500 becomes 300, and 120 is returned unchanged.
            if (expiresIn < 1) {
                expiresIn = 1
            } else if (expiresIn > 300) {
                expiresIn = 300
            }
            return expiresIn
        }
    }

    /**
     * Authentication 서버에 단기 토큰 티켓 발급을 요청하는 클래스.
     */
    class IssueShortTermTicketRequest(shortTermsTicketRequestInfo: ShortTermsTicketRequestInfo) :
        AuthRequestBase(
            "issueShortTermTicket",
            Gamebase.getAccessToken(),
            GamebaseSystemInfo.getInstance().getServerApiVersion(),
            GamebaseSystemInfo.getInstance().getAppId()
        ) {
        /**
         * The access token, server API version and app id were read when the object was built, so
         * the current login state at that moment is what gets sent.
         */
        init {
            putParameter("userId", shortTermsTicketRequestInfo.userId)
            putParameter("purpose", shortTermsTicketRequestInfo.purpose)
            // The expiry is clamped before it is sent, whatever value ShortTermsTicketRequestInfo
            // holds.
            putParameter(
                "expiresIn",
                ExpiresInLimiter.clampExpiresIn(shortTermsTicketRequestInfo.expiresIn)
            )
        }
    }

    /**
     * Authentication 서버에 단기 토큰 티켓 발급을 요청하는 클래스.
     */
    class IssueShortTermTicketWithoutLoginRequest(shortTermsTicketRequestInfo: ShortTermsTicketRequestInfo) :
        AuthRequestBase(
            "issueShortTermTicketWithoutLogin",
            null,
            GamebaseSystemInfo.getInstance().getServerApiVersion(),
            GamebaseSystemInfo.getInstance().getAppId()
        ) {
        /**
         * A null access token is passed to the base request here, so this request does not depend
         * on a logged-in session. The parameters match IssueShortTermTicketRequest.
         */
        init {
            putParameter("userId", shortTermsTicketRequestInfo.userId)
            putParameter("purpose", shortTermsTicketRequestInfo.purpose)
            putParameter(
                "expiresIn",
                ExpiresInLimiter.clampExpiresIn(shortTermsTicketRequestInfo.expiresIn)
            )
        }
    }
}
