/*
 * Shows the terms page in a web view and sends the user's agreement to the server over the web
 * socket. Launching info supplies the URL and the show flag. The web view's custom-scheme redirect
 * is parsed into a sequence, a version and a payload. saveTermsAndRequestUpdate either stores
 * these encrypted when no user id exists yet or sends them at once. A stored payload is resent
 * from onAuthTokenUpdate once a token with a user id arrives. State lives in atomic fields shared
 * between web view callbacks and dispatcher coroutines, and TermsStatusListener instances hear
 * about a failed resend of a pending update.
 */
package com.pridalio.android.gamebase.terms

import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseExceptionUtils.ExceptionStatus
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.coroutine.CallResult
import com.pridalio.android.gamebase.base.coroutine.GamebaseDispatcher
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.websocket.GamebaseRequest
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.component.BaseComponent
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.TermsListener
import com.pridalio.android.gamebase.listener.TermsStatusListener
import com.pridalio.android.gamebase.request.QueryTermsRequest
import com.pridalio.android.gamebase.request.UpdateTermsRequest
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent
import com.pridalio.android.gamebase.util.TermsUtil
import com.pridalio.android.gamebase.websocket.Response
import com.pridalio.android.gamebase.websocket.ResponseCallback
import java.net.URI
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONArray
import org.json.JSONObject

/**
 * The initial values restore an agreement that was kept from an earlier run; a non-null
 * initialUpdatePayload also marks that agreement as pending, which decides whether listeners are
 * notified on failure.
 */
