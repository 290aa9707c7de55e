package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.Preconditions;

/**
 * NHN Cloud Logger 초기화에 필요한 정보.
 *
 * <p>{@link #isEnabled()}을 호출하여 활성화 여부를 확인할 수 있다.</p>
 *
 * @see CynoVioLogger#initialize(CynoVioLoggerConfiguration)
 */
public class CynoVioLoggerConfiguration {

    /**
     * NHN Cloud Logger 초기화 정보를 설정하는 Builder를 생성한다.
     *
     * @return NHN Cloud Logger 초기화 정보를 설정하는 Builder
     */
    public static @NonNull
    Builder builder() {
        return new Builder();
    }

    /**
     * Values are fixed once built. Changing the Builder afterwards does not affect this instance.
     */
    private final String appKey;
    private final ServiceZone zone;
    private final boolean enabled;

    /**
     * Private, so only Builder.build creates instances, after its checks have passed.
     */
    private CynoVioLoggerConfiguration(@NonNull String appKey, @NonNull ServiceZone zone, boolean logEnabled) {
        this.appKey = appKey;
        this.zone = zone;
        this.enabled = logEnabled;
    }

    /**
     * NHN Cloud App Key를 반환한다.
     *
     * @return App Key
     */
    public @NonNull
    String getAppKey() {
        return appKey;
    }

    /**
     * NHN Cloud Zone을 반환한다.
     *
     * @return Zone
     */
    public @NonNull
    ServiceZone getZone() {
        return zone;
    }

    /**
     * NHN Cloud Logger의 활성화 여부를 반환한다.
     *
     * @return 활성화 여부
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * {@link CynoVioLoggerConfiguration}를 생성하는 Builder.
     *
     * <p>{@link #setAppKey(String)}, {@link #setZone(ServiceZone)}, {@link #setEnabled(boolean)}를 이용하여 초기화 정보를 설정할 수 있다.</p>
     *
     * @see CynoVioLoggerConfiguration
     */
    public static class Builder {

        private String appKey;
        /**
         * Only appKey must be set. Zone defaults to ServiceZone.DEFAULT and logging is enabled by
         * default.
         */
        private ServiceZone zone = ServiceZone.DEFAULT;
        private boolean enabled = true;

        private Builder() {
        }

        /**
         * 필요한 필드 값이 설정되었는지 확인한 다음, 설정 값으로 {@link CynoVioLoggerConfiguration}을 생성하여 반환한다.
         *
         * @return NHN Cloud Logger 초기화 정보
         */
        public @NonNull
        CynoVioLoggerConfiguration build() {
            // A missing or empty app key fails here, not in setAppKey. The zone check catches
            // setZone(null), which the annotation does not prevent.
            Preconditions.checkNotNullOrEmpty(appKey, "App key cannot be null or empty.");
            Preconditions.checkNotNull(zone, "Service zone cannot be null.");
            return new CynoVioLoggerConfiguration(appKey, zone, enabled);
        }

        /**
         * NHN Cloud App Key를 설정한다.
         *
         * @param appKey App Key
         * @return NHN Cloud Logger 초기화 정보를 설정하는 {@link Builder}
         */
        public @NonNull
        Builder setAppKey(@NonNull String appKey) {
            // Not validated here. build checks it.
            this.appKey = appKey;
            return this;
        }

        /**
         * NHN Cloud Zone을 설정한다.
         *
         * @param zone Service Zone
         * @return NHN Cloud Logger 초기화 정보를 설정하는 {@link Builder}
         */
        public @NonNull
        Builder setZone(@NonNull ServiceZone zone) {
            this.zone = zone;
            return this;
        }

        /**
         * NHN Cloud Logger의 활성화 여부를 설정한다.
         *
         * @param enabled 활성화 여부
         * @return NHN Cloud Logger 초기화 정보를 설정하는 {@link Builder}
         */
        public @NonNull
        Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
    }
}
