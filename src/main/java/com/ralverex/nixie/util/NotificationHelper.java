package com.ralverex.nixie.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ralverex.nixie.R;
import com.ralverex.nixie.gui.activity.ActivitySplashScreen;

/**
 * Builds the app's notifications on one channel; a tap on either opens the app.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "nixie_channel";
    /**
     * Not ServiceChecker's 103, which the system removes with the stopped service.
     */
    private static final int NOTIFICATION_ID = 104;

    private static Notification build(Context context, int textRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                new Intent(context, ActivitySplashScreen.class), PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(textRes))
                .setContentIntent(intent)
                .build();
    }

    /**
     * ServiceChecker's foreground notification: eye control is on.
     */
    public static Notification createNotification(Context context) {
        return build(context, R.string.notif_text);
    }

    /**
     * Posted while eye control is off, after boot or when ServiceChecker stops: a tap opens the
     * app to turn it on.
     */
    public static void showNotification(Context context) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, build(context, R.string.homeTurnOn));
    }
}
