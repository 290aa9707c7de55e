/*
 * Runs the game's auth flows. Login first gets the IdP's credential from AuthProviderManager, then
 * sends an IdP login request over core's web socket and stores the returned token with
 * core.onLoggedIn. Logout, withdraw, temporary withdrawal and the logged-in ticket start from that
 * stored token through withToken and run as coroutines on GamebaseDispatcher. Callbacks are
 * wrapped by onMainThread, so their answers are posted to the main looper. Outcomes are also
 * reported to core.internalReport when one is set. The IdPs are only logged out or withdrawn after
 * the gateway call succeeds.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.cynovio.android.CynoVioSdk
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.ResponseError
import com.pridalio.android.gamebase.auth.ban.BanPopup
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.BanInfo
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.auth.logout.LogoutRequester
import com.pridalio.android.gamebase.auth.request.IdPLoginRequest
import com.pridalio.android.gamebase.auth.shortterm.suspendIssueShortTermTicket
import com.pridalio.android.gamebase.auth.shortterm.suspendIssueShortTermTicketWithInfo
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.coroutine.GamebaseDispatcher
import com.pridalio.android.gamebase.base.data.AuthProviderCredential
import com.pridalio.android.gamebase.base.result.GamebaseResult
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.websocket.GamebaseRequest
import com.pridalio.android.gamebase.websocket.Response
import com.pridalio.android.gamebase.websocket.ResponseCallback

/**
 * The game's auth calls as GamebaseCore joins them: the IdP's login through AuthProviderManager,
 * then the gateway's login; logout and withdraw on the gateway and the IdP; temporary withdrawal;
 * short-term tickets. Callbacks run on the caller's side of the gateway's answer.
 */
object GamebaseAuth {
    /**
     * The domain of this object's errors. Error 2 (not logged in), error 3 (an
     * IllegalArgumentException thrown inside a withToken block) and error 3999 (no response) are
     * raised under it.
     */
    private const val DOMAIN = "com.pridalio.android.gamebase.auth.GamebaseAuth"

    /**
     * These are getters, not stored values: each use reads the current core and system info, so a
     * changed server API version or app id reaches the next request.
     */
    private val core get() = GamebaseCore.getInstance()
    private val serverApiVersion get() = GamebaseSystemInfo.getInstance().serverApiVersion
    private val appId get() = GamebaseSystemInfo.getInstance().appId

    /** Launching data's IdPs: the first set up the adapters, each later one updates them. */
    @JvmStatic
    fun onLaunchingInfo(context: Context, launchingInfo: LaunchingInfo, firstLaunching: Boolean): GamebaseException? {
        // Only the first launching initializes the providers. It passes the forced remote settings
        // as a map when the client block has any, else null.
        val manager = core.authProviderManager
        val error = if (firstLaunching) {
            val remoteSettings = launchingInfo.getTcgbClient().getForceRemoteSettings()?.let { JsonUtil.toMap(it.toJsonString()) }
            manager.initializeProviders(context, launchingInfo.getIdpInfo(), remoteSettings, false)
        } else {
            // Later launchings raise no initialization error.
            null
        }
        // Runs on every launching, after any initialization, so freshly built adapters also get
        // the info.
        manager.onLaunchingInfoUpdate(launchingInfo)
        return error
    }

    /**
     * IdP sign-in comes first, then the gateway's login with its credential. The callback gets the
     * token only when both succeed.
     */
    @JvmStatic
    fun login(activity: Activity, providerName: String, loginCallback: GamebaseDataCallback<AuthToken>?) {
        val callback = onMainThread(loginCallback)
        val manager = core.authProviderManager
        manager.login(activity, providerName, null, GamebaseDataCallback { loginData, error ->
            if (error != null) {
                core.internalReport?.reportLogin(providerName, null, error)
                callback?.onCallback(null, error)
                return@GamebaseDataCallback
            }
            // Expects the manager to hold settings for providerName and the IdP's login data to be
            // an AuthProviderCredential. The request carries the current server API version and
            // app id.
            val request = IdPLoginRequest(manager.getProviderSettings(providerName)!!, loginData as AuthProviderCredential, serverApiVersion, appId)
            send(request) { response, e ->
                val ban = response?.json?.optJSONObject("ban")
                // A failed login whose response holds a "ban" object shows the ban notice. The
                // caller's callback gets the same error only after the notice is closed, and no
                // token is stored.
                if (e != null && ban != null) {
                    core.internalReport?.reportLogin(providerName, null, e)
                    showBan(activity, JsonUtil.fromJson(ban.toString(), BanInfo::class.java)) { loginCallback?.onCallback(null, e) }
                    return@send
                }
                // The token is parsed even from a failed response, but it is stored in core and
                // passed to the caller only when there is no error. A success that yields no token
                // answers null data with a null error.
                val token = response?.let { ValueObject.fromJson(it.toJsonString(), AuthToken::class.java) }
                if (e == null && token != null) {
                    core.onLoggedIn(providerName, token)
                }
                // A null e reports a successful login.
                core.internalReport?.reportLogin(providerName, null, e)
                callback?.onCallback(token.takeIf { e == null }, e)
            }
        })
    }

