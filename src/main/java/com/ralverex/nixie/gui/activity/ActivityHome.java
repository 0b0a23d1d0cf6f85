/*
 * Home screen that turns the eye-control mode on and off and checks that the camera actually comes
 * up. Turning on needs the EULA checkbox, Google Play services, and camera plus overlay
 * permissions. It then sets the "eye_control_mode_user" flag, starts eye control through
 * MyApplication, and opens a loading dialog. A ten-second CountDownTimer runs while a receiver
 * listens for "camera_connected" and "face_detected". The cameraConnected and faceDetected flags
 * are shared by the receiver, the timer and onPause, and they decide whether the attempt stands or
 * the mode is switched back off with an error toast.
 */
package com.ralverex.nixie.gui.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import com.ralverex.nixie.MyApplication;
import com.ralverex.nixie.R;
import com.ralverex.nixie.analytics.EventTracker;
import com.ralverex.nixie.base.ThemedBaseActivity;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.modal.LoadingDialog;
import com.ralverex.nixie.modal.ModalDialog;
import com.ralverex.nixie.gui.view.MotivatorView;
import com.ralverex.nixie.gui.view.NixieAppBar;
import com.ralverex.nixie.controller.MotivatorPresenter;
import com.ralverex.nixie.services.ServiceChecker;
import com.ralverex.nixie.services.UnsentRequestSenderService;
import com.ralverex.nixie.util.AutoStartHelper;
import com.ralverex.nixie.util.PermissionChecker;

public class ActivityHome extends ThemedBaseActivity {

    /**
     * Created once in onCreate and registered only while a detection runs; the same object is
     * registered again by each new detection.
     */
    private BroadcastReceiver receiver;
    private PermissionChecker permissionChecker;
    /**
     * Holds the most recent detection timer and is never reset to null, so a non-null value only
     * means some detection was started, not that one is still running.
     */
    private CountDownTimer countDownTimer;
    private AppPreferences preferences;
    private CheckBox eulaCheckBox;
    private MotivatorPresenter motivatorPresenter;
    /**
     * Reset to false by startDetection and set true by the receiver; onFinish and onPause read it
     * to decide whether to switch the mode off.
     */
    private boolean cameraConnected;
    /**
     * Set only by the face_detected branch, which also cancels the timer, so onFinish sees it
     * false in practice.
     */
    private boolean faceDetected;
    private ConstraintLayout turnOnLayout;
    private Button turnOnButton;
    private LinearLayout turnOffLayout;
    private LoadingDialog loadingDialog;

    @Override
    public Class getScreenClass() {
        return getClass();
    }

