/*
 * Loads localized strings from three sources on a dispatcher coroutine into one shared container,
 * then resolves keys by falling back from the display language to the device language, then the
 * launching default, then "en". Launching callbacks replace the device and default codes, and they
 * pick a new display language only when the current one has no local strings.
 * isFinishedLoadResource is set once loading ends. Until then, lookups return the key itself, and
 * waitForInitialization polls this flag for up to 2 seconds. initialize must therefore run before
 * real strings are available.
 */
package com.pridalio.android.gamebase

import android.content.Context

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.localizedstring.LocalizedStringContainer
import com.pridalio.android.gamebase.base.localizedstring.LocalizedStrings
import com.pridalio.android.gamebase.base.util.DeviceLanguage
import com.pridalio.android.gamebase.base.coroutine.GamebaseDispatcher
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.component.BaseComponent
import com.pridalio.android.gamebase.localizedstring.GamebaseLocalizedStringContainer
import com.pridalio.android.gamebase.localizedstring.LocalizedStringLoader
import com.pridalio.android.gamebase.listener.LanguageListener
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LanguageByLaunching
import com.pridalio.android.gamebase.launching.data.LaunchingInfo

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * GamebaseLanguage
 *
 * Utility class to provide localized string.
 *
 * If there is no local language file for the display language, the display language
 * is updated by the launching info.
 *
 */
class GamebaseLanguage : BaseComponent(), LanguageListener {
    // Check whether the method is completed as the method cannot be called during initializing process.
    internal var isFinishedLoadResource = false
    /**
     * Gets each successfully loaded container in resourceList order, and is handed to the lazily
     * built GamebaseLocalizedStringContainer.
     */
    private val containers = mutableListOf<GamebaseLocalizedStringContainer>()
    /**
     * Built on first access, which can come from the displayLanguageCode setter, a lookup or
     * loadResource.
     */
    private val gamebaseLocalizedStringContainer by lazy {
        GamebaseLocalizedStringContainer(containers)
    }
    /**
     * Third fallback in lookups; it is replaced only by a non-empty default code from launching.
     */
    var defaultLanguageCodeFromLaunching = DEFAULT_LANGUAGE_CODE
    /**
     * Starts as the device language and is replaced only by a non-blank device code from
     * launching; it is the second lookup fallback.
     */
    var deviceLanguageCodeFromLaunching: String = DeviceLanguage.getLanguage()
    /**
     * True while the display language has no local strings, which lets a later launching update
     * choose a better display language.
     */
    private var needUpdateDisplayLanguageByLaunching = false

    /** Display language code */
    var displayLanguageCode = deviceLanguageCodeFromLaunching
        set(value) {
            // Don't update the display language by launching
            // when there is a local localized string container for that language.
            needUpdateDisplayLanguageByLaunching = false
            // Update it by launching if there is no local localized string container for the display language.
            if (!gamebaseLocalizedStringContainer.containsLanguage(value)) {
                // For example, setting "xx" when no loaded container has "xx" leaves this flag
                // true, so the next launching update may switch the display language.
                needUpdateDisplayLanguageByLaunching = true
            }
            field = value
        }

    /**
     * Get LocalizedStringContainer.
     *
     * @return LocalizedStringContainer
     */
    fun getLocalizedStringContainer(): LocalizedStringContainer {
        return gamebaseLocalizedStringContainer
    }

    /**
     * Load localized string for the given key.
     *
     * Priority order: displayLanguageCode -> deviceLanguageCodeFromLaunching -> defaultLanguageCodeFromLaunching -> "en"
     *
     * @param localizedStringKey Localized string key
     * @return Localized string
     */
    fun getLocalizedStringValue(localizedStringKey: String): String {
        // Lookups made before loading finishes are reported and fall back to the key text.
        if (!isFinishedLoadResource) {
            purchaseStabilityCodeFuncWithException("GamebaseLanguage.getLocalizedStringValue", "GamebaseLanguage.getLocalizedStringValue($localizedStringKey) is called before finishing GamebaseLanguage.loadResource!")
            return localizedStringKey.getDefaultValue()
        }
        val localizedMap = gamebaseLocalizedStringContainer.getLocalizedMap(localizedStringKey)
        // Every candidate code is lowercased before lookup. For example, display "ja" is missing,
        // device "ko" is present, and the Korean value is returned.
        var localizedString = localizedMap[displayLanguageCode.lowercase()]
        if (localizedString == null) {
            localizedString = localizedMap[deviceLanguageCodeFromLaunching.lowercase()]
            if (localizedString == null) {
                localizedString = localizedMap[defaultLanguageCodeFromLaunching.lowercase()]
                if (localizedString == null) {
                    localizedString = localizedMap[DEFAULT_LANGUAGE_CODE.lowercase()]
                    if (localizedString == null) {
                        // If no code matches, including "en", the key is reported and returned
                        // unchanged.
                        localizedString = localizedStringKey.warnAndReport()
                    }
                }
            }
        }
        return localizedString
    }

