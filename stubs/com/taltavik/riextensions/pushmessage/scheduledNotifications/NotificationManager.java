/*
 * Stand-in for the riextensions scheduled push notifications (Android alarms). The desktop has no
 * notification tray: what is scheduled and cancelled is written to the log.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import com.badlogic.gdx.Gdx;

public class NotificationManager {

    public static void scheduleNotification(int id, long delayMillis, String title, String message, String imageUrl,
                                            String bannerUrl, String expandedUrl, String interactiveUrl, String customStyle, String payload) {
        if (Gdx.app != null) Gdx.app.log("Notifications", "scheduled " + id + " in " + delayMillis / 1000 + " s: " + title + " - " + message);
    }

    public static void cancelNotification(int id) {
        if (Gdx.app != null) Gdx.app.log("Notifications", "cancelled " + id);
    }

    public static void refreshScheduledNotifications() {
    }
}
