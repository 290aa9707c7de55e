/*
 * Adapts Google Sign-In to the AuthProvider contract. initialize builds the sign-in options and
 * client from the configuration. login first tries a silent sign-in and falls back to the Google
 * sign-in screen, whose result comes back through onActivityResult. Both paths end in
 * handleSignInAccount or handleSignInException, which answer the stored login callback once and
 * then drop it. initialize must succeed before login, logout or withdraw, because those use the
 * lateinit options and client. logout and withdraw forward their Task outcome to the caller
 * through attachResultCallback and the adapter classes, and clear the stored credential and
 * profile.
 */
package com.pridalio.android.gamebase.auth.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.pridalio.android.gamebase.auth.google.profile.GoogleProfile
import com.pridalio.android.gamebase.auth.google.profile.GoogleSdkInfo
import com.pridalio.android.gamebase.base.ErrorFactory
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import androidx.annotation.Nullable
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.data.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.data.AuthProviderCredential
import com.pridalio.android.gamebase.base.log.Logger

class AuthGoogle : AuthProvider {
    override val adapterVersion: String
        get() = GoogleSdkInfo.VERSION

    /**
     * Set only by initialize, when an argument is null or clientId is empty, and exposed as
     * initError. A later successful initialize does not reset it.
     */
    private var error: GamebaseException? = null

    override val initError: GamebaseException?
        get() = error

    override val isPlatformSupported: Boolean
        get() = true

    private var googleProfile: GoogleProfile? = null

    override val profile: AuthProviderProfile?
        get() = googleProfile

    override val userId: String?
        get() = googleProfile?.userId

    override val accessToken: String?
        get() = credential?.accessToken

    /**
     * Assigned in initialize before the clientId check, so it is set even when clientId is empty.
     * It is read when the credential is built after sign-in, and reading it before initialize
     * throws.
     */
    override lateinit var providerName: String
        private set

    // 초기화 옵션
    private lateinit var signInOptions: GoogleSignInOptions

    // 구글 계정 정보 클라이언트
    private lateinit var signInClient: GoogleSignInClient

    // 토큰
    private var credential: AuthProviderCredential? = null

    // 로그인 콜백
    @Nullable
    private var callback: AuthProvider.LoginCallback? = null

    // 현재 Activity
    private var activity: Activity? = null

    /**
     * On a null context, a null configuration or an empty clientId this records the error and
     * returns early. In those cases signInOptions and signInClient stay uninitialized, so login,
     * logout and withdraw cannot run.
     */
    override fun initialize(
        applicationContext: Context?,
        authProviderConfiguration: AuthProviderConfiguration?) {

        Logger.d(TAG, "initialize()")

        if (applicationContext == null) {
            error = ErrorFactory.Argument.nullArgument("applicationContext")
            return
        }

        if (authProviderConfiguration == null) {
            error = ErrorFactory.Argument.nullArgument("authProviderConfiguration")
            return
        }

        // The Play services version is read only for the log line below.
        val playServiceVersion = applicationContext.getResources()
            .getInteger(R.integer.google_play_services_version)

        Logger.d(TAG, "Auth Google Adapter Version: $adapterVersion")
        Logger.d(TAG, "Google Play Service Version: $playServiceVersion")

        this.providerName = authProviderConfiguration.providerName

        val clientId = authProviderConfiguration.clientId
        // isNullOrEmpty rejects both a missing clientId and "".
        if (clientId.isNullOrEmpty()) {
            error = ErrorFactory.Argument.emptyArgument("clientId")
            return
        }
        Logger.i(TAG, "clientId: $clientId")

        // GoogleSignInOptions 생성
        val optionsBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)

        // clientId 로 requestServerAuthCode 등 설정
        optionsBuilder
            .requestIdToken(clientId)
            .requestServerAuthCode(clientId)

        // 서버으로 부터 'scope' 설정
        try {
            // consoleAdditionalInfo may carry a "scope" list. The cast is unchecked, so a wrong
            // type throws inside the try and is swallowed; any scopes added before that point stay
            // on the builder.
            val initParam = authProviderConfiguration.consoleAdditionalInfo
            if (initParam != null && initParam.containsKey("scope")) {
                val scopes = initParam["scope"] as List<String>?

                val scopeLog = StringBuilder("Google Sign-in Scopes(from Gamebase Console) :")

                if (scopes != null) {
                    for (scope in scopes) {
                        scopeLog.append(" ").append(scope)

                        // Gamebase 콘솔에 설정된 scope 정보로 Scope 추가.
                        optionsBuilder.requestScopes(
                            Scope(scope)
                        )
                    }
                }
                // Logged only when the "scope" key exists, listing every scope that was requested.
                Logger.v(TAG, scopeLog.toString())
            }
        } catch (e: Exception) {
            // Default 설정을 사용한다.
        }