class GamebaseTerms(
        private val webSocket: GamebaseWebSocket,
        initialTermsSeq: Int? = null,
        initialTermsVersion: String? = null,
        initialUpdatePayload: String? = null,
) : GamebaseCore.StateListener, BaseComponent() {

    /**
     * Null until the first launching info arrives; while it is null or empty, showTermsView fails
     * with error 2001.
     */
    private val termsUrl = AtomicReference<String>(null)

    /**
     * -1 means no agreement sequence is held; it is reset to -1 after a successful update request.
     */
    private val termsSeq = AtomicReference<Int>(-1).also {
        initialTermsSeq?.let(it::set)
    }
    private val termsVersion = AtomicReference<String>(null).also {
        initialTermsVersion?.let(it::set)
    }
    /**
     * JSON text of the agreement still to be sent; null means nothing to send, so
     * onAuthTokenUpdate returns early.
     */
    private val termsUpdatePayload = AtomicReference<String>(null).also {
        initialUpdatePayload?.let(it::set)
    }

    /**
     * Add and remove may run on other threads while notifyListeners iterates on the dispatcher;
     * adding the same listener twice keeps one entry.
     */
    private val listeners = CopyOnWriteArraySet<TermsListener>()

    /**
     * Only the constructor sets this to true, and only the failure path of requestUpdateTerms
     * clears it, so listeners are notified at most once for each instance.
     */
    private val updatePending = AtomicBoolean(false).also {
        initialUpdatePayload?.let { _ ->
            it.set(true)
        }
    }
    /**
     * Comes from launching info, is cleared when a saved agreement succeeds, and may then be set
     * again from the redirect's showtermsflag value.
     */
    private val showTermsFlag = AtomicBoolean(false)
    /**
     * Set before the web view opens and cleared only in onShowTermsError, so a second
     * showTermsView call in between gets error 6925.
     */
    private val webViewShown = AtomicBoolean(false)

    /**
     * Guards updateTerms; onUpdateTermsResult clears it on both success and failure.
     */
    private val updateRunning = AtomicBoolean(false)

    /**
     * Each launching info update overwrites both values, so a later update that has no termsUrl
     * disables showTermsView again.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        termsUrl.set(launchingInfo.termsUrl)
        showTermsFlag.set(launchingInfo.showTermsFlag)
    }

    /**
     * Retries an agreement that was saved while no user was logged in, using the sequence held at
     * that moment; without a payload or a user id, nothing is sent.
     */
    override fun onAuthTokenUpdate(authToken: AuthToken, refreshToken: String?, extra: String?) {
        val payload = termsUpdatePayload.get() ?: return

        val userId = authToken.userId
        if (userId.isNullOrEmpty()) return

        // No callback is passed, so only requestUpdateTerms' own success or pending-failure
        // handling follows.
        GamebaseDispatcher.launch("onAuthTokenUpdate()") {
            requestUpdateTerms(webSocket, termsSeq.get(), userId, JSONObject(payload))
        }
    }

    fun showTermsView(activity: Activity, configuration: GamebaseTermsConfiguration?, callback: GamebaseDataCallback<GamebaseDataContainer>?) {
        Logger.d(TAG, "showTermsView")
        // When showTermsFlag is false and no configuration forces showing, the callback gets a
        // container with isTermsUIOpened=false and no error, and no web view opens.
        if (!(showTermsFlag.get() or (configuration?.isForceShow == true))) {
            Logger.d(TAG, "Close terms view. Already agreed.")
            callback?.onCallback(createDataContainer(isTermsUIOpened = false), null)
            return
        }

        if (termsUrl.get().isNullOrEmpty()) {
            val errorMessage = "'showTermsFlag' is false or" +
                    "\n'launchingInfo' is null or" +
                    "\nthe 'termsUrl' is not exist in 'launching.app.termsService'."
            Logger.w(TAG, "Terms URL error : $errorMessage")
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 2001, errorMessage))
            return
        }

        if (webViewShown.get()) {
            val errorMessage = "Gamebase Terms WebView is already shown. Try to make and show it again. The multiple web views are not allowed."
            Logger.w(TAG, "Close terms view : $errorMessage")
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 6925, errorMessage))
            return
        }

        webViewShown.set(true)
        Gamebase.WebView.showWebView(activity, termsUrl.get()!!, GamebaseWebViewConfiguration.newBuilder()
                .setStyle(1)
                .setPopupCalcRule(1)
                .setPopupWidthDp(340)
                .setPopupHeightDp(286)
                .setNavigationBarVisible(false)
                .enableFixedFontSize(configuration?.isFixedFontSize ?: false)
                .enableAutoCloseByCustomScheme(false)
                .build(), {
            onShowTermsError(callback, this, it)
        }, listOf("gamebase://"), { url, exception ->
            handleTermsRedirect("gamebase://termsclose", this, callback, activity, url, exception)
        })
    }

    /**
     * The callback runs from the dispatcher coroutine. On success it receives the raw "terms"
     * string parsed by GamebaseQueryTermsResult.from, and on failure the exception from
     * suspendQueryTermsRequest.
     */
    fun queryTerms(callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
        GamebaseDispatcher.launch("suspendQueryTermsRequest()") {
            when (val result = suspendQueryTermsRequest(webSocket, Gamebase.getUserID())) {
                is CallResult.Success -> {
                    Logger.v(TAG, "suspendQueryTermsRequest() response : ${result.value}")
                    val terms = result.value
                    Logger.v(TAG, "terms : $terms")
                    callback?.onCallback(GamebaseQueryTermsResult.from(terms), null)
                }
                is CallResult.Failure -> {
                    callback?.onCallback(null, result.value)
                }
            }
        }
    }

    fun addListener(listener: TermsListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: TermsListener) {
        listeners.remove(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    fun isWebViewShown(): Boolean {
        return webViewShown.get()
    }

    /**
     * Builds a payload such as {"contents":[{"termsContentSeq":5,"agreed":true}]}, with one object
     * per content in list order. If building the array throws, an empty contents array is sent
     * instead.
     */
    fun updateTerms(termsSeq: Int, version: String, contents: List<GamebaseTermsContent>, callback: GamebaseCallback?) {
        if (updateRunning.get()) {
            callback?.onCallback(GamebaseError.newError(DOMAIN, 6924))
            return
        }

        updateRunning.set(true)

        val termsPayload = JSONObject().apply {
            put("contents", try {
                JSONArray().also { contentsArray ->
                    contents.forEach { content ->
                        contentsArray.put(JSONObject().apply {
                            put("termsContentSeq", content.termsContentSeq)
                            put("agreed", content.agreed)
                        })
                    }
                }
            } catch (e: Exception) {
                JSONArray()
            })
        }

        // If no user is logged in, the save completes at once with no error, so updateRunning is
        // cleared straight away and the payload waits for onAuthTokenUpdate.
        saveTermsAndRequestUpdate(termsSeq, version, termsPayload) {
            onUpdateTermsResult(this, callback, it)
        }
    }

    /**
     * The caller's callback runs before any state cleanup. On success, the stored sequence and
     * payload are dropped, but the version is kept for onTermsSaved. On failure without a pending
     * update, fields and preferences stay unchanged so a later token update can retry.
     */
    fun requestUpdateTerms(webSocket: GamebaseWebSocket, termsSequence: Int, userId: String, terms: JSONObject, callback: GamebaseCallback? = null) {
        GamebaseDispatcher.launch("requestUpdateTerms()") {
            suspendUpdateTermsRequest(webSocket, termsSequence, userId, terms).also { e ->
                callback?.onCallback(e)

                if (ExceptionStatus.isSuccess(e)) {
                    PreferencesUtil.remove("terms_sequence")
                    PreferencesUtil.remove("terms_update_payload")

                    termsUpdatePayload.set(null)
                    termsSeq.set(-1)
                    return@also
                }

                // Only a pending update restored through the constructor reaches this point: its
                // stored data is discarded, including the version, and the listeners are told
                // about the error.
                if (!updatePending.get()) return@also

                PreferencesUtil.remove("terms_sequence")
                PreferencesUtil.remove("terms_version")
                PreferencesUtil.remove("terms_update_payload")

                updatePending.set(false)
                notifyListeners(termsSequence, terms, e!!)
            }
        }
    }

    /**
     * The fields are overwritten first in every case, so onAuthTokenUpdate can later resend
     * exactly this agreement.
     */
    fun saveTermsAndRequestUpdate(termsSeq: Int, version: String, payload: JSONObject, callback: GamebaseCallback?) {
        termsSeq.also(this.termsSeq::set)
        version.also(this.termsVersion::set)
        payload.toString().also(termsUpdatePayload::set)

        val userId = Gamebase.getUserID()
        if (userId.isNullOrEmpty()) {
            // Not logged in yet: keep the agreement locally until a user id is available.
            PreferencesUtil.putEncryptedInt("terms_sequence", this.termsSeq.get())
            PreferencesUtil.putEncryptedString("terms_version", this.termsVersion.get())
            PreferencesUtil.putEncryptedString("terms_update_payload", termsUpdatePayload.get())
            callback?.onCallback(null)
            return
        }

        // When logged in, the sequence and payload are not written to preferences; onTermsSaved
        // stores only the version after the server accepts the agreement.
        requestUpdateTerms(webSocket, termsSeq, userId, payload) {
            onTermsSaved(this, callback, it)
        }
    }

    /**
     * Only listeners that also implement TermsStatusListener are called; if no version is held,
     * they get an empty string.
     */
    private fun notifyListeners(termsSeq: Int, termsUpdatePayload: JSONObject?, e: GamebaseException?) {
        val listeners = listeners.mapNotNull { listener ->
            if (listener is TermsStatusListener) {
                listener
            } else {
                null
            }
        }

        val termsVersion = termsVersion.get() ?: ""
        listeners.forEach {
            it.onTermsNotified(termsSeq, termsVersion, termsUpdatePayload, e)
        }
    }

    /**
     * With agreePush "true", the result holds isTermsUIOpened, agreePush and a pushConfiguration
     * object derived from that same partial JSON. If PushConfiguration.from returns null, putting
     * null leaves out the pushConfiguration key.
     */
    private fun createDataContainer(isTermsUIOpened: Boolean, agreePush: String? = null): GamebaseDataContainer {
        return JSONObject().apply {
            put("isTermsUIOpened", isTermsUIOpened)

            if (agreePush != null) {
                put("agreePush", agreePush)

                val pushConfigurationData = PushConfiguration.from(GamebaseDataContainer(this.toString()))?.let {
                    JSONObject().apply {
                        put("pushEnabled", it.pushEnabled)
                        put("adAgreement", it.adAgreement)
                        put("adAgreementNight", it.adAgreementNight)
                    }
                }

                put("pushConfiguration", pushConfigurationData)
            }
        }.run(JSONObject::toString).run(::GamebaseDataContainer)
    }

    /**
     * Error events and URLs that do not start with the close scheme are ignored, and the page
     * stays open. A query like agreepush=true&showtermsflag=false&termsseq=3&termsversion=1.0
     * becomes key/value pairs, and the first pair with a given key wins.
     */
    private fun handleTermsRedirect(schemeAgreedTerms: String,
                                    terms: GamebaseTerms,
                                    callback: GamebaseDataCallback<GamebaseDataContainer>?,
                                    activity: Activity,
                                    url: String?,
                                    e: GamebaseException?
    ) {
        if (!ExceptionStatus.isSuccess(e) || url.isNullOrEmpty() || !url.startsWith(schemeAgreedTerms)) {
            return
        }

        try {
            // Any URL without a query, any pair without '=', or a non-numeric termsseq throws
            // here. The catch below then reports error 6999 and closes the web view.
            val queryParameters = URI(url).query.split("&").map {
                it.split("=", limit = 2).run { Pair(this[0], this[1]) }
            }

            val agreePush = queryParameters.firstOrNull { it.first == "agreepush" }?.second
            val showTermsFlag = queryParameters.firstOrNull { it.first == "showtermsflag" }?.second

            val termsSeq = queryParameters.firstOrNull { it.first == "termsseq" }?.second?.toInt() ?: -1
            val termsVersion = queryParameters.firstOrNull { it.first == "termsversion" }?.second ?: ""

            // When queryterms is absent, an empty JSON object is sent as the payload, and the
            // sequence falls back to -1.
            val termsPayloadString = queryParameters.firstOrNull { it.first == "queryterms" }?.second?.let {
                TermsUtil.decode(it)
            } ?: JSONObject().toString()
            val termsPayload = JSONObject(termsPayloadString)

            Logger.v(TAG, "agreePush : $agreePush")
            Logger.v(TAG, "showTermsFlag : $showTermsFlag")
            Logger.v(TAG, "termsSeq : $termsSeq")
            Logger.v(TAG, "termsVersion : $termsVersion")
            Logger.v(TAG, "queryTerms : $termsPayloadString")
            Logger.v(TAG, "contents : $termsPayload")

            saveTermsAndRequestUpdate(termsSeq, termsVersion, termsPayload) {
                onTermsAgreed(showTermsFlag, terms, agreePush, callback, activity, it)
            }
        } catch (e: Exception) {
            callback?.onCallback(null, GamebaseError.newError(DOMAIN, 6999, e))
            Gamebase.WebView.closeWebView(activity)
        }
    }

    /**
     * The flag is cleared whatever the result, so the view can be shown again; the callback hears
     * only about errors.
     */
    private fun onShowTermsError(
        callback: GamebaseDataCallback<GamebaseDataContainer>?,
        terms: GamebaseTerms,
        e: GamebaseException?,
    ) {
        if (ExceptionStatus.isError(e)) {
            callback?.onCallback(null, e)
        }
        terms.webViewShown.set(false)
    }

    /**
     * When the request succeeded with a logged-in user, onTermsSaved has already cleared
     * showTermsFlag, so the redirect value set here takes precedence; any value other than "true"
     * or "false" leaves the flag as it is. On failure nothing happens: the callback is not called
     * and the web view stays open.
     */
    private fun onTermsAgreed(
        showTermsFlag: String?,
        terms: GamebaseTerms,
        agreePush: String?,
        callback: GamebaseDataCallback<GamebaseDataContainer>?,
        activity: Activity,
        e: GamebaseException?
    ) {
        if (ExceptionStatus.isSuccess(e)) {
            when (showTermsFlag) {
                "true" -> terms.showTermsFlag.set(true)
                "false" -> terms.showTermsFlag.set(false)
            }

            createDataContainer(true, agreePush).also {
                Logger.v(TAG, "GamebaseDataContainer : $it")
                callback?.onCallback(it, null)
            }

            Gamebase.WebView.closeWebView(activity)
        }
    }

    /**
     * Both outcomes clear updateRunning before the caller hears the result, so updateTerms can be
     * called again from inside that callback.
     */
    private fun onUpdateTermsResult(terms: GamebaseTerms, callback: GamebaseCallback?, e: GamebaseException?) {
        terms.updateRunning.set(false)
        callback?.onCallback(e)
    }

    /**
     * The version is persisted only after the server accepts the agreement; the pending sequence
     * and payload have already been removed by requestUpdateTerms.
     */
    private fun onTermsSaved(terms: GamebaseTerms, callback: GamebaseCallback?, e: GamebaseException?) {
        if (ExceptionStatus.isSuccess(e)) {
            terms.showTermsFlag.set(false)
            PreferencesUtil.putEncryptedString("terms_version", terms.termsVersion.get())
        }

        callback?.onCallback(e)
    }

    /**
     * Resumes with null on success. A transport error is passed through; a missing response
     * becomes TermsUtil.unknownError(); an unsuccessful response becomes an exception carrying the
     * request's code. Each path resumes exactly once.
     */
    suspend fun suspendUpdateTermsRequest(webSocket: GamebaseWebSocket, termsSequence: Int, userId: String?, terms: JSONObject): GamebaseException? {
        return suspendCoroutine { continuation ->
            Logger.v(TAG, "suspendUpdateTermsRequest($userId, $terms)")
            UpdateTermsRequest(termsSequence, userId, terms).also {
                webSocket.send(it, object : ResponseCallback {
                    override fun onResponse(sender: GamebaseRequest, response: Response?, e: GamebaseException?) {
                        Logger.v(TAG, "UpdateTermsRequest() response : $response")

                        if (ExceptionStatus.isError(e)) {
                            continuation.resume(e)
                            return
                        }

                        response ?: run {
                            continuation.resume(TermsUtil.unknownError())
                            return
                        }

                        if (!response.isSuccess) {
                            continuation.resume(response.toException(DOMAIN, it.code))
                            return
                        }

                        continuation.resume(null)
                    }
                })
            }
        }
    }

    /**
     * Follows the same error order as suspendUpdateTermsRequest. On success it returns the
     * response's "terms" value as a string, and if that key cannot be read, it fails with 6999.
     */
    suspend fun suspendQueryTermsRequest(webSocket: GamebaseWebSocket, userId: String?): CallResult<GamebaseException, String> {
        return suspendCoroutine { continuation ->
            Logger.v(TAG, "suspendQueryTermsRequest()")
            QueryTermsRequest(userId).also {
                webSocket.send(it, object : ResponseCallback {
                    override fun onResponse(sender: GamebaseRequest, response: Response?, e: GamebaseException?) {
                        Logger.v(TAG, "QueryTermsRequest() response : $response")
                        if (ExceptionStatus.isError(e)) {
                            continuation.resume(CallResult.failure(e!!))
                            return
                        }

                        if (response == null) {
                            continuation.resume(CallResult.failure(TermsUtil.unknownError()))
                            return
                        }

                        if (!response.isSuccess) {
                            continuation.resume(CallResult.failure(response.toException(DOMAIN, it.code)))
                            return
                        }

                        try {
                            continuation.resume(CallResult.success(JSONObject(response.toString()).getString("terms")))
                        } catch (e: Exception) {
                            continuation.resume(CallResult.failure(GamebaseError.newErrorWithAppendMessage(DOMAIN, 6999, "The 'terms' key is not exist in response.")))
                        }
                    }
                })
            }
        }
    }

    companion object {
        private const val TAG = "GamebaseTerms"
        /**
         * Used as the error domain for every error this class creates.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.terms.GamebaseTerms"
    }
}
