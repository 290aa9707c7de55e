/*
 * Stand-in for the maker's push SDK notification options (obfuscated name `u.b_2`): shown in the
 * foreground, badge, sound, priority and small icon (a drawable id, 0 for the app's icon).
 */
package com.cynovio.android.push.u;

public final class b_2 {
    private final boolean foregroundEnabled;
    private final boolean badgeEnabled;
    private final boolean soundEnabled;
    private final int priority;
    private final int smallIcon;

    private b_2(a builder) {
        foregroundEnabled = builder.foregroundEnabled;
        badgeEnabled = builder.badgeEnabled;
        soundEnabled = builder.soundEnabled;
        priority = builder.priority;
        smallIcon = builder.smallIcon;
    }

    /** The defaults. */
    public static b_2 l() {
        return new a().a();
    }

    /** A builder holding these options. */
    public a a() {
        return new a().b(foregroundEnabled).c(badgeEnabled).d(soundEnabled).e(priority).f(smallIcon);
    }

    public boolean b() {
        return foregroundEnabled;
    }

    public boolean c() {
        return badgeEnabled;
    }

    public boolean d() {
        return soundEnabled;
    }

    public int e() {
        return priority;
    }

    public int f() {
        return smallIcon;
    }

    public static final class a {
        private boolean foregroundEnabled = true;
        private boolean badgeEnabled = true;
        private boolean soundEnabled = true;
        private int priority;
        private int smallIcon;

        public a b(boolean foregroundEnabled) {
            this.foregroundEnabled = foregroundEnabled;
            return this;
        }

        public a c(boolean badgeEnabled) {
            this.badgeEnabled = badgeEnabled;
            return this;
        }

        public a d(boolean soundEnabled) {
            this.soundEnabled = soundEnabled;
            return this;
        }

        public a e(int priority) {
            this.priority = priority;
            return this;
        }

        public a f(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
