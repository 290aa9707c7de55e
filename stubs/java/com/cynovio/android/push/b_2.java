/*
 * Stand-in for the maker's push SDK agreement (obfuscated name `b_2`): whether push, advertising
 * push and advertising push at night are agreed to.
 */
package com.cynovio.android.push;

public final class b_2 {
    private final boolean pushEnabled;
    private final boolean adAgreement;
    private final boolean adAgreementNight;

    private b_2(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
    }

    public static a e(boolean pushEnabled) {
        return new a(pushEnabled);
    }

    /** Push agreed. */
    public boolean c() {
        return pushEnabled;
    }

    /** Advertising push agreed. */
    public boolean a() {
        return adAgreement;
    }

    /** Advertising push at night agreed. */
    public boolean b() {
        return adAgreementNight;
    }

    @Override
    public String toString() {
        return "{pushEnabled=" + pushEnabled + ", adAgreement=" + adAgreement + ", adAgreementNight=" + adAgreementNight + "}";
    }

    public static final class a {
        private final boolean pushEnabled;
        private boolean adAgreement;
        private boolean adAgreementNight;

        a(boolean pushEnabled) {
            this.pushEnabled = pushEnabled;
        }

        public a e(boolean adAgreement) {
            this.adAgreement = adAgreement;
            return this;
        }

        public a f(boolean adAgreementNight) {
            this.adAgreementNight = adAgreementNight;
            return this;
        }

        public b_2 a() {
            return new b_2(pushEnabled, adAgreement, adAgreementNight);
        }
    }
}
