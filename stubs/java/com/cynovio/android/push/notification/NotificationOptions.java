/*
 * Stand-in for the maker's push SDK notification options: shown in the
 * foreground, badge, sound, priority and small icon (a drawable id, 0 for the app's icon).
 */
package com.cynovio.android.push.notification;

public final class NotificationOptions {
    private final boolean foregroundEnabled;
    private final boolean badgeEnabled;
    private final boolean soundEnabled;
    private final int priority;
    private final int smallIcon;

    private NotificationOptions(Builder builder) {
        foregroundEnabled = builder.foregroundEnabled;
        badgeEnabled = builder.badgeEnabled;
        soundEnabled = builder.soundEnabled;
        priority = builder.priority;
        smallIcon = builder.smallIcon;
    }

    /** The defaults. */
    public static NotificationOptions defaultOptions() {
        return new Builder().build();
    }

    /** A builder holding these options. */
    public Builder buildUpon() {
        return new Builder().setForegroundEnabled(foregroundEnabled).setBadgeEnabled(badgeEnabled).setSoundEnabled(soundEnabled).setPriority(priority).setSmallIcon(smallIcon);
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public int getPriority() {
        return priority;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public static final class Builder {
        private boolean foregroundEnabled = true;
        private boolean badgeEnabled = true;
        private boolean soundEnabled = true;
        private int priority;
        private int smallIcon;

        public Builder setForegroundEnabled(boolean foregroundEnabled) {
            this.foregroundEnabled = foregroundEnabled;
            return this;
        }

        public Builder setBadgeEnabled(boolean badgeEnabled) {
            this.badgeEnabled = badgeEnabled;
            return this;
        }

        public Builder setSoundEnabled(boolean soundEnabled) {
            this.soundEnabled = soundEnabled;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(this);
        }
    }
}