    /**
     * Get the LocalizedStrings for specific language code or the active display language.
     *
     * @return LocalizedStrings
     */
    fun getLocalizedStrings(languageCode: String = displayLanguageCode): LocalizedStrings {
        // The default argument is read at call time, so it follows the current display language.
        return gamebaseLocalizedStringContainer.getLocalizedStrings(languageCode)
    }

    /**
     * Initialize GamebaseLanguage.
     */
    fun initialize(context: Context) {
        // Passes no callback, so the caller is not notified when loading ends.
        initialize(context, null)
    }

    /**
     * Initialize GamebaseLanguage.
     */
    fun initialize(context: Context, callback: (() -> Unit)?) {
        // Uses the device language known at call time as the initial display language.
        initialize(context, deviceLanguageCodeFromLaunching, callback)
    }

    /**
     * Initialize GamebaseLanguage.
     */
    fun initialize(context: Context, displayLanguageCode: String = deviceLanguageCodeFromLaunching, callback: (() -> Unit)?) {
        // Sources are appended in this order, so the containers list mirrors it: the default file,
        // then the Unity asset, then the user file.
        val resourceList = mutableListOf<Pair<GamebaseStringSourceType, String>>()
        // 1. Default value
        resourceList.add(Pair(GamebaseStringSourceType.FILE, DEFAULT_LOCALIZED_JSON_FILE_NAME))
        // 2. Embedded value from asset JSON file (pre-integrated unity SDK)
        resourceList.add(Pair(GamebaseStringSourceType.ASSET, UNITY_LOCALIZED_JSON_ASSET_PATH))
        // 3. User value
        resourceList.add(Pair(GamebaseStringSourceType.FILE, USER_LOCALIZED_JSON_FILE_NAME))
        // 4. Initialize client language
        loadResource(context, resourceList) {
            // Initialize the initial language
            this@GamebaseLanguage.displayLanguageCode = displayLanguageCode
            // The display language is set only after loading finishes, so the setter checks
            // containsLanguage against the loaded containers rather than an empty set.
            callback?.invoke()
        }
    }

    /**
     * Passes both launching codes through; empty or blank values are rejected in
     * updateLanguageSettingsByLaunching.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        updateLanguageSettingsByLaunching(
            launchingInfo.defaultLanguageCodeFromLaunching,
            launchingInfo.deviceLanguageCodeFromLaunching
        )
    }

    override fun onGetLaunchingFailed(gbException: GamebaseException) {
        // A null result, meaning no language data is in the exception, leaves all settings
        // unchanged.
        val launchingInfo = LanguageByLaunching.fromException(gbException)
        launchingInfo?.run {
            updateLanguageSettingsByLaunching(
                defaultLanguage,
                deviceLanguage
            )
        }
    }

    /**
     * Wait for finishing GamebaseLanguage.initialize().
     */
    fun waitForInitialization(callback: () -> Unit) {
        // The first check comes after 100ms, then one check every 100ms, so there are at most
        // about 20 checks before the 2000ms timeout.
        GamebaseDispatcher.launch("GamebaseLanguage.waitForInitialization()") {
            try {
                // On timeout, withTimeout throws a cancellation exception, but finally still runs
                // the callback. The caller is called back either way and must check
                // isFinishedLoadResource itself.
                withTimeout(2000L) {
                    var delayTime = 100L
                    delay(delayTime)
                    while (true) {
                        Logger.v("GamebaseLanguage", "Wait for $delayTime" + "ms for finishing GamebaseLanguage.initialize().")
                        if (isFinishedLoadResource) {
                            break
                        }
                        delayTime = 100L
                        delay(delayTime)
                    }
                }
            } finally {
                callback()
            }
        }
    }