    /** The ban notice of a banned user's login; when it is closed, the login answers. */
    private fun showBan(activity: Activity, banInfo: BanInfo, onClosed: () -> Unit) = mainThread.post {
        banPopup.show(activity, banInfo, object : BanPopup.PopupListener {
            override fun onClosed() = onClosed()
        })
    }

    /** Results for the IdPs' sign-in screens and the ban detail page. */
    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        core.authProviderManager.onActivityResult(requestCode, resultCode, data)
        banPopup.onActivityResult(requestCode, resultCode, data)
    }

    /** The gateway's logout, then every IdP's; the token is dropped either way. */
    @JvmStatic
    fun logout(activity: Activity?, logoutCallback: GamebaseCallback?) {
        // The gateway logout runs first. Its error is reported, then the login state is cleared
        // whatever the result.
        val callback = onMainThread(logoutCallback)
        withToken(callback) { userId, accessToken ->
            val error = LogoutRequester(core.webSocket, serverApiVersion, appId).requestLogout(userId, accessToken)
            core.internalReport?.reportLogout(error, null)
            // Cleared before the error check, so a failed gateway logout still leaves the SDK
            // without a token.
            core.onLoggedIn(null, null)
            if (error != null) {
                callback?.onCallback(error)
            } else {
                // Only after the gateway succeeds are all known IdPs logged out; that call answers
                // the callback.
                core.authProviderManager.logoutAllIdPs(activity, core.authProviderManager.getProviderNames().toSet(), callback)
            }
        }
    }

    /** The gateway's withdraw, then every IdP's. */
    @JvmStatic
    fun withdraw(activity: Activity, withdrawCallback: GamebaseCallback?) {
        val callback = onMainThread(withdrawCallback)
        withToken(callback) { userId, accessToken ->
            val error = AuthWithdraw(core.webSocket, serverApiVersion, appId).requestWithdraw(userId, accessToken)
            core.internalReport?.reportWithdraw(error)
            // Unlike logout, a failed withdraw keeps the stored token, so the user stays logged
            // in.
            if (error != null) {
                callback?.onCallback(error)
            } else {
                core.onLoggedIn(null, null)
                core.authProviderManager.withdrawAllIdPs(activity, core.authProviderManager.getProviderNames().toSet(), callback)
            }
        }
    }

    /**
     * The result's Failure becomes the error and its Success the info, so the callback gets one of
     * the two.
     */
    @JvmStatic
    fun requestTemporaryWithdrawal(withdrawalCallback: GamebaseDataCallback<TemporaryWithdrawalInfo>?) {
        val callback = onMainThread(withdrawalCallback)
        // withToken takes a GamebaseCallback, so the data callback is adapted to answer null data
        // with the not-logged-in or argument error.
        withToken(callback?.let { c -> GamebaseCallback { c.onCallback(null, it) } }) { userId, accessToken ->
            val result = AuthWithdraw(core.webSocket, serverApiVersion, appId).requestTemporaryWithdrawal(userId, accessToken)
            val error = (result as? GamebaseResult.Failure)?.error
            core.internalReport?.reportRequestTemporaryWithdrawal(error)
            callback?.onCallback((result as? GamebaseResult.Success)?.value, error)
        }
    }

    /**
     * Asks the gateway to cancel a temporary withdrawal; the error, null on success, is reported
     * and passed on.
     */
    @JvmStatic
    fun cancelTemporaryWithdrawal(cancelCallback: GamebaseCallback?) {
        val callback = onMainThread(cancelCallback)
        withToken(callback) { userId, accessToken ->
            val error = AuthWithdraw(core.webSocket, serverApiVersion, appId).cancelTemporaryWithdrawal(userId, accessToken)
            core.internalReport?.reportCancelTemporaryWithdrawal(error)
            callback?.onCallback(error)
        }
    }

    /** A short-term ticket for the logged-in user. */
    @JvmStatic
    fun issueShortTermTicket(purpose: String, expiresIn: Int, ticketCallback: GamebaseDataCallback<String>?) {
        val callback = onMainThread(ticketCallback)
        // The same adaptation as the temporary withdrawal. Only the stored userId goes into the
        // request; the access token is not used.
        withToken(callback?.let { c -> GamebaseCallback { c.onCallback(null, it) } }) { userId, _ ->
            val (ticket, error) = suspendIssueShortTermTicket(core.webSocket, ShortTermsTicketRequestInfo(userId, purpose, expiresIn))
            callback?.onCallback(ticket, error)
        }
    }

    /** A short-term ticket for a user who has not logged in on this device. */
    @JvmStatic
    fun issueShortTermTicketWithoutLogin(userId: String, purpose: String, expiresIn: Int, ticketCallback: GamebaseDataCallback<String>?) {
        val callback = onMainThread(ticketCallback)
        // Skips withToken: the given userId is used and no stored login is needed, so the
        // not-logged-in error never arises here.
        GamebaseDispatcher.launch("GamebaseAuth") {
            val (ticket, error) = suspendIssueShortTermTicketWithInfo(core.webSocket, ShortTermsTicketRequestInfo(userId, purpose, expiresIn))
            callback?.onCallback(ticket, error)
        }
    }

    /**
     * The handler on the main looper is built on first use.
     */
    private val mainThread by lazy { Handler(Looper.getMainLooper()) }
    /**
     * One popup is shared by showBan and onActivityResult, so a result from the page the popup
     * opened reaches that popup.
     */
    private val banPopup = BanPopup()

    /**
     * Posts data and error to the main thread. A null callback stays null, so callers can keep
     * using ?.
     */
    private fun <T> onMainThread(callback: GamebaseDataCallback<T>?) =
        callback?.let { GamebaseDataCallback<T> { data, e -> mainThread.post { it.onCallback(data, e) } } }

    private fun onMainThread(callback: GamebaseCallback?) =
        callback?.let { GamebaseCallback { e -> mainThread.post { it.onCallback(e) } } }

    /** Runs the block for the logged-in user off the main thread; a bad argument is error 3. */
    private fun withToken(callback: GamebaseCallback?, block: suspend (String, String) -> Unit) {
        // Reads the token once, so the launched block keeps these values even if the login state
        // changes meanwhile.
        val token = core.authToken
        val userId = token?.userId
        val accessToken = token?.accessToken
        // With no token, or one missing userId or accessToken, error 2 is answered at once and
        // nothing is launched.
        if (userId == null || accessToken == null) {
            callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 2, "Not logged in."))
            return
        }
        GamebaseDispatcher.launch("GamebaseAuth") {
            try {
                // An IllegalArgumentException thrown by the block becomes error 3; other
                // exceptions are not caught here.
                block(userId, accessToken)
            } catch (e: IllegalArgumentException) {
                callback?.onCallback(GamebaseError.newError(DOMAIN, 3, e))
            }
        }
    }

    /**
     * Turns the web socket's answer into one (response, error) pair. A transport error gives no
     * response, and a null response is error 3999. A response that is not a success keeps its body
     * next to the converted error, so login can read the ban from it.
     */
    private fun send(request: GamebaseRequest, answer: (Response?, GamebaseException?) -> Unit) {
        core.webSocket.send(request, object : ResponseCallback {
            override fun onResponse(request: GamebaseRequest, response: Response?, error: GamebaseException?) {
                when {
                    error != null -> answer(null, error)
                    response == null -> answer(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, "response null"))
                    !response.isSuccess -> answer(response, ResponseError.Converter.toException(response, DOMAIN, request.getApiId()))
                    else -> answer(response, null)
                }
            }
        })
    }
}
