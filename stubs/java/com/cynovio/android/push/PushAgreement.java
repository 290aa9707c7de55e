/*
 * Stand-in for the maker's push SDK agreement: whether push, advertising
 * push and advertising push at night are agreed to.
 */
package com.cynovio.android.push;

public final class PushAgreement {
    private final boolean pushEnabled;
    private final boolean adAgreement;
    private final boolean adAgreementNight;

    private PushAgreement(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
    }

    public static Builder newBuilder(boolean pushEnabled) {
        return new Builder(pushEnabled);
    }

    /** Push agreed. */
    public boolean isPushEnabled() {
        return pushEnabled;
    }

    /** Advertising push agreed. */
    public boolean isAdAgreement() {
        return adAgreement;
    }

    /** Advertising push at night agreed. */
    public boolean isAdAgreementNight() {
        return adAgreementNight;
    }

    @Override
    public String toString() {
        return "{pushEnabled=" + pushEnabled + ", adAgreement=" + adAgreement + ", adAgreementNight=" + adAgreementNight + "}";
    }

    public static final class Builder {
        private final boolean pushEnabled;
        private boolean adAgreement;
        private boolean adAgreementNight;

        Builder(boolean pushEnabled) {
            this.pushEnabled = pushEnabled;
        }

        public Builder setAdAgreement(boolean adAgreement) {
            this.adAgreement = adAgreement;
            return this;
        }

        public Builder setAdAgreementNight(boolean adAgreementNight) {
            this.adAgreementNight = adAgreementNight;
            return this;
        }

        public PushAgreement build() {
            return new PushAgreement(pushEnabled, adAgreement, adAgreementNight);
        }
    }
}
