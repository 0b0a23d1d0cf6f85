/*
 * Turns the saved alert choice into a static alert mode and passes alert and exit broadcasts on to
 * an AlertListener. The constructor stores the listener and then runs init. init reads
 * preferences, sets the mode and registers the receiver. For the video mode only, it also probes
 * the built-in image and video resources and falls back to the picture item if either has no
 * readable duration. The receiver and listener stay active until release, which unregisters the
 * receiver and drops the listener. The other public methods read preferences or license status
 * when called.
 */
package com.ralverex.nixie.controller;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import com.ralverex.nixie.R;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.common.Constants;
import com.ralverex.nixie.facetracking.AlertController;
import com.ralverex.nixie.gui.activity.ActivityTestAlert;
import com.ralverex.nixie.license.LicenseChecker;
import com.ralverex.nixie.util.VibrationHelper;

public class AlertManager {

    /**
     * Static, so every instance shares it and the last applyAlertMode call wins; the starting
     * value 1 is the same value the picture item maps to.
     */
    private static int mode = 1;
    private Context context;

    /**
     * Receives broadcast actions for alert conditions and user requests.
     */
    private BroadcastReceiver receiver;
    private AlertListener listener;
    private AppPreferences settings;

    public AlertManager(Context context, AlertListener listener) {
        // Set before init because checkMediaAlert, which init may run, calls onAlertDismissed on
        // it.
        this.listener = listener;
        init(context);
    }

    /**
     * Validates built-in media items and falls back when they are broken.
     */
    private void checkMediaAlert() {
        Uri nixieUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getPackageName() + "/" + R.raw.nixie_image);
        Uri nixieVideoUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getPackageName() + "/" + R.raw.nixie_video);

        // A failure in either resource switches the saved item to the picture, recomputes mode (to
        // 1) and tells the listener the alert is dismissed.
        if (isMediaBroken(nixieUri) || isMediaBroken(nixieVideoUri)) {
            // Media are broken. Set another alert item
            settings.setAlertItem(R.id.alert_nixie_pic);
            applyAlertMode(settings);
            listener.onAlertDismissed();
        }
    }

    /**
     * Registers receiver for alert and shutdown actions.
     */
    private void registerActionReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents without an action are ignored. While ActivityTestAlert.isRunning is set
                // only the test action triggers, otherwise only the real action does. Either one
                // sets AlertController.alertState to 1 before notifying.
                if (intent.getAction() != null) {
                    if (!ActivityTestAlert.isRunning) {
                        if (intent.getAction().equals(Constants.EYES_IN_SAFETY_ACTION)) {
                            AlertController.alertState = 1;
                            if (listener != null)
                                listener.onAlertTriggered();
                        }
                    } else {
                        if (intent.getAction().equals(Constants.EYES_IN_SAFETY_TEST_ACTION)) {
                            AlertController.alertState = 1;
                            if (listener != null)
                                listener.onAlertTriggered();
                        }
                    }
                    // Shutdown is checked apart from the test flag, so it reaches the listener
                    // whether or not a test is running.
                    if (intent.getAction().equals(Constants.SHUT_DOWN_ACTION)) {
                        if (listener != null) listener.onExitRequested();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(Constants.EYES_IN_SAFETY_ACTION);
        intentFilter.addAction(Constants.EYES_IN_SAFETY_TEST_ACTION);
        intentFilter.addAction(Constants.SHUT_DOWN_ACTION);
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // these actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Maps the saved alert item to the runtime alert mode.
     */
    private void applyAlertMode(AppPreferences settings) {
        // An unknown item id returns without touching mode, so the previous value stays in place.
        switch (settings.getAlertItem()) {
            case R.id.alert_nixie_pic:
                mode = 1;
                break;
            case R.id.alert_nixie_video:
                mode = 0;
                break;
            case R.id.alert_own_photo:
                mode = 2;
                break;
            default:
                return;
        }
    }

    private void init(Context context) {
        this.context = context;
        settings = new AppPreferences(context);
        applyAlertMode(settings);
        registerActionReceiver();

        // Probing happens only for the video mode (0) and after registration, so any fallback runs
        // with the receiver already active.
        if (mode == 0) {
            checkMediaAlert();
        }
    }

    /**
     * Counts the media as broken when the retriever cannot open it or its duration does not parse
     * as a long. For example, a null duration makes parseLong throw, so the method returns true.
     * Only a successful parse returns false.
     */
    private boolean isMediaBroken(Uri mediaUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, mediaUri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            Long.parseLong(duration);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Released also when reading throws.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Errors from unregistering, such as a receiver that is no longer registered, are printed and
     * swallowed so release can go on to clear the listener.
     */
    private void unregisterActionReceiver() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void clearListener() {
        listener = null;
    }

    /**
     * Vibrates if needed.
     */
    public void vibrateIfEnabled() {
        if (settings.isVibratorOn()) {
            VibrationHelper.vibrate(context);
        }
    }

    /**
     * Goes to the Home screen.
     */
    public void goToHome() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets the home screen start even when the stored context is not an activity.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startMain);
    }

    /**
     * Returns the status code LicenseChecker derives from the stored preferences.
     */
    public int getSettingsLevel() {
        return LicenseChecker.getStatus(settings);
    }

    public String getAlertHint() {
        // Any stored user text, even an empty one, takes priority; only null falls back to the
        // built-in hint string.
        if (settings.getAlertUserText() != null) {
            return settings.getAlertUserText();
        } else {
            return context.getString(R.string.activityAlertcustomizationAlertHint);
        }
    }

    public boolean isSettingEnabled() {
        return LicenseChecker.isActivated(settings);
    }

    /**
     * Once this has run, a broadcast that is already being delivered finds a null listener, which
     * the receiver checks before each callback.
     */
    public void release() {
        unregisterActionReceiver();
        clearListener();
    }

    /**
     * Receives alert and exit events from the manager.
     */
    public interface AlertListener {
        void onAlertTriggered();

        void onAlertDismissed();

        void onExitRequested();
    }

    /**
     * Reads the shared static mode: 0 for video, 1 for the built-in picture, 2 for the user's own
     * photo, as set by applyAlertMode.
     */
    public int getAlertMode() {
        return mode;
    }
}
