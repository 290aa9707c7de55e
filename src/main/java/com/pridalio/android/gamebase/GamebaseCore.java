package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.util.ServerSettings;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStability;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;
import com.pridalio.android.gamebase.websocket.GamebaseRequest;
import com.pridalio.android.gamebase.websocket.Response;
import com.pridalio.android.gamebase.websocket.ResponseCallback;

import org.json.JSONObject;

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
    private volatile boolean initialized;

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

    /**
     * The gateway connection, at the address of the setting gamebase.gateway.url. Messages the
     * gateway pushes on its own go to onServerPush.
     */
    public synchronized GamebaseWebSocket getWebSocket() {
        if (webSocket == null) {
            webSocket = new GamebaseWebSocket(ServerSettings.get("gamebase.gateway.url"));
            webSocket.setPushListener(response -> {
                onServerPush(response);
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
                    purchase.onLaunchingInfoUpdate(activity, launchingInfo);
                }
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(() -> callback.onCallback(e));
                }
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
            launchingInfo = info;
            updateInternalReport(info.getStability(), info.getAppTypeCode());
            if (language != null) {
                language.onLaunchingInfoUpdate(info);
            }
            internalReport.onLaunchingInfoUpdate(info);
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
     * An observer message ({"header": {"apiId": "observer"}, "type", "code", "message", "extras"})
     * goes to the observers and the game's event handlers, and to the report.
     */
    private void onServerPush(Response response) {
        if (!"observer".equals(response.getApiId())) {
            Logger.d("GamebaseCore", "server push not handled: " + response);
            return;
        }
        JSONObject json = response.getJson();
        JSONObject extras = json.optJSONObject("extras");
        ObserverData data = new ObserverData(json.optString("type"), json.optInt("code", -1),
                json.optString("message", null), extras == null ? null : JsonUtil.toMap(extras.toString()));
        ObserverManager.Companion.getInstance().dispatch(data);
        GamebaseInternalReport report = internalReport;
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
}
