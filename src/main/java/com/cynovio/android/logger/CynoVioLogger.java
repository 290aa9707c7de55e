package com.cynovio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.AndroidLogger;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.logger.api.ApiSettings;
import com.cynovio.android.logging.LogEnricher;
import com.cynovio.android.logging.LogObserver;
import com.cynovio.android.usage.UsageReporter;

import java.util.Map;

/**
 * Logging module for NHN Cloud.
 * <p>This provides the function to record logs to the NHN Cloud services.</p>
 * <p>
 * {@link com.cynovio.android.CynoVioSdk#initialize(android.content.Context)}를 호출하여 NHN Cloud SDK를 초기화한 다음,
 * {@link #initialize(CynoVioLoggerConfiguration)}를 호출하여 NHN Cloud Logging 모듈을 초기화한다.
 * 그리고, {@link #isInitialized()}를 호출하여 초기화 여부를 확인한다.
 * <pre class="prettyprint">
 * <code class="language-java">
 * if (!CynoVioLogger.isInitialized()) {
 *     CynoVioLogger.initialize(CynoVioLoggerConfiguration.builder()
 *             .setAppKey("{appKey}")
 *             .build());
 * }
 * </code>
 * </pre>
 * </p><p>
 * 이후, {@link #addLogEnricher(com.cynovio.android.logging.LogEnricher)} 와 {@link #addLogObserver(com.cynovio.android.logging.LogObserver)}를 이용하여, 자주 사용되는 Log 속성 정보와 콜백 함수를 미리 등록할 수 있다.
 * </p><p>
 * 로깅 데이터를 NHN Cloud로 전송하려면 {@link #log(LogRecord) log} 함수를 호출한다.
 * </p>
 *
 * @see CynoVioLoggerConfiguration
 * @see com.cynovio.android.logging.LogEnricher
 * @see com.cynovio.android.logging.LogObserver
 */
public final class CynoVioLogger {

    /**
     * Both fields are read and written under the class lock, through the synchronized initialize,
     * isInitialized and getLogger.
     */
    private static boolean initialized;

    private static CynoVioLoggerCore logger;

    /**
     * NHN Cloud Logger 초기화
     *
     * @param configuration NHN Cloud Logger 초기화 정보
     */
    public static synchronized void initialize(CynoVioLoggerConfiguration configuration) {
        // The SDK must be initialized first. Otherwise this throws and changes no state.
        if (!CynoVioSdk.isInitialized()) {
            throw new IllegalStateException("You must initialize the NHN Cloud SDK by calling CynoVioSdk.initialize(Context).");
        }

        // A second call is a no-op. Its configuration is ignored and only a log line is written.
        if (initialized) {
            AndroidLogger.log("CynoVioLogger", "CynoVioLogger has already been initialized.");
            return;
        }

        // Debug mode can only switch ApiSettings on here, never off.
        if (CynoVioSdk.isDebugMode()) {
            ApiSettings.setDebugMode(true);
        }
        // The core is created before the flag is set. If createLogger throws, initialized stays
        // false and a later call can try again.
        logger = createLogger(configuration);
        initialized = true;
        // Usage is reported once, and only after a successful initialization.
        UsageReporter.report(CynoVioSdk.getApplicationContext(), "l&c");
    }

    /**
     * NHN Cloud Logger 초기화 여부를 반환한다.
     *
     * @return NHN Cloud Logger 초기화 여부
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * 로깅 데이터를 NHN Cloud로 전송한다.
     *
     * @param logData 전송하는 로깅 데이터
     * @throws IllegalStateException NHN Cloud Logger가 초기화되기 이전에 함수를 호출한 경우
     */
    public static void log(LogRecord logData) {
        // Only the lookup of the core is synchronized. The log call itself runs outside the class
        // lock.
        getLogger().log(logData);
    }

    private static synchronized @NonNull
    CynoVioLoggerCore getLogger() {
        // A null core means initialize has not completed. Every public call except isInitialized
        // throws IllegalStateException until it has.
        if (logger == null) {
            throw new IllegalStateException("You must initialize the CynoVioLogger by calling CynoVioLogger.initialize(CynoVioLoggerConfiguration).");
        }
        return logger;
    }

    private static @NonNull
    CynoVioLoggerCore createLogger(@NonNull CynoVioLoggerConfiguration configuration) {
        // The SDK's application context is used, not one passed by the caller. A null
        // configuration throws NullPointerException here.
        Context context = CynoVioSdk.getApplicationContext();
        return new CynoVioLoggerCore(context, configuration.getAppKey(), configuration.getZone(),
                configuration.isEnabled());
    }

    /**
     * 로깅이 시작되기 전에 실행되는 콜백 함수를 등록한다.
     *
     * @param logObserver 로깅 시작 이전에 실행할 콜백 함수
     * @throws IllegalStateException NHN Cloud Logger가 초기화되기 이전에 함수를 호출한 경우
     */
    public static void addLogObserver(LogObserver logObserver) {
        getLogger().addLogObserver(logObserver);
    }

    /**
     * 오류 메시지를 로깅한다.
     *
     * @param message   오류 메시지
     * @param throwable 예외 정보
     * @param extraData 오류 메시지에 추가할 정보
     * @throws IllegalStateException NHN Cloud Logger가 초기화되기 이전에 함수를 호출한 경우
     */
    public static void logError(final @Nullable String message, final @Nullable Throwable throwable,
            final @Nullable Map<String, Object> extraData) {
        getLogger().logError(message, throwable, extraData);
    }

    /**
     * 로깅 데이터에 추가할 속성 정보를 등록한다.
     *
     * @param logEnricher 로깅 데이터에 추가할 속성 정보
     * @throws IllegalStateException NHN Cloud Logger가 초기화되기 이전에 함수를 호출한 경우
     */
    public static void addLogEnricher(final @NonNull LogEnricher logEnricher) {
        getLogger().addLogEnricher(logEnricher);
    }

    /**
     * 로깅에 필요한 리스너를 등록한다.
     *
     * @param logEventListener 로깅 리스너
     * @throws IllegalStateException NHN Cloud Logger가 초기화되기 이전에 함수를 호출한 경우
     */
    public static void addLogEventListener(final @NonNull LogEventListener logEventListener) {
        getLogger().addLogEventListener(logEventListener);
    }

    /**
     * Logging 시, Log Body에 들어가는 속성 값을 등록한다. 등록된 속성은 모든 로깅 데이터에 포함된다.
     *
     * @param key   속성 키값
     * @param value 속성 값
     * @throws IllegalStateException NHN Cloud Logger가 초기화되기 이전에 함수를 호출한 경우
     */
    public static void setGlobalAttribute(final @NonNull String key, final @Nullable Object value) {
        getLogger().setGlobalAttribute(key, value);
    }
}
