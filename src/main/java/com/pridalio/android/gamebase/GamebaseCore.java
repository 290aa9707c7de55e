package com.pridalio.android.gamebase;

import android.content.Context;

import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioSdk;
import com.pridalio.android.gamebase.launching.data.LaunchingStability;

/**
 * The SDK's heart, set up by the host at app start (GamebaseInitProvider): keeps the app's context
 * and the internal report, and hands on what the game's calls bring.
 */
public final class GamebaseCore {
    private static final GamebaseCore INSTANCE = new GamebaseCore();

    private volatile Context context;
    private volatile GamebaseInternalReport internalReport;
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

    /**
     * The report reads its stability once, when it is built: launching data's stability makes a new
     * one, which replaces the old.
     */
    public synchronized void updateInternalReport(@Nullable LaunchingStability stability, @Nullable String appTypeCode) {
        internalReport = new GamebaseInternalReport(context, stability, GamebaseSystemInfo.getInstance().getZoneType(), appTypeCode);
    }
}
