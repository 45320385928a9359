package com.torsavio.avgchapters;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Tells whether the user lets this app post notifications, as NotificationManager reports it.
 */
public class NotificationUtils {

    public static boolean isNotificationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager != null && notificationManager.areNotificationsEnabled();
    }
}
