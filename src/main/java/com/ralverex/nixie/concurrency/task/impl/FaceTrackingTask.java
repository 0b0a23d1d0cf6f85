/*
 * Decides whether face tracking can start now, then starts it or reports why it can't. doWork
 * checks the user's eye-control flag, then the screen, then camera and overlay permission, then
 * whether the camera is busy, and the first check that fails picks the outcome. A busy camera
 * defers the start by scheduling EyeControlService 1500 ms later. When every check passes, the
 * FaceTrackingService start is posted to the main thread through uiExecutor.
 */
package com.ralverex.nixie.concurrency.task.impl;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;

import com.ralverex.nixie.MyApplication;
import com.ralverex.nixie.analytics.EventTracker;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.concurrency.task.Task;
import com.ralverex.nixie.concurrency.task.base.BaseTask;
import com.ralverex.nixie.services.EyeControlService;
import com.ralverex.nixie.services.FaceTrackingService;
import com.ralverex.nixie.services.ServiceChecker;
import com.ralverex.nixie.util.CameraUtils;
import com.ralverex.nixie.util.PermissionChecker;

public class FaceTrackingTask extends BaseTask implements Task {

    private Context context;
    private PermissionChecker permissions;
    private AppPreferences settings;

    public FaceTrackingTask() {
        context = MyApplication.getAppContext();
    }

    private void startEyeControlService() {
        ServiceChecker.scheduleAlarm(context, EyeControlService.class, 1500L);
    }

    /**
     * Only MODE_IN_CALL counts; other audio modes, or a missing AudioManager, report no call.
     */
    private boolean isInAudioCall(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && (audioManager.getMode() == AudioManager.MODE_IN_CALL);
    }

    /**
     * A missing PowerManager counts as screen on, so tracking is not skipped for that reason.
     */
    private boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager == null || powerManager.isInteractive();
    }

    private void handleScreenOff() {
        MyApplication.onScreenOff();
    }

    private void sendStopBroadcast() {
        context.sendBroadcast(new Intent("service_auto_stop"));
    }

    private void handleEyeControlOff() {
        MyApplication.onEyeControlDisabled();
    }

    @Override
    public void doWork() {
        settings = new AppPreferences(context);
        permissions = new PermissionChecker(context);
        boolean enableEyeControl = settings.isFlagSet("eye_control_mode_user");
        if (enableEyeControl) {
            if (isScreenOn()) {
                if (permissions.hasCameraAndOverlay()) {
                    // the camera is busy while the torch is on or a call is active
                    if (CameraUtils.torchOn || isInAudioCall(context)) {
                        startEyeControlService();
                    } else {
                        // The FaceTrackingService start is posted to the main thread instead of
                        // being made from the thread running doWork.
                        uiExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent svc = new Intent(context, FaceTrackingService.class);
                                context.startService(svc);
                            }
                        });
                    }
                } else {
                    // Without both permissions tracking cannot run, so the stop broadcast and the
                    // logged error are the only outcome.
                    sendStopBroadcast();
                    EventTracker.logEventWithComment("error", "no permission for start face tracking");
                }
            } else {
                handleScreenOff();
            }
        } else {
            handleEyeControlOff();
        }

    }
}