        // Built after the scopes are added, so the options include them.
        signInOptions = optionsBuilder.build()

        // 로그인에 필요한 GoogleSignInClient 인스턴스 등록
        signInClient = GoogleSignIn.getClient(applicationContext, signInOptions)
    }

    /**
     * Stores the activity and callback for the asynchronous result, and rebinds the client to the
     * activity using the options from initialize. A second login before the first one finishes
     * replaces the callback, so only the latest caller is answered.
     */
    override fun login(
        activity: Activity,
        authProviderConfiguration: AuthProviderConfiguration,
        loginCallback: AuthProvider.LoginCallback?) {

        Logger.d(TAG, "login()")
        this.activity = activity

        callback = loginCallback

        signInClient = GoogleSignIn.getClient(activity, signInOptions)

        // 구글 계정정보를 확인하고 로그인 시도
        signIn()
    }

    /**
     * The host must forward its activity results here. With no pending login callback, or with any
     * request code other than RC_SIGN_IN, the result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d(TAG, "onActivityResult($requestCode, $resultCode, ${data ?: "null"})")

        if (callback == null) {
            Logger.v(TAG, "login callback is null. do not proceed further sign-in process.")
            return
        }

        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            Logger.d(TAG, "handleSignInResult: ${task.isSuccessful}")

            try {
                // A failed sign-in surfaces here as an ApiException and is routed to
                // handleSignInException instead of the success path.
                val account = task.getResult(ApiException::class.java)
                handleSignInAccount(account)
            } catch (e: ApiException) {
                Logger.w(TAG, "signInResult failed.")
                handleSignInException(e)
            }
        }
    }

    /**
     * Without an activity, sign-out is requested with no Play services check and success is
     * reported at once, without waiting for the task. With an activity, availability is checked
     * first and the caller hears the task's real outcome.
     */
    override fun logout(activity: Activity?, logoutCallback: AuthProvider.LogoutCallback?) {
        Logger.d(TAG, "logout()")
        if (activity == null) {
            val task = signInClient.signOut()
            task.addOnCompleteListener(taskResultPrinter)

            clearCredentials()
            logoutCallback?.onSuccess()
            return
        }

        if (!isPlayServiceAvailable(activity)) {
            logoutCallback?.onFail(createPlayServiceUnavailableError())
            clearCredentials()
            return
        }

        // Credentials are cleared right after sign-out is requested, not when it completes, so
        // profile, userId and accessToken read null while the task runs.
        val task = signInClient.signOut()
        task.attachResultCallback(logoutCallback?.toCallbackAdapter())
        task.addOnCompleteListener(taskResultPrinter)

        clearCredentials()
    }

    /**
     * Same flow as logout with an activity, but it revokes access instead of only signing out.
     */
    override fun withdraw(activity: Activity, withdrawCallback: AuthProvider.WithdrawCallback?) {
        Logger.d(TAG, "withdraw()")
        if (!isPlayServiceAvailable(activity)) {
            withdrawCallback?.onFail(createPlayServiceUnavailableError())
            clearCredentials()
            return
        }

        // revokeAccess runs on the client built in initialize or in the last login.
        val task = signInClient.revokeAccess()
        task.attachResultCallback(withdrawCallback?.toCallbackAdapter())
        task.addOnCompleteListener(taskResultPrinter)

        clearCredentials()
    }

    /**
     * Shared completion listener that only logs the outcome, using taskStatusName.
     */
    private val taskResultPrinter = { task: Task<*> ->
        Logger.d(TAG, "task result(${task.taskStatusName()})")
    }

    // 구글 로그인을 위해 외부 Google Play Service Provider 에 요청
    // UI 로그인 결과는 Activity.onActivityResult 으로 받는다.
    // 만약 authorize가 필요하다면 UI를 통해 사용자로 부터 권한 획득 진행.
    private fun signIn() {
        Logger.d(TAG, "signIn()")

        // Silent sign-in
        signInClient.silentSignIn().addOnCompleteListener { task ->
            try {
                Logger.d(TAG, "silentSignIn success")
                val account: GoogleSignInAccount? = task.getResult(ApiException::class.java)

                if (account == null) {
                    launchLoginView()
                } else {
                    handleSignInAccount(account)
                }
            } catch (e: ApiException) {
                Logger.v(
                    TAG,
                    "silentSignIn not worked :${CommonStatusCodes.getStatusCodeString(e.statusCode)} Try authorize with view.")
                launchLoginView()
            }
        }
    }

    private fun launchLoginView() {
        Logger.d(TAG, "try loginWithView")
        // The screen's result arrives in onActivityResult under RC_SIGN_IN. If no activity is
        // stored, nothing is started.
        activity?.startActivityForResult(signInClient.signInIntent, RC_SIGN_IN)
    }

    // 구글 계정을 통해 가져오는 정보들을 범위된 모델 클래스(GoogleProfile)로 변환
    private fun handleSignInAccount(account: GoogleSignInAccount) {
        logAccountInfo(account)

        // serverAuthCode 가 없다면 에러 콜백을 발생시킨다.
        val serverAuthCode = account.serverAuthCode
        // Without a server auth code no credential can be built. The callback gets error code 3999
        // and is cleared, and any earlier credential and profile are left as they were.
        if (serverAuthCode == null) {
            Logger.w(
                TAG,
                "Google serverAuthCode is null. Set GoogleSignInOptions.Builder.requestServerAuthCode()")
            callback?.onFail(
                GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    3999,
                    "Google serverAuthCode is null. Set GoogleSignInOptions.Builder.requestServerAuthCode()"))
            clearLoginCallback()
            return
        }

        // Signed in successfully.
        this.credential = AuthProviderCredential(
            providerName, serverAuthCode)

        // Copies the account fields into a fresh profile. photoUrl is a Uri and is converted to
        // text only when present, otherwise it stays unset.
        this.googleProfile = GoogleProfile().apply {
            displayName = account.displayName
            givenName = account.givenName
            familyName = account.familyName
            email = account.email
            userId = account.id
            account.photoUrl?.let {
                photoUrl = it.toString()
            }
        }

        // The callback is cleared after notifying it, so a late or duplicate onActivityResult is
        // ignored.
        callback?.onSuccess(credential, googleProfile)
        clearLoginCallback()
    }

    // 구글 로그인 결과가 에러라면 해당 메소드를 통해 결과를 핸들한다.
    private fun handleSignInException(exception: ApiException) {
        // Status code 12501 is reported through onCancel(null) with no dialog. Every other code
        // goes to onFail and then to the Play services error dialog.
        val statusCode = exception.statusCode
        val statusMessage = GoogleSignInStatusCodes.getStatusCodeString(statusCode)
        Logger.v(TAG, "resultStatusCode: $statusCode")
        Logger.v(TAG, "resultStatusMessage: $statusMessage")

        // 사용자가 로그인을 취소한 경우
        if (statusCode == 12501) {
            callback?.onCancel(null)
            clearLoginCallback()
        } else {
            callback?.onFail(createSignInError(exception))
            // The dialog is shown after onFail, so the caller is already notified whatever the
            // dialog does.
            showErrorDialog(statusCode)
            clearLoginCallback()
        }
    }

    // 구글 Play Service 에러 다이얼로그를 노출한다.
    private fun showErrorDialog(errorCode: Int) {
        activity?.let {
            // getErrorDialog can return null for a code that has no dialog, and the safe call then
            // shows nothing. PC_DIALOG is the request code for any result the dialog produces.
            GoogleApiAvailability.getInstance().getErrorDialog(it, errorCode, PC_DIALOG)?.show()
        }
    }

    // 구글 로그인 실패 에러를 생성한다.
    private fun createSignInError(exception: ApiException): GamebaseException {
        val statusMessage = GoogleSignInStatusCodes.getStatusCodeString(exception.statusCode)
        // The original ApiException and its status code are kept as the detail error. The returned
        // error carries code 3009 and the status message.
        val detailError = GamebaseException(
            com.google.android.gms.auth.api.signin.c_2::class.java.canonicalName,
            exception.statusCode,
            exception)
        return GamebaseError.newErrorWithAppendMessage(
            DOMAIN,
            3009,
            statusMessage,
            detailError)
    }

    // 구글 계정정보를 로그로 출력한다.
    // 개발자 디버깅을 위해서 로그를 추가해 놓는다.
    private fun logAccountInfo(account: GoogleSignInAccount) {
        Logger.v(TAG, "personName: ${account.displayName}")
        Logger.v(TAG, "personGivenName: ${account.givenName}")
        Logger.v(TAG, "personFamilyName: ${account.familyName}")
        Logger.v(TAG, "personEmail: ${account.email}")
        Logger.v(TAG, "personId: ${account.id}")
        Logger.v(TAG, "personPhoto: ${account.photoUrl}")
        // For both tokens, a present value prints as "(hidden)" and a missing one as "null", so
        // the log shows whether a token exists but never its value.
        Logger.v(TAG, "idToken: ${account.idToken?.let { "(hidden)" }}")
        Logger.v(TAG, "serverAuthCode: ${account.serverAuthCode?.let { "(hidden)" }}")
    }

    // 모든 로그인 콜백이 완료되면 로그인 콜백을 초기화 한다.
    private fun clearLoginCallback() {
        // Also drops the activity reference, so it is not held after the login ends.
        this.callback = null
        this.activity = null
    }

    // 토큰 정보를 초기화 한다.
    private fun clearCredentials() {
        // After this, accessToken, profile and userId all read null.
        this.credential = null
        this.googleProfile = null
    }

    private fun isPlayServiceAvailable(context: Context): Boolean {
        // Only ConnectionResult.SUCCESS counts as available; any other result, including one that
        // needs an update, is treated as unavailable.
        return GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    // 플레이 서비스가 사용 불가능할 때 에러를 생성한다.
    private fun createPlayServiceUnavailableError(): GamebaseException {
        return GamebaseError.newErrorWithAppendMessage(
            DOMAIN,
            10,
            "Google Play Service is not available. User can update or repair google play service.")
    }

    /**
     * Registers success, cancel and failure listeners on the same task and returns it. With a null
     * callback the listeners still run but report nothing.
     */
    private fun Task<*>.attachResultCallback(resultCallback: ResultCallback?): Task<*> {
        addOnSuccessListener { result: Any? -> notifySuccess(resultCallback, result) }
        addOnCanceledListener { notifyCancel(resultCallback) }
        addOnFailureListener { notifyError(resultCallback, it) }
        return this
    }

    private fun AuthProvider.LogoutCallback.toCallbackAdapter(): LogoutCallbackAdapter {
        return LogoutCallbackAdapter(this)
    }

    private fun AuthProvider.WithdrawCallback.toCallbackAdapter(): WithdrawCallbackAdapter {
        return WithdrawCallbackAdapter(this)
    }

    /**
     * Success is checked before cancel; any other state reads as "Failed".
     */
    private fun Task<*>.taskStatusName(): String {
        return when {
            isSuccessful -> "Success"
            isCanceled -> "Cancel"
            else -> "Failed"
        }
    }

    /**
     * The task's result value is ignored because the logout and withdraw callbacks take no value.
     */
    private fun notifySuccess(resultCallback: ResultCallback?, result: Any?) {
        resultCallback?.onSuccess()
    }

    private fun notifyCancel(resultCallback: ResultCallback?) {
        resultCallback?.onCancel()
    }

    /**
     * Every failure, whatever the exception, is reported with code 3009 and the exception
     * attached.
     */
    private fun notifyError(resultCallback: ResultCallback?, exception: Exception) {
        resultCallback?.onFailure(
            GamebaseError.newError(
                DOMAIN, 3009, exception))
    }

    /**
     * One shape for logout and withdraw outcomes, so attachResultCallback can serve both through
     * the adapter classes.
     */
    internal interface ResultCallback {
        fun onSuccess()

        fun onCancel()

        fun onFailure(gamebaseException: GamebaseException)
    }

    companion object {
        private const val TAG = "AuthGoogle"
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.google.AuthGoogle"

        /**
         * Request code passed to startActivityForResult and matched in onActivityResult to
         * recognise the sign-in result.
         */
        private const val RC_SIGN_IN = 1000
        /**
         * Request code for the error dialog; onActivityResult does not handle it.
         */
        private const val PC_DIALOG = 1001
    }
}