    /**
     * Update language configuration (default language code, device language code) from launching.
     *
     * @param defaultLanguageCode default language code
     * @param deviceLanguageCode device language code
     */
    private fun updateLanguageSettingsByLaunching(defaultLanguageCode: String?, deviceLanguageCode: String?) {
        // The previous values are kept only for the log messages below.
        val previousDefaultLanguage = defaultLanguageCodeFromLaunching
        val previousOsLanguage = deviceLanguageCodeFromLaunching
        // Read before any update, so the switch below depends on the state left by the last
        // display language change.
        val hasUpdatedDisplayLanguage = needUpdateDisplayLanguageByLaunching
        // The default code is checked with isNullOrEmpty, which accepts a whitespace-only value,
        // while the device code below is checked with isNullOrBlank.
        if (defaultLanguageCode.isNullOrEmpty()) {
            Logger.w("GamebaseLanguage", "Default language code from launching('launching.app.language.defaultLanguage') is invalid(empty).")
            purchaseStabilityCodeFuncWithException("GamebaseLanguage.onLaunchingInfoUpdate", "Default language code from launching('launching.app.language.defaultLanguage') is invalid(empty).")
        } else {
            Logger.v("GamebaseLanguage", "Default language code is updated to '$defaultLanguageCode' from '$previousDefaultLanguage'.")
            defaultLanguageCodeFromLaunching = defaultLanguageCode
        }

        if (deviceLanguageCode.isNullOrBlank()) {
            Logger.w("GamebaseLanguage", "Device language code from launching('launching.app.language.deviceLanguage') is invalid(empty).")
            purchaseStabilityCodeFuncWithException("GamebaseLanguage.onLaunchingInfoUpdate", "Device language code from launching('launching.app.language.deviceLanguage') is invalid(empty).")
        } else {
            Logger.v("GamebaseLanguage", "Device language code is updated to '$deviceLanguageCode' from '$previousOsLanguage'.")
            deviceLanguageCodeFromLaunching = deviceLanguageCode
        }
        if (hasUpdatedDisplayLanguage) {
            // Candidates are tried in order: device, then default, then "en". If device "ko" has
            // no strings and default "ja" does, the display becomes "ja". If none has strings, the
            // display and the flag stay as they are.
            for (displayLanguage in listOf(deviceLanguageCodeFromLaunching, defaultLanguageCodeFromLaunching, DEFAULT_LANGUAGE_CODE)) {
                if (gamebaseLocalizedStringContainer.containsLanguage(displayLanguage)) {
                    Logger.v("GamebaseLanguage", "Display language code is updated to '$displayLanguage' from '$displayLanguageCode'.")
                    // The assignment goes through the setter, which clears
                    // needUpdateDisplayLanguageByLaunching because this language has a container.
                    displayLanguageCode = displayLanguage
                    break
                }
            }
        }
    }

    /**
     * Load localized string resources.
     */
    fun loadResource(context: Context, resourceList: List<Pair<GamebaseStringSourceType, String>>, callback: () -> Unit) {
        // Loads off the caller's thread; the callback also runs on this dispatcher coroutine.
        GamebaseDispatcher.launch("GamebaseLanguage.loadResource(resourceList)") {
            val previousLevel = Logger.getLogLevel()
            Logger.setLogLevel(2)
            var fileLoadCnt = 0
            // Read after the level is set to 2, so this records the raised level, not the caller's
            // level.
            val finalLoggerLevel = Logger.getLogLevel()

            resourceList.forEach {
                val start = System.currentTimeMillis()
                val loader = LocalizedStringLoader.getLoader(it.first)
                val result = loader.load(context, it.second, false)
                // A source that fails to load is skipped and leaves only the timing log behind.
                if (result.isLoaded()) {
                    containers.add(result.container)
                }
                val end = System.currentTimeMillis()

                // Post-increment numbers the sources from #0.
                Logger.v("GamebaseLanguage", "Checked/Loaded localized string container file #${fileLoadCnt++} : ${end - start}ms")
            }

            // The earlier level is restored only if nothing changed the log level during loading.
            if (Logger.getLogLevel() == finalLoggerLevel) {
                Logger.setLogLevel(previousLevel)
            }
            // The container is finished before the flag is set, and the flag is set before the
            // callback, so waiters and lookups never see a half-loaded container.
            gamebaseLocalizedStringContainer.finishLoading()
            isFinishedLoadResource = true
            callback()
        }
    }

    /**
     * Returns the receiver itself, which makes the key its own fallback text.
     */
    private fun <T> T.getDefaultValue(): T {
        return this
    }

    /**
     * Reports the missing key as a stability issue, then returns the key as the shown text.
     */
    private fun <T> T.warnAndReport(): T {
        val funcName = "GamebaseLanguage.getLocalizedStringValue"
        val exceptionMessage = "The key '$this' is not exist in $USER_LOCALIZED_JSON_FILE_NAME"
        purchaseStabilityCodeFuncWithException(funcName, exceptionMessage)
        return this.getDefaultValue()
    }

    companion object {
        // common
        const val DEFAULT_LOCALIZED_JSON_FILE_NAME = "defaultlocalizedstring.json"
        /**
         * A path inside the app's assets, read by the ASSET loader rather than a FILE loader.
         */
        const val UNITY_LOCALIZED_JSON_ASSET_PATH = "Gamebase/localizedstring.json"
        const val USER_LOCALIZED_JSON_FILE_NAME = "localizedstring.json"

        // language
        const val DEFAULT_LANGUAGE_CODE = "en"
    }
}
