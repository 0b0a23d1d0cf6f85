/*
 * Decides when a tracked face is too close and when it has moved back. Each detection whose
 * distance is below the calibrated threshold opens the alert screen. A farther or missing face
 * instead lets a shared 600 ms countdown run out, which notifies the listener and broadcasts the
 * safety action. All of this state is static, so every instance shares one timer, listener,
 * context and threshold, and the latest constructor call replaces them.
 */
package com.ralverex.nixie.facetracking;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.ralverex.nixie.analytics.EventTracker;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.common.Constants;
import com.ralverex.nixie.gui.activity.ActivityAlert;
import com.ralverex.nixie.gui.activity.ActivityTestAlert;
import com.ralverex.nixie.util.LogStore;

public class AlertController {
    public interface AlertListener {
        void onFaceAlert();
    }

    public static volatile boolean alertVisible;
    public static int alertState;

    private static final int TIMER_INTERVAL = 200;
    private static final long TIMEOUT_MS = 600L;
    /**
     * Created once per process. A tick restarts the countdown while the last distance is close and
     * a detection arrived within the last 600 ms, so it finishes only after a far reading or a gap
     * in detections.
     */
    private static final CountDownTimer timer = new CountDownTimer(TIMEOUT_MS, TIMER_INTERVAL) {
        @Override
        public void onTick(long time) {
            if (isFaceClose(AlertController.lastDistance) && !isDetectionStale()) {
                restartTimer();
            }
        }

        @Override
        public void onFinish() {
            onAlertTimeout();
        }
    };

    /**
     * Clearing timerRunning lets startTimer arm the countdown again. The listener and broadcast
     * are skipped until a constructor has set both statics.
     */
    private static void onAlertTimeout() {
        alertState = 1;
        timerRunning = false;
        if (listener != null && context != null) {
            listener.onFaceAlert();
            context.sendBroadcast(new Intent(Constants.EYES_IN_SAFETY_ACTION));
        }
    }

    private static AlertListener listener;
    private static Context context;
    private static int lastDistance;
    private static boolean timerRunning;
    private static long lastDetectionTime;
    private static double threshold;

    public AlertController(Context context, AlertListener listener) {
        AlertController.listener = listener;
        AlertController.context = context;
        int calibrationValue = new AppPreferences(context).getCalibrationValue();
        threshold = thresholdFor(calibrationValue);
    }

    /**
     * Level 3 and any unlisted level fall to 850. For example, level 4 gives 950, so a distance of
     * 900 counts as close.
     */
    private double thresholdFor(int calibrationValue) {
        switch (calibrationValue) {
            case 0:
                return 450.0;
            case 1:
                return 650.0;
            case 2:
                return 750.0;
            case 4:
                return 950.0;
            case 5:
                return 1050.0;
            case 6:
                return 1250.0;
            default:
                return 850.0;
        }
    }

    private static boolean isFaceClose(int distance) {
        // The comparison is strict, so a distance equal to the threshold counts as far.
        return distance < threshold;
    }

    /**
     * This flag belongs to the instance, unlike the static state, so each new controller logs its
     * first detection once.
     */
    private boolean firstDetection = true;

    private boolean consumeFirstDetection() {
        if (firstDetection) {
            firstDetection = false;
            return true;
        }
        return false;
    }

    private static boolean isDetectionStale() {
        // For example, a detection at 1000 ms stays fresh through 1600 ms and is stale from 1601
        // ms.
        return System.currentTimeMillis() > lastDetectionTime + TIMEOUT_MS;
    }

    private static void restartTimer() {
        // Cancelling first makes the countdown begin again from the full 600 ms.
        timer.cancel();
        timer.start();
    }

    public static void startTestAlert(Context context) {
        alertState = 0;
        Intent intent = new Intent(context, ActivityTestAlert.class);
        context.startActivity(intent);
    }

    private void startTimer() {
        // The guard keeps repeated calls from resetting a countdown already in progress; only
        // onAlertTimeout clears the flag.
        if (!timerRunning) {
            timer.start();
            timerRunning = true;
        }
    }

    public void startMonitoring() {
        startTimer();
    }

    public synchronized void onFaceDetected(int distance) {
        if (consumeFirstDetection())
            LogStore.logEvent(context, "AlertController face detected");
        // The time is stamped before the check, and lastDistance is stored after it, so the
        // timer's next tick judges this reading as fresh.
        lastDetectionTime = System.currentTimeMillis();
        if (isFaceClose(distance)) {
            // alertVisible suppresses a second launch while the alert is already showing.
            if (!alertVisible) {
                showAlert();
            }
        } else {
            startTimer();
        }
        lastDistance = distance;
        synchronized (AlertController.class) {
            EventTracker.logEventWithComment("face_detected", String.valueOf(distance));
        }
    }

    public void showAlert() {
        try {
            Intent intent = new Intent(context, ActivityAlert.class);
            // NEW_TASK lets a non-activity context start the screen, and NO_HISTORY keeps it out
            // of the back stack. Failures are logged and swallowed, leaving alertState unchanged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);
            alertState = 0;
            LogStore.logEvent(context, "AlertController SHOW ALERT");
        } catch (Exception e) {
            e.printStackTrace();
            LogStore.logEvent(context, "AlertController show alert error: " + e.getMessage());
        }
    }
}
