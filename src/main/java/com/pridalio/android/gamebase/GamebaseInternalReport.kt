/*
 * Collects internal diagnostic events from the SDK's purchase, push, auth, domain, observer,
 * server push and terms callbacks and turns them into leveled log records. Construction starts a
 * background thread that chooses a launching stability (passed in, or read from a bundled file and
 * from encrypted preferences), saves it, builds a cynovio logger and finally sets initStatus to
 * INITIALIZED before registering an InternalReportListener. post and report poll initStatus, so
 * work requested during setup is delayed for a bounded time, and canReport drops any log unless
 * the stability enables reporting and the level passes. Callback methods build field maps with
 * toFieldMap and hand them to logging helpers such as logWithLevel and logPurchaseWithException;
 * some failure paths go through runThrottled, paired with resetThrottle on the same key when the
 * operation succeeds.
 */
package com.pridalio.android.gamebase

import android.content.Context
import android.content.pm.PackageManager
import com.cynovio.android.ServiceZone
import com.cynovio.android.logger.LogLevel
import com.cynovio.android.logger.LoggerConfig
import com.cynovio.android.logger.LoggerManager
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.authevent.AuthEventListener
import com.pridalio.android.gamebase.base.EventDispatcher
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseExceptionUtils
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.coroutine.GamebaseDispatcher
import com.pridalio.android.gamebase.base.domain.DomainInfo
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.payment.PaymentContractsItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.component.BaseComponent
import com.pridalio.android.gamebase.domainevent.DomainConnectListener
import com.pridalio.android.gamebase.event.data.GamebaseEventLoggedOutData
import com.pridalio.android.gamebase.eventlistener.ObserverEventListener
import com.pridalio.android.gamebase.eventlistener.ServerPushEventListener
import com.pridalio.android.gamebase.internal.data.InternalReportStability
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode
import com.pridalio.android.gamebase.internalreport.resetThrottle
import com.pridalio.android.gamebase.internalreport.runThrottled
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LanguageStringLoader
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStability
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.report.ReportBase
import com.pridalio.android.gamebase.report.ReportListener
import com.pridalio.android.gamebase.report.ReportProvider
import com.pridalio.android.gamebase.report.RequestValidator
import com.pridalio.android.gamebase.reportlistener.InternalReportListener
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.stringloader.LocalizedStringLoader
import com.pridalio.android.gamebase.systemevent.SystemEventListener
import com.pridalio.android.gamebase.throttle.BackoffPolicy
import com.pridalio.android.gamebase.throttle.CountPolicy
import com.pridalio.android.gamebase.throttle.IntervalPolicy
import com.pridalio.android.gamebase.util.decryptWithHexPassword
import kotlin.concurrent.thread
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

/**
 * Implements many listener interfaces so one instance can receive core data, system, purchase,
 * item list, TAA, push, terms, observer, server push, auth, domain and report events; appTypeCode
 * is public and is overwritten by onLaunchingInfoUpdate.
 */
