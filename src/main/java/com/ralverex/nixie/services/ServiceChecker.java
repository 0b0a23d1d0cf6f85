/*
 * Foreground service that keeps eye tracking running. Each start command puts it in the foreground
 * with the app notification and registers a torch callback. It also adds a receiver for
 * "service_auto_stop" and, if overlays are allowed, a 1x1 overlay window, each only when not
 * already present. Only the first start command also launches EyeControlService and, when a
 * request is stored unsent, UnsentRequestSenderService. onDestroy removes the receiver, torch
 * callback and overlay and shows the app notification. The static helpers set exact alarms that
 * start a given service class.
 */
package com.ralverex.nixie.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.ralverex.nixie.analytics.EventTracker;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.util.CameraUtils;
import com.ralverex.nixie.util.LogStore;
import com.ralverex.nixie.util.NotificationHelper;
import com.ralverex.nixie.util.PermissionChecker;

public class ServiceChecker extends Service {

    private BroadcastReceiver stopReceiver;

    private View overlayView;
    private WindowManager windowManager;

    /**
     * Starts the related service or background task.
     */
    private void startServices() {
        startService(new Intent(this, EyeControlService.class));
        if (hasUnsentRequests())
            startService(new Intent(this, UnsentRequestSenderService.class));
    }

    /**
     * Adds temporary overlay view to the window manager.
     */
    private void addOverlay() {
        overlayView = new View(this);
        // Adds a 1x1, non-focusable, translucent window, which onStartCommand only requests when
        // overlay drawing is permitted.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);


        WindowManager.LayoutParams params = createOverlayParams();

        if (windowManager != null)
            windowManager.addView(overlayView, params);
    }

    /**
     * Sets an exact RTC_WAKEUP alarm offset milliseconds from now; for example, 60000 fires one
     * minute later. From API 23 the alarm may also fire while the device is idle. Nothing is
     * scheduled when the alarm service is unavailable.
     */
    public static void scheduleAlarm(Context context, Class serviceClass, long offset) {

        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + offset,
                        createServicePendingIntent(context, serviceClass));
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + offset,
                        createServicePendingIntent(context, serviceClass));
            }
        }
    }

    /**
     * Cancels registration for the current callback or receiver.
     */
    private void unregisterStopReceiver() {
        try {
            // Errors, such as a receiver that was never registered, are printed and swallowed so
            // onDestroy can finish its cleanup.
            unregisterReceiver(stopReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates layout parameters for the 1x1 overlay view.
     */
    private WindowManager.LayoutParams createOverlayParams() {
        WindowManager.LayoutParams params;

        // TYPE_APPLICATION_OVERLAY replaces TYPE_PHONE for overlay windows from API 26 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    1, 1,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(
                    1, 1,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        return params;
    }

    public static PendingIntent createServicePendingIntent(Context context, Class serviceClass) {
        Intent serviceIntent = new Intent(context, serviceClass);
        // Only ServiceChecker gets a foreground-service intent on API 26 and up, which fits its
        // startForeground call. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
        // per class, so a new alarm for the same class replaces the earlier one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && serviceClass.equals(ServiceChecker.class))
            return PendingIntent.getForegroundService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        else
            return PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Checks whether unsent backend requests still exist locally.
     */
    private boolean hasUnsentRequests() {
        // Any non-null stored request counts as unsent, whatever it contains.
        return (new AppPreferences(this).getUnsentRequest() != null);
    }

    private void showNotification() {
        NotificationHelper.showNotification(this);
    }

    /**
     * Registers the broadcast receiver for service stop requests.
     */
    private void registerStopReceiver() {
        IntentFilter intentFilter = new IntentFilter("service_auto_stop");
        stopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast matching the filter stops the service, and onDestroy then cleans
                // up.
                stopSelf();
            }
        };
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(stopReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(stopReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the temporary overlay window when eye tracking stops.
     */
    private void removeOverlay() {
        // Runs only when an overlay view was created by addOverlay.
        if (overlayView != null)
            windowManager.removeView(overlayView);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        unregisterStopReceiver();
        CameraUtils.unregisterTorchCallback(this);

        // Posts the app's standalone notification as tracking stops.
        showNotification();

        removeOverlay();

        EventTracker.logEvent("stop_eye_tracking");

        super.onDestroy();
    }

    /**
     * Starts the service to keep eye tracking work active in the background.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs first on every start, so a service started through a foreground-service intent
        // enters the foreground at once; 103 is the notification id used.
        startForeground(103, NotificationHelper.createNotification(this));
        // A repeated start command keeps the receiver and overlay that an earlier one added.
        if (stopReceiver == null)
            registerStopReceiver();
        // Registered on every start command, unlike the receiver and overlay, which are added only
        // once.
        CameraUtils.registerTorchCallback(this);

        PermissionChecker permissionChecker = new PermissionChecker(this);
        if (overlayView == null && permissionChecker.canDrawOverlays())
            addOverlay();

        LogStore.logEvent(this, "ServiceChecker started.");

        // Only the first start command launches the worker services. Everything else above runs
        // on every start command.
        if (startId <= 1) {
            startServices();
        }

        EventTracker.logEvent("start_eye_tracking");

        return Service.START_STICKY;
    }
}
