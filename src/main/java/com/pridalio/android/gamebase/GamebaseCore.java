package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.util.ServerSettings;
import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.GamebaseAuth;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.coroutine.GamebaseDispatcher;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStability;
import com.pridalio.android.gamebase.listener.TermsStatusListener;
import com.pridalio.android.gamebase.terms.GamebaseTerms;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;
import com.pridalio.android.gamebase.websocket.GamebaseRequest;
import com.pridalio.android.gamebase.websocket.Response;
import com.pridalio.android.gamebase.websocket.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

/**
 * The SDK's heart, set up by the host at app start (GamebaseInitProvider): keeps the app's context,
 * the internal report and the gateway connection, and hands on what the game's calls bring.
 */
public final class GamebaseCore {
    private static final String DOMAIN = "com.pridalio.android.gamebase.GamebaseCore";
    private static final GamebaseCore INSTANCE = new GamebaseCore();

    private volatile Context context;
    private volatile GamebaseInternalReport internalReport;
    private volatile GamebaseWebSocket webSocket;
    private volatile LaunchingInfo launchingInfo;
    private volatile AuthToken authToken;
    private volatile String lastLoggedInProvider;
    private final AuthProviderManager authProviderManager = new AuthProviderManager();
    private final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private volatile boolean initialized;
    private volatile GamebaseToastPushable pushAdapter;
    private volatile GamebaseToastPushInitSettings pushInitSettings;

    private GamebaseCore() {
    }

    public static GamebaseCore getInstance() {
        return INSTANCE;
    }

    /**
     * Binds the libraries to the app and builds the internal report from the stability stored by an
     * earlier launch, if any. Later calls do nothing.
     */
    public synchronized void setUp(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        CynoVioSdk.initialize(this.context);
        internalReport = new GamebaseInternalReport(this.context, null, GamebaseSystemInfo.getInstance().getZoneType(), null);
        setUpTerms();
    }

    public @Nullable Context getContext() {
        return context;
    }

    public @Nullable GamebaseInternalReport getInternalReport() {
        return internalReport;
    }

    /**
     * True once the game's initialize has succeeded.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public @Nullable LaunchingInfo getLaunchingInfo() {
        return launchingInfo;
    }

    public @Nullable AuthToken getAuthToken() {
        return authToken;
    }

    public @Nullable String getLastLoggedInProvider() {
        return lastLoggedInProvider;
    }

    public AuthProviderManager getAuthProviderManager() {
        return authProviderManager;
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    /**
     * A login's token, or none after a logout or withdraw: kept, and handed to the libraries' SDK
     * core (its user id), the state listeners and the report.
     */
    public void onLoggedIn(@Nullable String providerName, @Nullable AuthToken token) {
        authToken = token;
        lastLoggedInProvider = providerName;
        CynoVioSdk.setUserId(token == null ? null : token.getUserId());
        if (token == null) {
            return;
        }
        for (StateListener listener : stateListeners) {
            listener.onAuthTokenUpdate(token, null, null);
        }
        GamebaseInternalReport report = internalReport;
        if (report != null) {
            report.onLoginSuccess(token, null, null);
        }
    }

    /**
     * Logs in with the IdP, then on the gateway; the callback gets the token on the main thread.
     */
    public void login(@NonNull Activity activity, @NonNull String providerName, @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseAuth.login(activity, providerName, callback);
    }

    /**
     * The game's activity hands its results on: the IdPs' sign-in screens and the ban detail page.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        GamebaseAuth.onActivityResult(requestCode, resultCode, data);
    }

    public void logout(@Nullable Activity activity, @Nullable GamebaseCallback callback) {
        GamebaseAuth.logout(activity, callback);
    }

    public void withdraw(@NonNull Activity activity, @Nullable GamebaseCallback callback) {
        GamebaseAuth.withdraw(activity, callback);
    }

    /**
     * Told of each login's token.
     */
    public interface StateListener {
        void onAuthTokenUpdate(@NonNull AuthToken authToken, @Nullable String termsOwnerId, @Nullable String imagePath);
    }

