/*
 * Keeps a registry of identity-provider adapters and their per-IdP configurations, built from
 * launching data. It also routes login, logout and withdraw requests to the matching adapter.
 * initializeProviders must run first, because it fills both maps that every other method reads.
 * onLaunchingInfoUpdate later writes refreshed launching values into the configurations that
 * already exist. logoutAllIdPs and withdrawAllIdPs fan one request out over many providers on a
 * coroutine and report once when all of them have answered.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GuestAuth
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseExceptionUtils.ExceptionStatus
import com.pridalio.android.gamebase.base.GamebaseExceptionUtils.ParameterValidation
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.RequestValidator
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.data.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.data.AuthProviderLoginData
import com.pridalio.android.gamebase.base.exception.NotSupportedProviderException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.coroutine.GamebaseDispatcher
import com.pridalio.android.gamebase.base.util.ReflectionUtils
import com.pridalio.android.gamebase.base.util.StringUtils
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingInfoListener
import com.pridalio.android.gamebase.reportVersionMismatched
import java.util.HashMap
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONException

/**
 * Implements LaunchingInfoListener so that updated launching data reaches configurations created
 * earlier, without rebuilding any adapter.
 */
class AuthProviderManager :
  LaunchingInfoListener {

  /**
   * Holds only adapters whose initialize call returned, keyed by the IdP name exactly as it
   * appears in the launching data. Lookups are case-sensitive, so "Google" and "google" would be
   * separate entries.
   */
  private val authProviders: MutableMap<String, AuthProvider> = mutableMapOf()
  /**
   * Holds one configuration per IdP, including IdPs whose adapter could not be created. Because of
   * that, login can report a missing setting (3202) separately from a missing adapter (3002).
   */
  private val providerSettings: MutableMap<String, AuthProviderConfiguration> = mutableMapOf()

  /**
   * Returns null both on success and when idpInfo is null. It returns an error at the first
   * adapter whose version differs from the SDK version, so IdPs later in the map are then neither
   * configured nor created. Entries whose value is null are skipped.
   */
  fun initializeProviders(
    context: Context?,
    idpInfo: Map<String, Any>?,
    remoteSettings: Map<String, Any>?,
    isSandbox: Boolean
  ): GamebaseException? {

    if (idpInfo == null) {
      Logger.d(TAG, "Launching data does not have IDP information.")
      return null
    }

    val localizedStrings =
      GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringContainer()
    val launchingInformation = Gamebase.Launching.getLaunchingInformations();

    // The clientId sits at idpInfo["gbid"]["clientId"]. The safe casts leave it null when that
    // path is missing or holds a different type.
    var clientId: String? = null
    try {
      val gbidMap = idpInfo["gbid"] as? Map<*, *>
      clientId = gbidMap?.get("clientId") as? String
    } catch (e : Exception) {
      // There is no clientId
    }

    // Built once and handed to every configuration created in the loop below.
    val sdkInfo = createSdkInfo(isSandbox, launchingInformation, clientId)

    for (key in idpInfo.keys) {
      val setting = idpInfo[key] as Map<String, Any>? ?: continue
      val providerSettings = AuthProviderConfiguration(key, sdkInfo, setting, remoteSettings)
      providerSettings.setLocalizedStringContainer(localizedStrings)
      // Stored before the adapter is created, so an IdP whose module cannot be loaded still has a
      // configuration.
      this.providerSettings[key] = providerSettings
      try {
        val authProvider = createProvider(key)
        Logger.v(TAG, "authProvider.initialize($key)")
        authProvider.initialize(context, providerSettings)
        // Registered before the version check, so a mismatched adapter stays in authProviders even
        // though an error is returned. The comparison ignores case, so "2.1.0-A" and "2.1.0-a"
        // match.
        authProviders[key] = authProvider
        if (!Gamebase.getSDKVersion().equals(authProvider.adapterVersion, ignoreCase = true)) {
          return newAdapterVersionError(key, authProvider)
        }
      } catch (e: NotSupportedProviderException) {
        Logger.d(TAG, "[" + key + "]: Not found the idp adapter module.")
      } catch (e: AbstractMethodError) {
        e.printStackTrace()
        Logger.w(TAG, "[" + key + "]: AbstractMethodError : " + e.message)
      }
    }
    return null
  }

  /**
   * Builds and returns the error (code 1) instead of throwing, and also reports the mismatch
   * before returning.
   */
  private fun newAdapterVersionError(providerName: String,
                                     authProvider: AuthProvider): GamebaseException {
    val message = "Gamebase.getSDKVersion(" + Gamebase.getSDKVersion() +
      ") != " + StringUtils.toDisplayString(providerName) +
      " Provider.getAdapterVersion(" +
      authProvider.adapterVersion + ")"
    val e = GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, message)
    Logger.w(TAG, message)
    reportVersionMismatched("Check Auth Adapter Version($providerName)", message)
    return e
  }

  /**
   * Wraps the validation exception as the cause of a code 3 error, so the caller sees the failed
   * parameter name.
   */
  private fun reportInvalidParameter(
    providerName: String,
    e: GamebaseException,
    callback: GamebaseDataCallback<AuthProviderLoginData>?) {
    Logger.d(TAG, "[$providerName] required parameter invalid", e)
    callback?.onCallback(
      null, GamebaseError.newError(
        DOMAIN, 3, e
      )
    )
  }

  /**
   * May return a configuration even when no adapter exists for that name.
   */
  fun getProviderSettings(providerName: String?): AuthProviderConfiguration? {
    RequestValidator.validate(providerName, "providerName")
    return providerSettings[providerName]
  }

  fun getProviderProfile(
    providerName: String
  ): AuthProviderProfile? {
    RequestValidator.validate(providerName, "providerName")
    val provider = getProvider(providerName)
    if (provider == null) {
      return null
    }
    return provider.profile
  }

  /**
   * Returns the live key view of authProviders, listing only adapters that initialized.
   */
  fun getProviderNames(): Set<String> {
    return this.authProviders.keys
  }

  fun getAccessToken(providerName: String): String? {
    RequestValidator.validate(providerName, "providerName")
    val provider = getProvider(providerName)
    if (provider == null) {
      return null
    }
    return provider.accessToken
  }

  fun getUserId(providerName: String): String? {
    RequestValidator.validate(providerName, "providerName")
    val provider = getProvider(providerName)
    if (provider == null) {
      return null
    }
    return provider.userId
  }

  /**
   * Every registered adapter receives every result, so each adapter has to ignore request codes
   * that are not its own.
   */
  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    for (key in authProviders.keys) {
      val authProvider = authProviders[key]
      authProvider?.onActivityResult(requestCode, resultCode, data)
    }
  }

  /**
   * A null, empty or unknown provider name counts as logged out.
   */
  fun isLoggedOut(providerName: String?): Boolean {
    if (StringUtils.isNullOrEmpty(providerName)) {
      return true
    }
    val authProvider = authProviders[providerName] ?: return true
    return authProvider.isLoggedOut()
  }

  /**
   * Checks run in a fixed order, each ending with one callback: activity, name, configuration
   * (3202), adapter (3002), adapter init error (3006). Only after all of them pass is the stored
   * configuration prepared and passed to the adapter.
   */
  fun login(
    activity: Activity?,
    providerName: String,
    customCredentials: Map<String, Any>?,
    callback: GamebaseDataCallback<AuthProviderLoginData>?
  ) {
    Logger.d(TAG, "login()")

    if (activity == null) {
      val e = ParameterValidation.requiredParamValidateException("activity")
      reportInvalidParameter(providerName, e, callback)
      return
    }

    if (providerName.isEmpty()) {
      val e = ParameterValidation.requiredParamValidateException(KEY_PRIVIDER_NAME)
      reportInvalidParameter(providerName, e, callback)
      return
    }

    val initSettings = getProviderSettings(providerName)

    if (initSettings == null) {
      Logger.d(TAG, "Invalid provider initSettings")
      callback?.onCallback(
        null, GamebaseError.newErrorWithAppendMessage(
          DOMAIN,
          3202,
          providerName
        )
      )
      return
    }

    Logger.d(TAG, "All AuthProviders : $authProviders")

    val authProvider = getProvider(providerName)

    if (authProvider == null) {
      Logger.d(TAG, "Not supported provider.")
      callback?.onCallback(
        null, GamebaseError.newErrorWithAppendMessage(
          DOMAIN,
          3002,
          providerName
        )
      )
      return
    }

    val e = authProvider.initError
    if (!GamebaseError.isSuccess(e)) {
      Logger.d(TAG, "[$providerName] initialize failed", e)
      callback?.onCallback(
        null, GamebaseError.newErrorWithAppendMessage(
          DOMAIN,
          3006,
          providerName, e
        )
      )
      return
    }

    // Refreshed on every login, so a language change made after initialization reaches the
    // adapter.
    initSettings.putValue(
      "EXTRA_KEY_LOCALIZED_STRING_CONTAINER",
      GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringContainer()
    )
    initSettings.setCustomCredentials(customCredentials)

    var isThirdIdpInfoExisted = false

    // For example, with providerName "gbid" and thirdIdPCode "google", the code is stored. If a
    // "google" adapter is registered, that adapter and its configuration are stored too; otherwise
    // any previously stored ones are removed. A code equal to providerName ignoring case, such as
    // "GBID", is treated as absent.
    if (customCredentials != null && customCredentials.containsKey(KEY_THIRD_IDP_CODE)) {
      val thirdIdpCode = customCredentials[KEY_THIRD_IDP_CODE] as String?

      val thirdAuthProvider = getProvider(thirdIdpCode)

      if (!StringUtils.isNullOrEmpty(thirdIdpCode)) {
        if (!providerName.equals(thirdIdpCode, ignoreCase = true)) {
          initSettings.putValue(KEY_THIRD_IDP_CODE, thirdIdpCode)

          if (thirdAuthProvider != null) {
            initSettings.putValue(KEY_THIRD_AUTH_PROVIDER, thirdAuthProvider)
            initSettings.putValue(
              KEY_THIRD_AUTH_PROVIDER_CONFIGURATION, getProviderSettings(
                thirdIdpCode
              )
            )
          } else {
            initSettings.removeValue(KEY_THIRD_AUTH_PROVIDER)
            initSettings.removeValue(KEY_THIRD_AUTH_PROVIDER_CONFIGURATION)
          }

          isThirdIdpInfoExisted = true
        }
      }
    }

    // initSettings is the same stored object on every login, so third-IdP values from an earlier
    // call would reach this login unless they are removed here.
    if (!isThirdIdpInfoExisted) {
      initSettings.removeValue(KEY_THIRD_IDP_CODE)
      initSettings.removeValue(KEY_THIRD_AUTH_PROVIDER)
      initSettings.removeValue(KEY_THIRD_AUTH_PROVIDER_CONFIGURATION)
    }

    // Cancel is reported as code 3001 with no data, and failures forward the adapter's exception
    // unchanged. On success only loginData is passed on; the profile argument is dropped.
    authProvider.login(activity, initSettings, object : AuthProvider.LoginCallback {
      override fun onCancel(data: Intent?) {
        Logger.d(TAG, "Login Cancel")
        callback?.onCallback(null, GamebaseError.newError(
          DOMAIN,
          3001)
        )
      }

      override fun onSuccess(loginData: AuthProviderLoginData?, authProviderProfile: AuthProviderProfile?) {
        Logger.d(TAG, "Login successful")
        callback?.onCallback(loginData, null)
      }

      override fun onFail(gamebaseException: GamebaseException?) {
        Logger.d(TAG, "Login Error")
        callback?.onCallback(null, gamebaseException)
      }
    })
  }

  /**
   * Unlike login, an adapter init error is forwarded as-is rather than wrapped in a new error. A
   * null activity is passed through to the adapter.
   */
  fun logout(activity: Activity?, providerName: String?,
              callback: GamebaseCallback?) {
    if (StringUtils.isNullOrEmpty(providerName)) {
      callback?.onCallback(GamebaseError.newError(
        DOMAIN, 3002))
      return
    }

    Logger.d(TAG, "logout($providerName)")

    val authProvider = getProvider(providerName)

    if (authProvider == null) {
      val message = "Auth '$providerName' adapter is not exist."
      Logger.d(TAG, "Logout Error($providerName) : $message")
      callback?.onCallback(
        GamebaseError.newErrorWithAppendMessage(
          DOMAIN,
          3002, message)
      )
      return
    }

    val gamebaseException = authProvider.initError
    if (ExceptionStatus.isError(gamebaseException)) {
      Logger.d(TAG, "Logout Error($providerName, $gamebaseException)")
      callback?.onCallback(gamebaseException)
      return
    }

    authProvider.logout(activity, object : GamebaseCallback {
      override fun onCallback(exception: GamebaseException?) {
        callback?.onCallback(exception)
      }
    })
  }

  /**
   * Follows the same checks and error codes as logout, but calls the adapter's withdraw.
   */
  fun withdraw(activity: Activity, providerName: String?,
                callback: GamebaseCallback?) {
    if (StringUtils.isNullOrEmpty(providerName)) {
      callback?.onCallback(GamebaseError.newError(
        DOMAIN, 3002
      ))
      return
    }

    Logger.d(TAG, "withdraw($providerName)")

    val authProvider = getProvider(providerName)

    if (authProvider == null) {
      val message = "Auth '$providerName' adapter is not exist."
      Logger.d(TAG, "Withdraw Error($providerName) : $message")
      callback?.onCallback(
        GamebaseError.newErrorWithAppendMessage(
          DOMAIN,
          3002, message)
      )
      return
    }

    val gamebaseException = authProvider.initError
    if (ExceptionStatus.isError(gamebaseException)) {
      Logger.d(TAG, "Withdraw Error($providerName, $gamebaseException)")
      callback?.onCallback(gamebaseException)
      return
    }

    authProvider.withdraw(activity, object : GamebaseCallback {
      override fun onCallback(exception: GamebaseException?) {
        callback?.onCallback(exception)
      }
    })
  }

  /**
   * Starts one async job per name, so logouts run concurrently. Individual failures are only
   * logged, and the callback always receives null once every job has finished. An empty set
   * reaches the callback right away.
   */
  fun logoutAllIdPs(activity: Activity?, providerNames: Set<String>,
                    callback: GamebaseCallback?) {
    GamebaseDispatcher.launch("AuthProviderManager.idPLogout") {
      val jobList = providerNames.map { providerName ->
        async {
          // logout must invoke its callback exactly once. A second call makes resume throw, and
          // no call leaves awaitAll, and with it the callback, waiting forever.
          suspendCoroutine { continuation ->
            logout(activity, providerName, object : GamebaseCallback {
              override fun onCallback(e: GamebaseException?) {
                continuation.resume(Pair(providerName, e))
              }
            })
          }
        }
      }

      // awaitAll keeps the order of jobList, so failures are logged in the iteration order of
      // providerNames.
      jobList.awaitAll()
        .filter { (_, error) -> error != null }
        .forEach { (providerName, error) ->
          Logger.v(TAG, "idPLogout($providerName) Failed : $error")
        }

      // Called even when every logout failed; callers learn of failures only from the log.
      callback?.onCallback(null)
    }
  }

  /**
   * Works like logoutAllIdPs, with withdraw in place of logout and the same null-always result.
   */
  fun withdrawAllIdPs(activity: Activity, providerNames: Set<String>,
                      callback: GamebaseCallback?) {
    GamebaseDispatcher.launch("AuthProviderManager.idPWithdraw") {
      val jobList = providerNames.map { providerName ->
        async {
          // Same exactly-once rule as in logoutAllIdPs applies to withdraw's callback.
          suspendCoroutine { continuation ->
            withdraw(activity, providerName, object : GamebaseCallback {
              override fun onCallback(e: GamebaseException?) {
                continuation.resume(Pair(providerName, e))
              }
            })
          }
        }
      }

      jobList.awaitAll()
        .filter { (_, error) -> error != null }
        .forEach { (providerName, error) ->
          Logger.v(TAG, "idPWithdraw($providerName) Failed : $error")
        }

      callback?.onCallback(null)
    }
  }

  /**
   * The IdP values are applied before the remote-settings parse, so a JSONException still leaves
   * them updated.
   */
  override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    val idpInfo = launchingInfo.getIdpInfo()
    applyIdpInfo(idpInfo)
    val forceRemoteSettings = launchingInfo.getTcgbClient().getForceRemoteSettings()
    try {
      val remoteSettingsMap = JsonUtil.toMap(forceRemoteSettings?.toJsonString())
      applyRemoteSettings(remoteSettingsMap)
    } catch (e: JSONException) {
      Logger.e(TAG, "LaunchingInfo doesn't have foreRemoteSettings field.")
    }
  }

  /**
   * Walks existing configurations only, so an IdP that is new in the update gets no configuration.
   * An IdP missing from the update has null stored under its key.
   */
  private fun applyIdpInfo(idpInfo: Map<String, Any>) {
    for (key in providerSettings.keys) {
      try {
        val providerSettings = this.providerSettings[key]
        val setting = idpInfo[key] as Map<*, *>?
        providerSettings?.putValue("launching.app.idP", setting)
      } catch (e: Exception) {
        Logger.e(TAG, e.toString())
      }
    }
  }

  /**
   * Validates the name, then looks it up by exact key.
   */
  private fun getProvider(key: String?): AuthProvider? {
    RequestValidator.validate(key, "providerName")
    return authProviders[key]
  }

  private fun applyRemoteSettings(remoteSettings: Map<String, Any>) {
    setSettingForAll("launching.tcgbClient.remoteSettings", remoteSettings)
  }

  /**
   * Writes the same value object into every configuration, including those that have no adapter.
   */
  private fun setSettingForAll(key: String, value: Any?) {
    for (providerName in providerSettings.keys) {
      providerSettings[providerName]?.putValue(key, value)
    }
  }

  /**
   * "guest" is matched ignoring case and built directly. Any other name is lowercased to pick the
   * factory's subpackage, so "Google" loads the factory class under "google". create() is invoked
   * with a null receiver, so it must be static. Any exception, including a missing class, becomes
   * NotSupportedProviderException.
   */
  @Throws(NotSupportedProviderException::class)
  private fun createProvider(providerName: String): AuthProvider {
    val authProvider: AuthProvider

    try {
      if (guest.equals(providerName, true)) {
        authProvider = GuestAuth.GuestAuthProvider()
      } else {
        // Each IdP adapter module ships its own AuthProviderFactory with a static create().
        authProvider = ReflectionUtils.loadClass("com.pridalio.android.gamebase.auth.${providerName.lowercase()}.AuthProviderFactory")
          .getMethod("create")
          .invoke(null) as AuthProvider
      }
    } catch (e: Exception) {
      throw NotSupportedProviderException("Not supported provider($providerName)", e)
    }
    return authProvider
  }

  /**
   * Uses an anonymous HashMap subclass whose init block fills it. guestAccessToken is read once
   * here, at build time.
   */
  private fun createSdkInfo(isSandbox: Boolean, launchingInformation: LaunchingInfo, clientId: String?): Map<String, Any> {
    return object : HashMap<String, Any>() {
      init {
        put("appName", GamebaseSystemInfo.getInstance().appName)
        put("deviceLanguageCode", GamebaseSystemInfo.getInstance().deviceLanguageCode)
        put("displayLanguageCode", GamebaseSystemInfo.getInstance().displayLanguageCode)
        put("zoneType", GamebaseSystemInfo.getInstance().zoneType)
        put("isDebugMode", GamebaseSystemInfo.getInstance().isDebugMode)
        put("isSandbox", isSandbox)
        put("gamebaseLoginUrl", launchingInformation.getGamebaseUrl())
        put("guestAccessToken", guestAccessToken)
        // When there is no clientId the key is left out rather than stored as null, so readers see
        // it as absent.
        if (clientId != null) {
          put("gbidClientId", clientId)
        }
      }
    }
  }

  companion object {

    private const val TAG = "AuthProviderManager"
    private const val DOMAIN = "com.pridalio.android.gamebase.auth.AuthProviderManager"
    private const val KEY_PRIVIDER_NAME = "providerName"
    private const val KEY_THIRD_IDP_CODE = "thirdIdPCode"
    private const val KEY_THIRD_AUTH_PROVIDER = "thirdAuthProvider"
    private const val KEY_THIRD_AUTH_PROVIDER_CONFIGURATION = "thirdAuthProviderConfiguration"

    /**
     * createProvider compares IdP names against this value ignoring case.
     */
    const val guest = "guest"

    @JvmStatic
    val guestAccessToken: String
      get() = "GAMEBASE${GamebaseSystemInfo.getInstance().guestUUID}"
  }
}