class GamebaseInternalReport(
    context: Context,
    launchingStability: LaunchingStability? = null,
    zoneType: String?,
    var appTypeCode: String? = null
) : BaseComponent(), GamebaseEventHub.CoreDataListener, SystemEventListener, ReportBase, RequestValidator, ReportProvider,
    GamebaseCallbackHub.PurchaseListener, GamebaseCallbackHub.ItemListListener, GamebaseCallbackHub.TaaListener,
    GamebaseCallbackHub.PushListener, GamebaseCallbackHub.TermsListener, ObserverEventListener, ServerPushEventListener,
    AuthEventListener, DomainConnectListener, ReportListener {

    /**
     * Lifecycle of the background setup: the constructor moves from NOT_INITIALIZED to
     * ASYNC_INITIALIZING before starting the thread, and the thread sets INITIALIZED at its end
     * whether or not a stability or logger was obtained.
     */
    enum class InitStatus {
        NOT_INITIALIZED,
        ASYNC_INITIALIZING,
        INITIALIZED,
    }

    /**
     * Null until the init thread finishes, and stays null when no stability is found or logger
     * creation fails; report and onLoginSuccess then skip the logger silently.
     */
    private var logger: com.cynovio.android.logger.Logger? = null
    /**
     * Configuration for the resolved zone; canReport needs it non-null, and its use flags and
     * logLevel decide which logs pass.
     */
    private var stability: LaunchingStability? = null
    /**
     * Assigned on the init thread only when no launchingStability was passed in, and again on
     * every later assignment of gamebaseStringSourceInfoPair.
     */
    private lateinit var gamebaseStringLoader: LanguageStringLoader

    /**
     * Atomic because it is written on the init thread and read from GamebaseDispatcher coroutines
     * and from whatever thread calls report.
     */
    private var initStatus = AtomicReference(InitStatus.NOT_INITIALIZED)

    // Recreates the string loader whenever the string source changes
    private var gamebaseStringSourceInfoPair: Pair<GamebaseStringSourceType, String> by object : ObservableProperty<Pair<GamebaseStringSourceType, String>>(Pair(GamebaseStringSourceType.FILE, "defaultstability.txt")) {
        // Kotlin's ObservableProperty calls afterChange only on assignment, never for the initial
        // FILE pair, which is why the init thread creates the loader itself before loading.
        override fun afterChange(property: KProperty<*>, oldValue: Pair<GamebaseStringSourceType, String>, newValue: Pair<GamebaseStringSourceType, String>) {
            gamebaseStringLoader = LocalizedStringLoader.create(newValue)
        }
    }

    init {
        // Set before the thread starts so that post and report calls made right after construction
        // see ASYNC_INITIALIZING and wait instead of running against a null logger.
        initStatus.set(InitStatus.ASYNC_INITIALIZING)
        // Runs synchronously on the constructing thread, before the zone is resolved and before
        // the background thread starts.
        prepareInternalReport(context)

        // Resolved once on the calling thread; the same string selects the stability entry, keys
        // the saved JSON and becomes the ServiceZone.
        val resolvedZoneType = resolveZoneType(zoneType)

        // Everything inside runs on a new plain thread, so the constructor returns before
        // stability or logger exist.
        thread {
            var stability = launchingStability
            // A caller-supplied stability skips both the bundled file and the stored preferences;
            // only a null one triggers the lookup below.
            if (stability == null) {
                try {
                    gamebaseStringLoader = LocalizedStringLoader.create(gamebaseStringSourceInfoPair)
                    // The loaded contents are decrypted before parsing; a null load result leaves
                    // fileContents null, and the bundled stability then stays null without any
                    // exception.
                    val fileContents = gamebaseStringLoader.load(context, gamebaseStringSourceInfoPair.second)?.let { decryptWithHexPassword(it) }
                    val internalReportStability = fileContents?.let { JsonUtil.fromJson(it, InternalReportStability::class.java) }
                    // Any zone string other than alpha or beta, including an unexpected stored
                    // value, picks the real entry.
                    stability = internalReportStability?.let { stabilities ->
                        when (resolvedZoneType) {
                            "alpha" -> stabilities.alpha
                            "beta" -> stabilities.beta
                            else -> stabilities.real
                        }
                    }

                    // Kept in its own try so that a missing or unreadable stored configuration
                    // only leaves storedStability null and the bundled stability can still be
                    // used.
                    var storedStability: LaunchingStability? = null
                    try {
                        val storedConfig = PreferencesUtil.getEncryptedString("internal_report_configuration", null)
                        if (!storedConfig.isNullOrEmpty()) {
                            val storedStabilities = JsonUtil.fromJson(storedConfig, InternalReportStability::class.java)
                            storedStability = when (resolvedZoneType) {
                                "alpha" -> storedStabilities.alpha
                                "beta" -> storedStabilities.beta
                                else -> storedStabilities.real
                            }
                        }
                    } catch (e: Exception) {
                        Logger.v("GamebaseInternalReport", "There's not exist in preference : INTERNAL_REPORT_CONFIGURATION")
                        storedStability = null
                    }

                    // The stored configuration wins unless the bundled one has a newer app key version
                    stability = if (storedStability != null && (stability == null || storedStability!!.appKeyVersion >= stability!!.appKeyVersion)) {
                        storedStability
                    } else {
                        stability
                    }
                } catch (e: Exception) {
                    // Any failure while loading, decrypting or parsing the bundled file discards
                    // the partial choice, so stability ends up null and canReport rejects every
                    // log.
                    e.printStackTrace()
                    Logger.w("GamebaseInternalReport", "Failed to load defaultstability.txt : ${e.message}")
                    stability = null
                }
            }

            // The qualified assignment writes the class field; the local of the same name shadows
            // it inside the thread.
            this@GamebaseInternalReport.stability = stability
            // Captured from the inner catch so the wrong-usage report is sent only after
            // initialization completes, not while the status is still ASYNC_INITIALIZING.
            var preferencesException: Exception? = null
            logger = stability?.let {
                try {
                    // The saved JSON holds only the resolved zone's entry, for example a single
                    // beta key when the zone is beta, so only that key is present for the next
                    // start's lookup.
                    val savedConfig = JSONObject().put(resolvedZoneType, JSONObject(it.toJsonString()))
                    try {
                        // A failure here is only recorded; the logger is still built from the
                        // selected stability.
                        PreferencesUtil.putEncryptedString("internal_report_configuration", savedConfig.toString())
                    } catch (e: Exception) {
                        preferencesException = e
                        e.printStackTrace()
                        Logger.w("GamebaseInternalReport", "Exception occurred : ${e.message}")
                    }

                    // Upper-cases the zone with Locale.ROOT so the result does not depend on the
                    // device locale; REAL is passed as the fallback.
                    val serviceZone = ServiceZone.toServiceZone(resolvedZoneType.uppercase(Locale.ROOT), ServiceZone.REAL)
                    val loggerConfiguration = LoggerConfig.ConfigBuilder().apply {
                        setAppKey(it.appKey)
                        setServiceZone(serviceZone)
                    }.build()

                    // An IllegalStateException is taken to mean a logger for this app key exists
                    // and is answered by fetching it; a NameNotFoundException leaves the logger
                    // null.
                    try {
                        LoggerManager.getInstance().createLogger(context, loggerConfiguration)
                    } catch (e: IllegalStateException) {
                        // A logger for this app key already exists
                        LoggerManager.getInstance().getLogger(it.appKey)
                    } catch (e: PackageManager.NameNotFoundException) {
                        null
                    }
                } catch (e: Exception) {
                    // Any other failure, such as bad JSON from toJsonString, leaves the logger
                    // null while stability stays set, so canReport may pass but nothing is sent.
                    e.printStackTrace()
                    Logger.w("GamebaseInternalReport", "Failed to initialize GamebaseInternalReport logger : ${e.message}")
                    null
                }
            }

            // Reached on every path, so waiters in post and report stop polling even when
            // stability or logger ended up null.
            initStatus.set(InitStatus.INITIALIZED)
            // Registration follows the status change, so a listener callback that reads initStatus
            // sees INITIALIZED.
            EventDispatcher.addListener(InternalReportListener(this@GamebaseInternalReport))

            preferencesException?.let {
                try {
                    // Runs last, after status and listener are in place; a failure of this report
                    // is caught and only logged.
                    reportWrongUsage(
                        "GamebaseInternalReport.init",
                        "PreferencesUtil.sInstance == null",
                        GamebaseError.newError("com.pridalio.android.gamebase.GamebaseInternalReport", 6049, it)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.w("GamebaseInternalReport", "Exception occurred : ${e.message}")
                }
            }
        }
    }

    // Runs func once initialization has finished, waiting up to two seconds for it
    fun post(func: GamebaseInternalReport.() -> Unit) {
        // Launches on GamebaseDispatcher, so the call returns at once and func never runs on the
        // caller's stack.
        GamebaseDispatcher.launch("GamebaseInternalReport.post") {
            // Polls every 150 ms while setup runs: 13 waits reach 1950 ms, still below 2000, so a
            // 14th brings the total to 2100 ms before the loop gives up.
            val postInitTimeoutMs = 2000L
            val intervalMs: Long = 150

            var totalWaitedMs: Long = 0
            while (isStillInitializing(initStatus.get(), totalWaitedMs, postInitTimeoutMs)) {
                delay(intervalMs)
                totalWaitedMs += intervalMs
            }

            // After a timeout, or if status never left NOT_INITIALIZED, func is dropped without
            // notice.
            if (isInitializedStatus(initStatus.get())) {
                this@GamebaseInternalReport.func()
            }
        }
    }

    /**
     * True only while setup runs and the waited time is below the limit; NOT_INITIALIZED and
     * INITIALIZED both end the wait at once.
     */
    private fun isStillInitializing(status: InitStatus, totalElapsedMs: Long, timeoutMs: Long) =
            status == InitStatus.ASYNC_INITIALIZING && totalElapsedMs < timeoutMs

    private fun isInitializedStatus(status: InitStatus) = status == InitStatus.INITIALIZED

    /**
     * Sends one log through the cynovio logger and returns the inputs as a map whether or not
     * anything was sent, since sending may happen later on a coroutine.
     */
    fun report(
        logLevel: LogLevel,
        category: String,
        stabilityCode: String,
        customFields: Map<String, Any>
    ): Map<String, Any> {
        // Wrapped in a Runnable so the same check-and-send runs inline or from the deferred
        // coroutine; canReport is evaluated when the Runnable runs, not when report is called.
        val loggingFunc = Runnable {
            logger?.run {
                if (canReport(initStatus.get(), stability, logLevel)) {
                    when (logLevel) {
                        LogLevel.DEBUG -> debug(category, stabilityCode, customFields)
                        LogLevel.INFO -> info(category, stabilityCode, customFields)
                        LogLevel.WARN -> warn(category, stabilityCode, customFields)
                        LogLevel.ERROR -> error(category, stabilityCode, customFields)
                        LogLevel.FATAL -> fatal(category, stabilityCode, customFields)
                        else -> { }
                    }
                }
            }
        }

        // While initialization is still running, the log is deferred for up to five seconds
        val maxWaitMs = 5000L
        // Example: with 200 ms steps and a 5000 ms cap the coroutine sleeps once, then keeps
        // sleeping while still initializing, at most 25 sleeps in total; loggingFunc then runs
        // even if setup has not finished, and canReport drops the log in that case.
        val intervalMs = 200L
        var elapsedTime: Long = 0
        // Only ASYNC_INITIALIZING defers; NOT_INITIALIZED or INITIALIZED send on the calling
        // thread right away, with elapsedTime still 0.
        if (isInitializingBeforeTimeout(initStatus.get(), elapsedTime, maxWaitMs)) {
            GamebaseDispatcher.launch("GamebaseInternalReport.report") {
                delay(intervalMs)
                elapsedTime += intervalMs

                while (isInitializingBeforeTimeout(initStatus.get(), elapsedTime, maxWaitMs)) {
                    delay(intervalMs)
                    elapsedTime += intervalMs
                }

                loggingFunc.run()
            }
        } else {
            loggingFunc.run()
        }

        // The returned map mirrors the arguments, not the delivery result.
        return mapOf(
            "logLevel" to logLevel,
            "category" to category,
            "stabilityCode" to stabilityCode,
            "customFields" to customFields,
        )
    }

    private fun isInitializingBeforeTimeout(status: InitStatus, totalElapsedMs: Long, timeoutMs: Long) =
            status == InitStatus.ASYNC_INITIALIZING && totalElapsedMs < timeoutMs

    /**
     * Requires INITIALIZED, a stability, and at least one of isUseFlag or isUseFlagSpecificUser;
     * then compares priorities, so a stability logLevel of WARN lets WARN through and drops any
     * level whose priority is below WARN's.
     */
    private fun canReport(status: InitStatus, stability: LaunchingStability?, logLevel: LogLevel): Boolean {
        if (status != InitStatus.INITIALIZED || stability == null || !(stability.isUseFlag || stability.isUseFlagSpecificUser)) {
            return false
        }
        // stability.logLevel must be the exact name of a LogLevel constant for valueOf to resolve
        // it.
        return logLevel.priority >= LogLevel.valueOf(stability.logLevel).priority
    }

    /**
     * Only a Boolean true value counts; a null map, a missing key or the string "true" gives
     * false.
     */
    private fun isInternalCall(eventCustomFields: Map<String, Any>?) = eventCustomFields != null && eventCustomFields.containsKey("is_internal_call") && eventCustomFields["is_internal_call"] == true

    /**
     * A non-empty zone is used as given; otherwise the stored last-user zone, falling back to
     * "real" when it is absent, null or when reading preferences throws.
     */
    private fun resolveZoneType(zoneType: String?): String {
        return if (zoneType.isNullOrEmpty()) {
            try {
                PreferencesUtil.getEncryptedString("init_last_user_zone_type", "real") ?: "real"
            } catch (e: Exception) {
                "real"
            }
        } else zoneType
    }

    /**
     * Reports false until the init thread has set stability, and keeps returning false when no
     * stability was found.
     */
    fun isUseFlagSpecificUser(): Boolean {
        return stability?.isUseFlagSpecificUser ?: false
    }

    /**
     * Returns 0 until a stability is set, and when none was found.
     */
    fun getAppKeyVersion(): Long {
        return stability?.appKeyVersion ?: 0L
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        this.appTypeCode = launchingInfo.appTypeCode
    }

    /**
     * Each non-null value is set on the logger when one exists and is always persisted to
     * encrypted preferences, so a null logger still records the last user and IdP.
     */
    override fun onLoginSuccess(authToken: AuthToken, termsOwnerID: String?, imgPath: String?) {
        authToken.userId?.let {
            logger?.setField("GBLastLoggedInUserID", it)
            PreferencesUtil.putEncryptedString("auth_last_logged_in_user_id", it)
        }

        Gamebase.getLastLoggedInProvider()?.let {
            logger?.setField("GBLastLoggedInIDP", it)
            PreferencesUtil.putEncryptedString("auth_last_logged_in_idp", it)
        }
    }

    /**
     * Logged at INFO in the Event category with the whole server push payload as one field.
     */
    private fun reportServerPushTransferKickout(eventServerPushData: ServerPushData) {
        val eventCustomFields = toFieldMap("GBServerPushData" to eventServerPushData)
        logWithLevel(LogLevel.INFO, this, eventCustomFields, "Event", null, "SERVERPUSH_TRANSFER_KICKOUT")
    }

    /**
     * Only initialization results are handled: a repeated terminated-service failure is skipped, a
     * success clears the failure throttle, and other failures go through a CountPolicy throttle
     * under the same key before reportInitFailedMultipleTimes.
     */
    override fun <T> onCoreDataEvent(event: T) {
        when (event) {
            is GamebaseCoreDataInitializeResult -> {
                // Checked before the success test because isPreviouslyTerminatedService also
                // clears its preference flag on success.
                if (isPreviouslyTerminatedService(event.gbException)) {
                    return
                }

                if (GamebaseExceptionUtils.ExceptionStatus.isSuccess(event.gbException)) {
                    resetThrottle("reportInitFailedMultipleTimes")
                    return
                }

                runThrottled("reportInitFailedMultipleTimes", CountPolicy()) {
                    reportInitFailedMultipleTimes(event.configuration, event.gbException)
                }
            }
            else -> Unit
        }
    }

    // Flags an init failure that may come from a terminated service; returns true when it was already flagged
    private fun isPreviouslyTerminatedService(ex: GamebaseException?): Boolean {
        if (GamebaseExceptionUtils.ExceptionStatus.isSuccess(ex)) {
            removeTerminatedServiceFlag()
            return false
        }
        // Only code 3 can lead to the flag; any other error code clears it.
        if (ex!!.code != 3) {
            removeTerminatedServiceFlag()
            return false
        }
        // A cause that is not a GamebaseException clears the flag; a null cause gives a null
        // origin code, which also ends in the clearing branch below.
        val originException = if (ex.cause != null && ex.cause !is GamebaseException) {
            removeTerminatedServiceFlag()
            return false
        } else {
            ex.cause as? GamebaseException
        }

        val code = originException?.code
        // Example: the first init failing with code 3 wrapping -4010001 stores true and returns
        // false, so that failure is still reported; a second such failure in a row reads true and
        // returns true, so onCoreDataEvent skips it; any other outcome in between removes the flag
        // and restarts the sequence.
        if (code == -4010001 || code == -4010202) {
            val maybePreviousServiceTerminated = PreferencesUtil.getEncryptedBoolean("init_failed_maybe_terminated_service", false)
            if (!maybePreviousServiceTerminated) {
                PreferencesUtil.putEncryptedBoolean("init_failed_maybe_terminated_service", true)
            }
            return maybePreviousServiceTerminated
        } else {
            removeTerminatedServiceFlag()
            return false
        }
    }

    /**
     * Called from every non-matching branch, so the flag survives only across consecutive matching
     * failures.
     */
    private fun removeTerminatedServiceFlag() {
        PreferencesUtil.remove("init_failed_maybe_terminated_service")
    }

    /**
     * Only wrong store code changes are reported; every other system event type is ignored.
     */
    override fun <T> onSystemInfoEvent(event: T) {
        when (event) {
            is GamebaseSystemInfoWrongChangedStoreCode -> reportWrongChangedStoreCode(event.currStoreCode, event.newStoreCode)
            else -> Unit
        }
    }

    override fun onAllDomainConnectFail(exception: GamebaseException, totalDomainCount: Int) {
        Logger.v("GamebaseInternalReport", "onAllDomainConnectFail")
        reportDomainConnectionFailed(exception)
    }

    /**
     * A null domainInfo is reported as an empty GBDomain string rather than skipped.
     */
    override fun onFallbackDomainConnectSuccess(domainInfo: DomainInfo?) {
        Logger.v("GamebaseInternalReport", "onFallbackDomainConnectSuccess")
        reportChangeDomain(domainInfo?.domain ?: "")
    }

    private fun reportDomainConnectionFailed(ex: GamebaseException?) {
        logWithException(ex, this, emptyMap(), "Network", null, "DOMAIN_CONNECTION")
    }

    private fun reportChangeDomain(domain: String) {
        logWithException(null, this, toFieldMap("GBDomain" to domain), "Network", null, "CHANGE_DOMAIN")
    }

    /**
     * transId is passed on and logged as the TAA user level field.
     */
    override fun onTaaPurchaseComplete(transId: Int?, paymentSeq: String, ex: GamebaseException?) {
        reportPurchaseComplete(transId, paymentSeq, ex)
    }

    /**
     * Only transferKickout and appKickout types are reported; other types are ignored.
     */
    override fun onServerPushDataReceived(serverPushData: ServerPushData) {
        when (serverPushData.type) {
            "transferKickout" -> reportServerPushTransferKickout(serverPushData)
            "appKickout" -> reportServerPushAppKickout(serverPushData)
            else -> { }
        }
    }

    /**
     * The transId argument becomes the GBTAAUserLevel field in reportPurchase.
     */
    override fun onPurchase(iapAppKey: String, storeCode: String, tcIapItemSeq: Long?, tcIapGameItemCode: String?, tcIapGameItemPriceId: String?, receiptData: PurchasableReceipt?, transId: Int?, ex: GamebaseException?) {
        reportPurchase(iapAppKey, tcIapItemSeq, tcIapGameItemCode, tcIapGameItemPriceId, receiptData, transId, ex)
    }

    override fun onTaaSetGameUserData(transId: Int?, gameUserData: GameUserData?, ex: GamebaseException?) {
        reportSetGameUserData(transId, gameUserData, ex)
    }

    override fun onTaaTraceLevelUp(transId: Int?, levelUpData: LevelUpData?, ex: GamebaseException?) {
        reportTraceLevelUp(transId, levelUpData, ex)
    }

    override fun onTaaResetUserLevel(userLevel: String?) {
        reportResetUserLevel(userLevel)
    }

    /**
     * userLevel.toString() turns null into the string "null", so the field is always present.
     */
    private fun reportResetUserLevel(userLevel: String?) {
        val eventCustomFields = toFieldMap("GBAdditionalMessage" to userLevel.toString())
        logWithLevel(LogLevel.DEBUG, this, eventCustomFields, "TAA", null, "RESET_USER_LEVEL")
    }

    /**
     * The transId from onTaaSetGameUserData arrives here as userLevel; a null becomes "null", and
     * gameUserData is added only when present.
     */
    private fun reportSetGameUserData(userLevel: Int?, gameUserData: GameUserData?, ex: GamebaseException?) {
        val eventCustomFields = toFieldMap("GBTAAUserLevel" to userLevel.toString())
        gameUserData?.let {
            eventCustomFields += toFieldMap("GBGameUserData" to it)
        }
        logWithExceptionAndLevel(ex, LogLevel.DEBUG, this, eventCustomFields, "TAA", null, "SET_GAME_USER_DATA")
    }

    private fun reportTraceLevelUp(userLevel: Int?, levelUpData: LevelUpData?, ex: GamebaseException?) {
        val eventCustomFields = toFieldMap("GBTAAUserLevel" to userLevel.toString())
        levelUpData?.let {
            eventCustomFields += toFieldMap("GBLevelUpData" to it)
        }
        logWithExceptionAndLevel(ex, LogLevel.DEBUG, this, eventCustomFields, "TAA", null, "TRACE_LEVEL_UP")
    }

    /**
     * Logged at DEBUG through the exception-aware helper, with the level and payment sequence as
     * string fields.
     */
    private fun reportPurchaseComplete(userLevel: Int?, paymentSeq: String, ex: GamebaseException?) {
        val eventCustomFields = toFieldMap(
            "GBTAAUserLevel" to userLevel.toString(),
            "GBPaymentSeq" to paymentSeq,
        )
        logWithExceptionAndLevel(ex, LogLevel.DEBUG, this, eventCustomFields, "TAA", null, "PURCHASE_COMPLETE")
    }

    /**
     * Only failures are reported, through a BackoffPolicy throttle; a success calls resetThrottle
     * on the same key.
     */
    override fun onItemListPurchasable(iapAppKey: String, purchaseInitSettings: JSONObject?, gbException: GamebaseException?) {
        if (!GamebaseExceptionUtils.ExceptionStatus.isSuccess(gbException)) {
            runThrottled("reportItemListPurchasableFailed", BackoffPolicy()) {
                reportItemListPurchasable(iapAppKey, purchaseInitSettings, gbException)
            }
        } else {
            resetThrottle("reportItemListPurchasableFailed")
        }
    }

    private fun reportItemListPurchasable(iapAppKey: String, purchaseInitSettings: JSONObject?, ex: GamebaseException?) {
        val eventCustomFields = toFieldMap("GBTCIapAppKey" to iapAppKey)
        purchaseInitSettings?.let {
            eventCustomFields += toFieldMap("GBPurchaseInitSettings" to it)
        }
        logPurchaseWithException(ex, this, eventCustomFields, "ITEM_LIST")
    }

    /**
     * Non-consumed items are reported even without an error: with no error an INFO log is sent
     * only when data or a non-empty response exists, and with an error a throttled exception log
     * is sent.
     */
    override fun onItemListOfNotConsumed(iapAppKey: String, data: PaymentContractsItem?, response: List<PurchasableReceipt>?, ex: GamebaseException?) {
        val eventRequestField = toFieldMap("GBTCIapAppKey" to iapAppKey)

        data?.let {
            eventRequestField += toFieldMap("GBPurchasableReceipt" to it)
        }

        if (!response.isNullOrEmpty()) {
            eventRequestField += toFieldMap("GBPurchasableReceipts" to response)
        }

        // Branches on isError rather than the isSuccess check used by the other callbacks.
        if (!GamebaseExceptionUtils.ExceptionStatus.isError(ex)) {
            resetThrottle("onItemListOfNotConsumed")

            if (data != null || !response.isNullOrEmpty()) {
                logPurchaseWithLevel(LogLevel.INFO, this, eventRequestField, "CONSUMABLE_LIST_NOT_EMPTY")
            }
        } else {
            runThrottled("onItemListOfNotConsumed", BackoffPolicy()) {
                logPurchaseWithException(ex, this, eventRequestField, "CONSUMABLE_LIST")
            }
        }
    }

    override fun onRegisterPush(initSettings: GamebaseToastPushInitSettings, pushConfiguration: PushConfiguration, notificationOptions: GamebaseNotificationOptions?, ex: GamebaseException?) {
        reportRegisterToken(initSettings, pushConfiguration, notificationOptions, ex)
    }

    private fun reportObserverInvalidMember(eventObserverData: ObserverData) {
        val eventCustomFields = toFieldMap("GBObserverData" to eventObserverData)
        logWithLevel(LogLevel.INFO, this, eventCustomFields, "Event", null, "OBSERVER_INVALID_MEMBER")
    }

    private fun reportObserverBannedMember(eventObserverData: ObserverData) {
        val eventCustomFields = toFieldMap("GBObserverData" to eventObserverData)
        logWithLevel(LogLevel.INFO, this, eventCustomFields, "Event", null, "OBSERVER_BANNED_MEMBER")
    }

    /**
     * Only heartbeat observer data is considered, and only codes 6 and 7 produce a report; every
     * other type or code is ignored.
     */
    override fun onObserverDataReceived(observerData: ObserverData) {
        if (observerData.type != "heartbeat") {
            return
        }

        when (observerData.code) {
            6 -> reportObserverInvalidMember(observerData)
            7 -> reportObserverBannedMember(observerData)
            else -> Unit
        }
    }

    private fun reportServerPushAppKickout(eventServerPushData: ServerPushData) {
        val eventCustomFields = toFieldMap("GBServerPushData" to eventServerPushData)
        logWithLevel(LogLevel.INFO, this, eventCustomFields, "Event", null, "SERVERPUSH_APP_KICKOUT")
    }

    override fun onUpdateTermsRetry(termsSeq: Int, termsVersion: String, updateTermsPayload: JSONObject, gbException: GamebaseException) {
        reportTermsUpdateRetry(termsSeq, termsVersion, updateTermsPayload, gbException)
    }

    /**
     * Null store codes become the string "null"; the report is always sent at ERROR.
     */
    private fun reportWrongChangedStoreCode(currentStoreCode: String?, newStoreCode: String?) {
        val eventCustomFields = toFieldMap(
            "GBCurrentStoreCode" to currentStoreCode.toString(),
            "GBNewStoreCode" to newStoreCode.toString(),
        )
        logPurchaseWithLevel(LogLevel.ERROR, this, eventCustomFields, "WRONG_CHANGED_STORECODE")
    }

    private fun reportRegisterToken(initSettings: GamebaseToastPushInitSettings, pushConfiguration: PushConfiguration, notificationOptions: GamebaseNotificationOptions?, ex: GamebaseException?) {
        // Copied into a HashMap so the later += calls add to a mutable map whatever toFieldMap
        // returns.
        val eventCustomFields =
                toFieldMap(
                    "GBTCPushAppKey" to initSettings.appKey,
                    "GBPushType" to initSettings.pushType,
                    "GBPushConfiguration" to pushConfiguration,
                ).let { HashMap<String, Any>(it) }

        notificationOptions?.let {
            eventCustomFields += toFieldMap("GBNotificationOptions" to it)
        }

        // Exception fields are merged in before branching, so the throttled permission log carries
        // the error details too.
        eventCustomFields += exceptionFieldsMapper()(ex)

        // A permission failure is reported with throttling, everything else right away
        if (GamebaseExceptionUtils.ExceptionStatus.isError(ex) && ex!!.code == 5) {
            runThrottled("reportRegisterTokenFailedPermission", IntervalPolicy()) {
                logWithLevel(LogLevel.ERROR, this, eventCustomFields, "Push", null, "REGISTER_FAILED_PERMISSION")
            }
        } else {
            // Any other outcome, success included, resets the permission throttle before logging
            // through logWithException.
            resetThrottle("reportRegisterTokenFailedPermission")
            logWithException(ex, this, eventCustomFields, "Push", null, "REGISTER")
        }
    }

    /**
     * The transfer account reports share logTransferAccount and differ only in field map and code.
     */
    fun reportQueryTransferAccount(eventTransferAccountInfo: TransferAccountInfo?, ex: GamebaseException?) {
        logTransferAccount(ex, this, toFieldMap("GBTransferAccountInfo" to eventTransferAccountInfo), "QUERY_TRANSFER")
    }

    fun reportIssueTransferAccount(eventTransferAccountInfo: TransferAccountInfo?, ex: GamebaseException?) {
        logTransferAccount(ex, this, toFieldMap("GBTransferAccountInfo" to eventTransferAccountInfo), "ISSUE_TRANSFER")
    }

    /**
     * The renew configuration is logged as JSON with its password field removed; the account info
     * is logged as given.
     */
    fun reportRenewTransferAccount(eventTransferAccountRenewConfiguration: TransferAccountRenewConfiguration?, eventTransferAccountInfo: TransferAccountInfo?, ex: GamebaseException?) {
        val eventRequestField = toFieldMap(
            "GBTransferAccountRenewConfiguration" to renewConfigurationToJson(eventTransferAccountRenewConfiguration),
            "GBTransferAccountInfo" to eventTransferAccountInfo,
        )
        logTransferAccount(ex, this, eventRequestField, "RENEW_TRANSFER")
    }

    // Renew configuration as JSON without the account password
    private fun renewConfigurationToJson(configuration: TransferAccountRenewConfiguration?): JSONObject {
        return try {
            // A null configuration throws at !! and, like any parse failure, yields an empty
            // JSONObject, so the field is still present.
            val json = JSONObject(configuration!!.toJsonString())
            json.remove("accountPassword")
            json
        } catch (e: Exception) {
            JSONObject()
        }
    }

    /**
     * All three terms values are logged as given, together with the retry exception.
     */
    private fun reportTermsUpdateRetry(termsSeq: Int, termsVersion: String, updateTermsPayloadJson: JSONObject, ex: GamebaseException) {
        val eventRequestField = toFieldMap(("GBTermsSeq" to termsSeq), ("GBTermsVersion" to termsVersion), ("GBUpdateTermsPayload" to updateTermsPayloadJson))
        logWithException(ex, this, eventRequestField, "Terms", null, "UPDATE_RETRY")
    }

    /**
     * With a null receipt the log is still sent, at ERROR, with an empty field map.
     */
    fun reportPurchaseInvalidReceipt(eventPurchasableReceipt: PurchasableReceipt?) {
        val eventCustomFields = HashMap<String, Any>()
        eventPurchasableReceipt?.let {
            eventCustomFields += toFieldMap("GBPurchasableReceipt" to it)
            eventCustomFields += toFieldMap("GBPrice" to it.price)
        }
        logPurchaseWithLevel(LogLevel.ERROR, this, eventCustomFields, "PURCHASE_INVALID_RECEIPT")
    }

    // Reports a purchase init failure only when settings or error differ from the last reported ones
    fun reportPurchaseInitFailed(tcIapAppKey: String?, gamebasePurchaseConfiguration: JSONObject?, errorLog: String?) {
        // These keys hold the last reported configuration and error log, both as toString results,
        // across app runs.
        val PREF_KEY_PURCHASE_INIT_SETTINGS = "purchase_init_settings"
        val PREF_KEY_PURCHASE_INIT_ERROR_LOG = "purchase_init_error_log"
        // A null or empty errorLog counts as success and clears both stored values, so the next
        // failure is reported even if it matches the old one.
        if (errorLog.isNullOrEmpty()) {
            if (PreferencesUtil.contains(PREF_KEY_PURCHASE_INIT_SETTINGS)) {
                PreferencesUtil.remove(PREF_KEY_PURCHASE_INIT_SETTINGS)
            }
            if (PreferencesUtil.contains(PREF_KEY_PURCHASE_INIT_ERROR_LOG)) {
                PreferencesUtil.remove(PREF_KEY_PURCHASE_INIT_ERROR_LOG)
            }
            return
        }

        val localeSettings = PreferencesUtil.getEncryptedString(PREF_KEY_PURCHASE_INIT_SETTINGS, null)
        val localeErrorLog = PreferencesUtil.getEncryptedString(PREF_KEY_PURCHASE_INIT_ERROR_LOG, null)
        // Example: two starts failing with the same configuration and errorLog report once; a
        // changed errorLog or configuration is stored and reported again. A null configuration is
        // compared and stored as the string "null".
        if (gamebasePurchaseConfiguration.toString() != localeSettings || errorLog.toString() != localeErrorLog) {
            PreferencesUtil.putEncryptedString(PREF_KEY_PURCHASE_INIT_SETTINGS, gamebasePurchaseConfiguration.toString())
            PreferencesUtil.putEncryptedString(PREF_KEY_PURCHASE_INIT_ERROR_LOG, errorLog.toString())
        } else {
            return
        }

        // errorLog is non-empty at this point, so GBErrorLog always carries a real message.
        val eventCustomFields = toFieldMap(
            "GBTCIapAppKey" to tcIapAppKey.toString(),
            "GBErrorLog" to errorLog,
        )
        gamebasePurchaseConfiguration?.let {
            eventCustomFields += toFieldMap("GBPurchaseInitSettings" to it)
        }

        logPurchaseWithLevel(LogLevel.ERROR, this, eventCustomFields, "INIT_FAILED")
    }

    /**
     * The ticket and its key go in only when the ticket exists; a null ticket makes the IdP
     * argument the string "null".
     */
    fun reportMappingForciblyWithTicket(eventForcingMappingTicket: ForcingMappingTicket?, ex: GamebaseException?) {
        val eventRequestField = HashMap<String, Any>()
        eventForcingMappingTicket?.let {
            eventRequestField["GBForcingMappingTicket"] = it
            eventRequestField["GBForcingMappingKey"] = it.forcingMappingKey.toString()
        }
        logAuthWithIdp(ex, eventForcingMappingTicket?.idPCode.toString(), eventRequestField, "GBMappingIDP", this, "AddMapping", "MAPPING_FORCIBLY")
    }

    /**
     * Credentials are passed straight through; a null providerCode becomes "null".
     */
    fun reportMapping(providerCode: String?, credentials: Map<String, Any>?, ex: GamebaseException?) {
        logAuthWithIdp(ex, providerCode.toString(), credentials, "GBMappingIDP", this, "AddMapping", "MAPPING")
    }

    /**
     * Credentials are copied first, so GBForcingMappingKey overwrites any credential entry with
     * the same name.
     */
    fun reportMappingForciblyWithKey(mappingKey: String?, providerCode: String?, credentials: Map<String, Any>?, ex: GamebaseException?) {
        val eventRequestField = HashMap<String, Any>()
        credentials?.let {
            eventRequestField.putAll(it)
        }
        eventRequestField["GBForcingMappingKey"] = mappingKey.toString()
        logAuthWithIdp(ex, providerCode.toString(), eventRequestField, "GBMappingIDP", this, "AddMapping", "MAPPING_FORCIBLY")
    }

    /**
     * The key is put after putAll, so it overwrites a same-named credential entry.
     */
    fun reportMappingForciblyWithCredential(mappingKey: String?, credential: Map<String, Any>, ex: GamebaseException?) {
        val eventRequestField = HashMap<String, Any>()
        eventRequestField.putAll(credential)
        eventRequestField["GBForcingMappingKey"] = mappingKey.toString()
        logAuthWithCredential(ex, eventRequestField, "GBMappingIDP", this, "AddMapping", "MAPPING_FORCIBLY")
    }

    fun reportMappingWithCredential(credential: Map<String, Any>, ex: GamebaseException?) {
        logAuthWithCredential(ex, credential, "GBMappingIDP", this, "AddMapping", "MAPPING")
    }

    /**
     * The IdP comes from the ticket, not from credentials; ticket fields are added after the
     * credentials and overwrite same-named keys.
     */
    fun reportChangeLogin(credentials: Map<String, Any>?, eventForcingMappingTicket: ForcingMappingTicket?, ex: GamebaseException?) {
        val eventRequestField = HashMap<String, Any>()
        credentials?.let {
            eventRequestField.putAll(it)
        }
        eventForcingMappingTicket?.let {
            eventRequestField["GBForcingMappingTicket"] = it
            eventRequestField["GBForcingMappingKey"] = it.forcingMappingKey.toString()
        }
        logAuthWithIdp(ex, eventForcingMappingTicket?.idPCode.toString(), eventRequestField, "GBLoginIDP", this, "Login", "CHANGE_LOGIN")
    }

    /**
     * Unlike the other fields, the thirdIdPCode key has no GB prefix.
     */
    fun reportLastProviderLogin(providerCode: String?, thirdIdPCode: String?, ex: GamebaseException?) {
        val eventRequestField = HashMap<String, Any>()
        thirdIdPCode?.let {
            eventRequestField += toFieldMap("thirdIdPCode" to it)
        }
        logAuthWithIdp(ex, providerCode.toString(), eventRequestField, "GBLoginIDP", this, "Login", "LAST_PROVIDER_LOGIN")
    }

    fun reportLogin(providerCode: String?, credentials: Map<String, Any>?, ex: GamebaseException?) {
        logAuthWithIdp(ex, providerCode.toString(), credentials, "GBLoginIDP", this, "Login", "LOGIN")
    }

    fun reportLoginWithCredential(credential: Map<String, Any>, ex: GamebaseException?) {
        logAuthWithCredential(ex, credential, "GBLoginIDP", this, "Login", "LOGIN")
    }

    /**
     * The configuration is added only when given; a null URL becomes "null".
     */
    fun reportOpenWebView(url: String?, webViewSettings: GamebaseWebViewConfiguration?, ex: GamebaseException?) {
        val eventCustomFields = toFieldMap("GBURL" to url.toString())
        webViewSettings?.let {
            eventCustomFields += toFieldMap("GBWebViewConfiguration" to it)
        }
        logWithException(ex, this, eventCustomFields, "WebView", null, "OPEN")
    }

    /**
     * Both URLs are stringified, so null values appear as "null"; always logged at WARN.
     */
    fun reportOpenedNewBrowserBeforeClose(previousUrl: String?, url: String?, webViewSettings: GamebaseWebViewConfiguration?) {
        val eventCustomFields = toFieldMap(
            "GBPrevURL" to previousUrl.toString(),
            "GBURL" to url.toString(),
        )
        webViewSettings?.let {
            eventCustomFields += toFieldMap("GBWebViewConfiguration" to it)
        }
        logWithLevel(LogLevel.WARN, this, eventCustomFields, "WebView", null, "OPENED_NEW_BROWSER_BEFORE_CLOSE")
    }

    /**
     * extraInfo is nested whole under GBWebViewInfo rather than merged into the top-level fields.
     */
    fun reportWebViewNativeForceClose(url: String?, extraInfo: Map<String, Any>?) {
        val eventCustomFields = toFieldMap("GBURL" to url.toString())
        extraInfo?.let {
            eventCustomFields += toFieldMap("GBWebViewInfo" to it)
        }
        logWithLevel(LogLevel.WARN, this, eventCustomFields, "WebView", null, "NATIVE_FORCE_CLOSE")
    }

    /**
     * Sent at ERROR through logWithLevelAndCondition, gated by wrongUsageCondition(); ex and
     * payload are optional.
     */
    fun reportWrongUsage(functionName: String?, message: String?, ex: GamebaseException? = null, payload: JSONObject? = null) {
        val eventCustomFields = toFieldMap(
            "GBFunctionName" to functionName.toString(),
            "GBErrorLog" to message.toString(),
        )
        payload?.let {
            eventCustomFields += toFieldMap("GBWrongUsagePayload" to it)
        }
        logWithLevelAndCondition(ex, LogLevel.ERROR, wrongUsageCondition(), this, eventCustomFields, "Common", null, "WRONG_USAGE")
    }

    /**
     * Called from onCoreDataEvent inside the CountPolicy throttle; the Map plus operator produces
     * a new map of configuration and exception fields.
     */
    fun reportInitFailedMultipleTimes(gbConfiguration: GamebaseConfiguration, ex: GamebaseException?) {
        val eventCustomFields =
            toFieldMap("GBConfiguration" to gbConfiguration) + exceptionFieldsMapper().invoke(ex)
        logWithLevel(LogLevel.WARN, this, eventCustomFields, "Init", null, "FAILED_MULTIPLE_TIMES")
    }

    /**
     * A null event still produces a WARN log with no fields.
     */
    fun reportEventLoggedOut(eventLoggedOutData: GamebaseEventLoggedOutData?) {
        val eventCustomFields = HashMap<String, Any>()
        eventLoggedOutData?.let {
            eventCustomFields += toFieldMap("GBEventLoggedOutData" to it)
        }
        logWithLevel(LogLevel.WARN, this, eventCustomFields, "Event", null, "LOGGED_OUT")
    }

    /**
     * Returns the map from logWithException to the caller; an internal call is coded
     * INTERNAL_LOGOUT instead of LOGOUT.
     */
    fun reportLogout(ex: GamebaseException?, eventCredential: Map<String, Any>?): Map<String, Any> {
        val loggingCode = if (isInternalCall(eventCredential)) "INTERNAL_LOGOUT" else "LOGOUT"

        val eventRequestField = HashMap<String, Any>()
        eventCredential?.let {
            eventRequestField += toFieldMap("GBCredential" to it)
        }

        return logWithException(ex, this, eventRequestField, "Auth", "Logout", loggingCode)
    }

    /**
     * Sent with no extra fields; only the exception distinguishes success from failure.
     */
    fun reportWithdraw(ex: GamebaseException?) {
        logWithException(ex, this, emptyMap(), "Auth", "Withdraw", "WITHDRAW")
    }

    /**
     * A null accountId becomes "null"; the auth token is added whole when present.
     */
    fun reportTransferAccount(accountId: String?, token: AuthToken?, ex: GamebaseException?) {
        val eventCustomFields = toFieldMap("GBAccountId" to accountId.toString())
        token?.let {
            eventCustomFields += toFieldMap("GBAuthToken" to it)
        }
        logTransferAccount(ex, this, eventCustomFields, "TRANSFER_ACCOUNT")
    }

    fun reportRequestTemporaryWithdrawal(ex: GamebaseException?) {
        logWithException(ex, this, emptyMap(), "Auth", "TemporaryWithdrawalInfo", "REQUEST_TEMPORARY_WITHDRAWAL")
    }

    fun reportCancelTemporaryWithdrawal(ex: GamebaseException?) {
        logWithException(ex, this, emptyMap(), "Auth", "TemporaryWithdrawalInfo", "CANCEL_TEMPORARY_WITHDRAWAL")
    }

    /**
     * Each optional value adds its field only when non-null; a receipt adds four fields: payment
     * sequence, purchase type, the receipt itself and its price. The transId from onPurchase
     * arrives here as userLevel.
     */
    private fun reportPurchase(appKey: String, itemSeq: Long?, gameItemCode: String?, gameItemPriceId: String?, receiptData: PurchasableReceipt?, userLevel: Int?, ex: GamebaseException?) {
        val eventCustomFields = toFieldMap("GBTCIapAppKey" to appKey)
        itemSeq?.let {
            eventCustomFields += toFieldMap("GBItemSeq" to itemSeq.toString())
        }
        gameItemCode?.let {
            eventCustomFields += toFieldMap("GBGamebaseProductId" to gameItemCode)
        }
        gameItemPriceId?.let {
            eventCustomFields += toFieldMap("GBPurchasePayload" to gameItemPriceId)
        }
        receiptData?.let {
            eventCustomFields += toFieldMap("GBPaymentSeq" to it.paymentSeq)
        }
        receiptData?.let {
            eventCustomFields += toFieldMap("GBPurchaseType" to it.purchaseType)
        }
        receiptData?.let {
            eventCustomFields += toFieldMap("GBPurchasableReceipt" to it)
        }
        receiptData?.let {
            eventCustomFields += toFieldMap("GBPrice" to it.price)
        }
        userLevel?.let {
            eventCustomFields += toFieldMap("GBTAAUserLevel" to userLevel.toString())
        }

        logPurchaseWithException(ex, this, eventCustomFields, "PURCHASE")
    }

}
