/*
 * Shows an invisible 1x1 overlay window holding a HiddenFaceTrackingView and reports dismissal to
 * a DismissListener. show runs doWork directly on the calling thread. doWork registers a receiver
 * for "stop_face_tracking" and then adds the window, unless overlay permission is missing or an
 * alert is already visible. The listener is told to dismiss in three cases: the view raises a face
 * alert, the stop broadcast arrives while no alert is visible, or an alert is already visible when
 * show runs. hide removes the window, unregisters the receiver and schedules EyeControlService
 * 1500 ms later, so it expects a preceding show.
 */
package com.ralverex.nixie.concurrency.task.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.ralverex.nixie.MyApplication;
import com.ralverex.nixie.analytics.EventTracker;
import com.ralverex.nixie.facetracking.AlertController;
import com.ralverex.nixie.facetracking.HiddenFaceTrackingView;
import com.ralverex.nixie.concurrency.task.ViewTask;
import com.ralverex.nixie.concurrency.task.base.BaseTask;
import com.ralverex.nixie.services.EyeControlService;
import com.ralverex.nixie.services.ServiceChecker;

public class OverlayTask extends BaseTask implements ViewTask, HiddenFaceTrackingView.FaceAlertListener {

    private Context context;
    private WindowManager windowManager;
    private HiddenFaceTrackingView overlayView;
    private DismissListener listener;
    private BroadcastReceiver stopReceiver;

    public OverlayTask(DismissListener listener) {
        this.listener = listener;
        context = MyApplication.getAppContext();
    }

    /**
     * Creates the receiver once and reuses it, but each call registers it again.
     */
    private void registerStopReceiver() {
        if (stopReceiver == null)
            stopReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent i) {
                    if (!AlertController.alertVisible) {
                        listener.onDismiss();
                    }
                }
            };
        IntentFilter stopFilter = new IntentFilter("stop_face_tracking");
        context.registerReceiver(stopReceiver, stopFilter);
    }

    private void restartEyeControlService() {
        ServiceChecker.scheduleAlarm(context, EyeControlService.class, 1500L);
    }

    private void unregisterStopReceiver() {
        if (stopReceiver != null)
            context.unregisterReceiver(stopReceiver);
    }

    /**
     * The view's own layout params span the full display from displayMetrics, and the view reports
     * face alerts back through onFaceAlert.
     */
    private HiddenFaceTrackingView createOverlayView(DisplayMetrics displayMetrics) {
        HiddenFaceTrackingView overlayView = new HiddenFaceTrackingView(context);
        LayoutParams params = new LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels);
        overlayView.setLayoutParams(params);
        overlayView.setListener(this);
        return overlayView;
    }

    /**
     * Returns zero width and height if windowManager is null.
     */
    private DisplayMetrics getDisplayMetrics(WindowManager windowManager) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(displayMetrics);
        }
        return displayMetrics;
    }

    // 1x1 non-focusable translucent window: application overlay on O+, phone window before
    private LayoutParams createLayoutParams() {
        LayoutParams params;
        // TYPE_APPLICATION_OVERLAY exists from Android O, where apps can no longer use TYPE_PHONE
        // for overlays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new LayoutParams(1, 1, LayoutParams.TYPE_APPLICATION_OVERLAY,
                    LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            params = new LayoutParams(1, 1, LayoutParams.TYPE_PHONE,
                    LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    @Override
    public void onFaceAlert() {
        listener.onDismiss();
    }

    @Override
    public void show() {
        doWork();
    }

    @Override
    public void hide() {
        // overlayView stays null if doWork returned early or an alert was visible, and then there
        // is no window to remove.
        if (overlayView != null) windowManager.removeView(overlayView);
        unregisterStopReceiver();
        // Uses the same 1500 ms delay FaceTrackingTask uses when the camera is busy.
        restartEyeControlService();
    }

    @Override
    public void doWork() {
        // The receiver is registered before the permission check, so it stays registered even when
        // no window is added and still has to be released by hide.
        registerStopReceiver();
        // Settings.canDrawOverlays exists from Android M; earlier versions grant the overlay
        // permission at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            EventTracker.logEventWithComment("error", "cannot draw overlays in FaceTracking");
            return;
        }
        if (!AlertController.alertVisible) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = getDisplayMetrics(windowManager);
            WindowManager.LayoutParams params = createLayoutParams();
            overlayView = createOverlayView(displayMetrics);
            windowManager.addView(overlayView, params);
        } else
            listener.onDismiss();
    }
}
