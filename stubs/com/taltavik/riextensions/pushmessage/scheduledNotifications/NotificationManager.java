/*
 * Stand-in for the riextensions scheduled push notifications (Android alarms). The desktop has no
 * notification tray: scheduling and cancelling are only logged.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import com.badlogic.gdx.Gdx;

public class NotificationManager {

    public static void scheduleNotification(int id, long delayMillis, String title, String message, String imageUrl,
                                            String bannerUrl, String expandedUrl, String interactiveUrl, String customStyle, String payload) {
        if (Gdx.app != null) Gdx.app.debug("Notifications", "not scheduled on desktop: " + id + " " + title);
    }

    public static void cancelNotification(int id) {
    }

    public static void refreshScheduledNotifications() {
    }
}