    /**
     * The gateway connection, at the address of the setting gamebase.gateway.url. Messages the
     * gateway pushes on its own go to onServerPush, on the main thread.
     */
    public synchronized GamebaseWebSocket getWebSocket() {
        if (webSocket == null) {
            webSocket = new GamebaseWebSocket(() -> ServerSettings.get("gamebase.gateway.url"));
            webSocket.setPushListener(response -> {
                GamebaseDispatcher.INSTANCE.launch("GamebaseCore.onServerPush", (scope, continuation) -> {
                    onServerPush(response);
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            });
        }
        return webSocket;
    }

    /**
     * The report reads its stability once, when it is built: launching data's stability makes a new
     * one, which replaces the old.
     */
    public synchronized void updateInternalReport(@Nullable LaunchingStability stability, @Nullable String appTypeCode) {
        internalReport = new GamebaseInternalReport(context, stability, GamebaseSystemInfo.getInstance().getZoneType(), appTypeCode);
    }

    /**
     * The game's initialize: fetches launching data for the configured app from the gateway and
     * hands it to the language and the report; the report counts the outcome and the callback gets
     * it on the main thread.
     */
    public void initialize(@Nullable Activity activity, @NonNull GamebaseConfiguration configuration, @Nullable GamebaseCallback callback) {
        GamebaseSystemInfo systemInfo = GamebaseSystemInfo.getInstance();
        systemInfo.setConfiguration(configuration);
        GamebaseTerms terms = setUpTerms();
        GamebaseRequest request = new GamebaseRequest("launching", "getLaunching", systemInfo.getServerApiVersion(), configuration.getAppId(), null, 10);
        request.putParameter("appId", configuration.getAppId());
        request.putParameter("clientVersion", configuration.getAppVersion());
        request.putParameter("storeCode", configuration.getStoreCode());
        request.putParameter("osCode", systemInfo.getOsCodeForGamebaseServer());
        request.putParameter("sdkVersion", systemInfo.getSdkVersion());
        getWebSocket().send(request, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull GamebaseRequest sent, @Nullable Response response, @Nullable GamebaseException error) {
                GamebaseException e = onLaunching(configuration, response, error);
                if (e == null) {
                    terms.onLaunchingInfoUpdate(launchingInfo);
                    purchase.onLaunchingInfoUpdate(activity, launchingInfo);
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (e == null) {
                        initializePush(activity, launchingInfo);
                    }
                    if (callback != null) {
                        callback.onCallback(e);
                    }
                });
            }
        });
    }

    private GamebaseException onLaunching(GamebaseConfiguration configuration, @Nullable Response response, @Nullable GamebaseException error) {
        LaunchingInfo info = null;
        if (error == null && response == null) {
            error = GamebaseError.newErrorWithAppendMessage(DOMAIN, Response.SERVER_ERROR, "No launching data.");
        } else if (error == null && !response.isSuccess()) {
            error = response.toException(DOMAIN, (Integer) null);
        } else if (error == null) {
            try {
                info = LaunchingInfo.from(response.toString(), configuration.getAppId());
            } catch (Exception e) {
                error = GamebaseError.newError(DOMAIN, Response.SERVER_ERROR, e);
            }
        }
        GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        if (info != null) {
            boolean firstLaunching = launchingInfo == null;
            launchingInfo = info;
            updateInternalReport(info.getStability(), info.getAppTypeCode());
            if (language != null) {
                language.onLaunchingInfoUpdate(info);
            }
            internalReport.onLaunchingInfoUpdate(info);
            error = GamebaseAuth.onLaunchingInfo(context, info, firstLaunching);
            initialized = true;
        } else {
            Logger.w("GamebaseCore", "initialize failed: " + error);
            if (language != null) {
                language.onGetLaunchingFailed(error);
            }
        }
        GamebaseInternalReport report = internalReport;
        if (report != null) {
            report.onCoreDataEvent(new GamebaseCoreDataInitializeResult(configuration, error));
        }
        return error;
    }

    /**
     * Push, when launching data names its product: the push adapter, loaded by its class name, is
     * set up with the push app key, the zone and the push type. Its failures are its own to report.
     */
    private void initializePush(@Nullable Activity activity, LaunchingInfo info) {
        String pushType = info.getPushType();
        String appKey = info.getPushAppKey();
        if (activity == null || pushType == null || appKey == null) {
            return;
        }
        try {
            GamebaseToastPushable adapter = (GamebaseToastPushable) Class.forName("com.pridalio.android.gamebase.push.toastpush.PushAdapter")
                    .getConstructor(String.class).newInstance(pushType);
            GamebaseToastPushInitSettings settings = new GamebaseToastPushInitSettings(appKey, GamebaseSystemInfo.getInstance().getZoneType(), pushType);
            GamebaseException e = adapter.initialize(activity, settings);
            if (e != null) {
                Logger.w("GamebaseCore", "push initialize: " + e);
            }
            pushInitSettings = settings;
            pushAdapter = adapter;
        } catch (ReflectiveOperationException e) {
            Logger.w("GamebaseCore", "No push adapter: " + e);
        }
    }

    /**
     * The push adapter set up by initialize (query, unregister, notification options); null when
     * launching data names no push.
     */
    public @Nullable GamebaseToastPushable getPushAdapter() {
        return pushAdapter;
    }

    /**
     * The game's push registration: the adapter registers the token; the report and the callback
     * get the outcome.
     */
    public void registerPush(@NonNull Activity activity, @NonNull PushConfiguration configuration,
                             @Nullable GamebaseNotificationOptions options, @Nullable GamebaseCallback callback) {
        GamebaseToastPushable adapter = pushAdapter;
        if (adapter == null) {
            if (callback != null) {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "Push is not initialized."));
            }
            return;
        }
        adapter.registerToken(activity, configuration, options, e -> {
            GamebaseInternalReport report = internalReport;
            if (report != null) {
                report.onRegisterPush(pushInitSettings, configuration, options, e);
            }
            if (callback != null) {
                callback.onCallback(e);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * An observer message ({"header": {"apiId": "observer"}, "type", "code", "message", "extras"})
     * goes to the observers and the game's event handlers, and to the report; a server push
     * ({"header": {"apiId": "serverPush"}, "type"}, e.g. a kickout) goes to the report.
     */
    private void onServerPush(Response response) {
        GamebaseInternalReport report = internalReport;
        if ("serverPush".equals(response.getApiId()) && report != null) {
            report.onServerPushDataReceived(new ServerPushData(response.getJson().optString("type", null)));
            return;
        }
        if (!"observer".equals(response.getApiId())) {
            Logger.d("GamebaseCore", "server push not handled: " + response);
            return;
        }
        JSONObject json = response.getJson();
        JSONObject extras = json.optJSONObject("extras");
        Map<String, Object> extrasMap = null;
        try {
            extrasMap = extras == null ? null : JsonUtil.toMap(extras.toString());
        } catch (JSONException e) {
            Logger.w("GamebaseCore", "observer extras not read: " + e);
        }
        ObserverData data = new ObserverData(json.optString("type"), json.optInt("code", -1), json.optString("message", null), extrasMap);
        ObserverManager.Companion.getInstance().dispatch(data);
        if (report != null) {
            report.onObserverDataReceived(data);
        }
    }

    // Purchase: the purchase adapter, initialized from launching data's IAP settings once
    // initialize succeeds, and the gateway's item lookups.
    private final GamebaseToastIap purchase = new GamebaseToastIap();

    public @NonNull GamebaseToastIap getPurchase() {
        return purchase;
    }

    // Terms: built at setUp with the agreement an earlier run kept, told of launching data and of
    // each login's token; a kept agreement that the gateway refuses again goes to the report.
    private volatile GamebaseTerms terms;

    public @Nullable GamebaseTerms getTerms() {
        return terms;
    }

    private synchronized GamebaseTerms setUpTerms() {
        if (terms == null) {
            terms = new GamebaseTerms(getWebSocket(), PreferencesUtil.getEncryptedInt("terms_sequence", -1),
                    PreferencesUtil.getEncryptedString("terms_version", null), PreferencesUtil.getEncryptedString("terms_update_payload", null));
            terms.addListener((TermsStatusListener) (termsSeq, termsVersion, payload, e) -> {
                GamebaseInternalReport report = internalReport;
                if (report != null) {
                    report.onUpdateTermsRetry(termsSeq, termsVersion, payload, e);
                }
            });
            addStateListener(terms);
        }
        return terms;
    }
}