    /**
     * The title travels as a string resource id (an int extra), not as text.
     */
    private void openWebPage(int title, String url) {
        Intent intent = new Intent(this, ActivityWeb.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void sendAutoStopBroadcast() {
        sendBroadcast(new Intent("service_auto_stop"));
    }

    /**
     * The flag is cleared before the layout is refreshed, so isEyeControlActive is already false
     * and the turn-on layout shows even if the service has not stopped yet.
     */
    private void turnOff() {
        preferences.setFlag("eye_control_mode_user", false);
        updateLayoutVisibility();
        sendAutoStopBroadcast();
    }

    /**
     * Without both permissions this only asks for them; the onGranted callback set in onCreate
     * calls back into this method. On the first enable the autostart preference is false, so
     * setAutostartAndEnable sets it and calls here again, and the second pass takes the start
     * branch. The re-entry is therefore one level deep.
     */
    private void enableEyeControl() {
        if (permissionChecker.hasCameraAndOverlay()) {
            preferences.setFlag("eye_control_mode_user", true);
            if (preferences.isAutostartHelper()) {
                MyApplication.startEyeControl(this);
                updateLayoutVisibility();
            } else {
                setAutostartAndEnable();
            }
        } else {
            requestCameraPermission();
        }
    }

    /**
     * unregisterReceiver throws when the receiver is not registered. face_detected, the timer's
     * onFinish, turning off and onDestroy call this, so a later call ends up in the catch.
     */
    private void unregisterCameraReceiver() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The EULA and privacy links stay visible until onTurnOnClicked stores an accepted EULA state.
     */
    private void updateEulaVisibility() {
        LinearLayout eulaLayout = findViewById(R.id.ll_eula_pp);
        if (!preferences.isEulaState()) {
            eulaLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.tvEula).setOnClickListener(this::onEulaClicked);
            findViewById(R.id.tvPP).setOnClickListener(this::onPrivacyClicked);
        } else {
            eulaLayout.setVisibility(View.GONE);
        }
    }

    private void requestCameraPermission() {
        if (!permissionChecker.hasCameraAndOverlay()) {
            permissionChecker.requestPermissions(this);
        }
    }

    private void startSenderService() {
        startService(new Intent(this, UnsentRequestSenderService.class));
    }

    /**
     * The callbacks run on the main thread, so they may touch loadingDialog and the flags
     * directly.
     */
    private void createReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                // The camera is up, so the dialog switches from the connection text to the
                // detection text and the timer can now end without the camera error.
                if (action.equals("camera_connected")) { //$NON-NLS-1$
                    loadingDialog.setDescription(R.string.activityHomeCameraLoadingDescriptionDetection);
                    cameraConnected = true;
                }

                // Cancelling the timer here keeps onFinish from running, so a detected face never
                // leads to turnOff.
                if (action.equals("face_detected")) { //$NON-NLS-1$
                    Toast.makeText(context, R.string.notif_text, Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    faceDetected = true;
                    unregisterCameraReceiver();
                }
            }
        };
    }

    /**
     * The timer runs for 10000 ms with 1000 ms ticks, and the ticks do nothing, so it acts as a
     * single ten-second timeout. The receiver is registered first so that broadcasts arriving
     * right after start are not missed.
     */
    private void startDetectionTimer() {
        registerCameraReceiver();
        countDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
                // The camera never connected within ten seconds, so the mode is switched off and a
                // camera error is shown.
                if (!cameraConnected) {
                    turnOff();
                    // The toast is wrapped because it throws Resources.NotFoundException if the
                    // string resource id cannot be found.
                    try {
                        Toast.makeText(ActivityHome.this, R.string.activityHomeCameraLoadingDescriptionCameraError, Toast.LENGTH_LONG).show();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // The camera connected but no face arrived before the timeout, so the failure is
                // logged to analytics and the mode is switched off.
                if (cameraConnected && !faceDetected) {
                    try {
                        Toast.makeText(ActivityHome.this, R.string.activityHomeCameraLoadingDescriptionNotDetected, Toast.LENGTH_LONG).show();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    EventTracker.logEventWithComment("error", "face is not detected");
                    turnOff();
                }
                unregisterCameraReceiver();
            }
        }.start();
    }

    /**
     * All three conditions must hold, so a flag left set while the ServiceChecker service is not
     * running counts as off.
     */
    private boolean isEyeControlActive() {
        return permissionChecker.hasCameraAndOverlay()
                && preferences.isFlagSet("eye_control_mode_user")
                && isServiceRunning();
    }

    private void openTerms() {
        openWebPage(R.string.activityAboutEULATitle, "https://legal.example/terms-and-conditions.html");
    }

    private void setupTurnOffButton() {
        turnOffLayout = findViewById(R.id.turn_off_layout);
        Button turnOffButton = findViewById(R.id.btn_turn_off);
        // The timer is cancelled and the receiver removed only if a detection was ever started,
        // which is what the null check tells.
        turnOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnOff();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    unregisterCameraReceiver();
                }
            }
        });
    }

    private void setupTurnOnButton() {
        turnOnLayout = findViewById(R.id.turn_on_layout);
        turnOnButton = findViewById(R.id.btn_turn_on);
        eulaCheckBox = findViewById(R.id.cb_eula);
        // The checkbox starts from the stored EULA state, so a user who already agreed does not
        // have to tick it again.
        eulaCheckBox.setChecked(preferences.isEulaState());
        turnOnButton.setOnClickListener(this::onTurnOnClicked);
        MotivatorView motivatorView = findViewById(R.id.motivation_layout);
        motivatorPresenter = new MotivatorPresenter(motivatorView);
    }

    private void setupViews() {
        NixieAppBar appBar = findViewById(R.id.appbar);
        appBar.resetBackground();
        setupTurnOnButton();
        setupTurnOffButton();
    }

    /**
     * The running services are scanned for the ServiceChecker class name; Integer.MAX_VALUE as the
     * limit asks for every running service.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (ServiceChecker.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onEulaClicked(View view) {
        openTerms();
    }

    private void onPrivacyClicked(View view) {
        openPrivacyPolicy();
    }

    /**
     * Agreement is stored before anything else, so updateEulaVisibility hides the links on the
     * next resume even if Play services then fail. startDetection runs right after
     * enableEyeControl whether that call started eye control or only requested permissions.
     */
    private void onTurnOnClicked(View view) {
        if (eulaCheckBox.isChecked()) {
            preferences.setEulaState(eulaCheckBox.isChecked());
            if (checkPlayServices()) {
                enableEyeControl();
                startDetection();
            }
        } else {
            Toast.makeText(ActivityHome.this, R.string.agreeEulaToast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any status other than SUCCESS shows the library's error dialog for that status and returns
     * false, which stops the turn-on sequence.
     */
    private boolean checkPlayServices() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());

        if (status != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(ActivityHome.this, status, 9001).show();
            return false;
        }
        return true;
    }

    /**
     * The preference is set before enableEyeControl is called again, so that call takes the start
     * branch instead of coming back here. This is also why the vendor autostart dialog can show at
     * most once.
     */
    private void setAutostartAndEnable() {
        preferences.setAutostartHelper(true);
        if (AutoStartHelper.isAutoStartVendor()) {
            showAutostartDialog();
        }
        enableEyeControl();
    }

    /**
     * The two layouts are always toggled as a pair, so exactly one of them is visible.
     */
    private void updateLayoutVisibility() {
        if (isEyeControlActive()) {
            turnOffLayout.setVisibility(View.VISIBLE);
            turnOnLayout.setVisibility(View.GONE);
        } else {
            turnOffLayout.setVisibility(View.GONE);
            turnOnLayout.setVisibility(View.VISIBLE);
        }
    }

    private void registerCameraReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("camera_connected"); //$NON-NLS-1$
        filter.addAction("face_detected"); //$NON-NLS-1$
        registerReceiver(receiver, filter);
    }

    /**
     * OK opens the vendor's autostart settings through AutoStartHelper, and Cancel only closes the
     * dialog.
     */
    private void showAutostartDialog() {
        ModalDialog dialog = new ModalDialog(this);
        dialog.setHeader(R.string.modalAutostartHeader);
        dialog.setMessage(R.string.modalAutostartText);
        dialog.setListener(new ModalDialog.ButtonListener() {
            @Override
            public void onOkClicked() {
                AutoStartHelper.getInstance().openAutoStartSettings(ActivityHome.this);
            }

            @Override
            public void onCancelClicked() {
            }
        });
        dialog.show();
    }

    /**
     * The flags are reset before the timer starts, so results from an earlier attempt cannot
     * satisfy this one.
     */
    private void startDetection() {
        loadingDialog.setDescription(R.string.activityHomeCameraLoadingDescriptionConnection);
        loadingDialog.show();
        cameraConnected = false;
        faceDetected = false;
        startDetectionTimer();
    }

    private void updateMotivator() {
        motivatorPresenter.refresh(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded so that PermissionChecker can complete its request flow and fire
        // onGranted.
        permissionChecker.onActivityResult(requestCode, resultCode, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_constraint);
        preferences = new AppPreferences(this);
        permissionChecker = new PermissionChecker(this);
        permissionChecker.setPermissionCallback(new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                // Both permissions are checked again, because the callback alone does not show
                // that camera and overlay were both granted.
                if (permissionChecker.hasCameraAndOverlay()) {
                    enableEyeControl();
                }
            }
        });
        // setupViews reads the EULA state, so preferences must already exist at this point.
        setupViews();
        loadingDialog = new LoadingDialog(this);
        createReceiver();
        startSenderService();
    }

    private void openPrivacyPolicy() {
        openWebPage(R.string.activityAboutPPTitle, "https://legal.example/policy.html");
    }

    /**
     * Leaving the screen cancels any detection. The mode is switched off only when the camera
     * never connected; a connected camera still waiting for a face keeps the mode on.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            loadingDialog.dismiss();
            if (!cameraConnected && !faceDetected) {
                turnOff();
            }
        }
    }

    /**
     * A detection cut short by onPause leaves its receiver registered, so it is removed here.
     */
    @Override
    protected void onDestroy() {
        unregisterCameraReceiver();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service may have started or stopped while the screen was hidden, so the layouts are
        // recomputed on each resume.
        updateLayoutVisibility();
        updateMotivator();
        updateEulaVisibility();
    }
}
