/*
 * Runs a full-screen alert popup. onCreate locks the orientation, stretches the window to the
 * display size and creates an AlertManager with this activity as its listener. It stores the
 * manager's settings level in alertType and calls initUI, which sets the header and places one
 * fragment chosen by the manager's alert mode. onResume decides from alertType which buttons to
 * show. onStart vibrates and sets AlertController.alertVisible, and onStop clears it. When
 * ActivityTestAlert.isRunning is set, the buttons, the analytics events and the home navigation on
 * back are all suppressed. The manager's callbacks swap the header, show a toast or exit, and
 * onDestroy releases the manager.
 */
package com.ralverex.nixie.gui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ralverex.nixie.R;
import com.ralverex.nixie.alert.AlertOwnPhotoFragment;
import com.ralverex.nixie.alert.AlertPictureFragment;
import com.ralverex.nixie.alert.AlertVideoFragment;
import com.ralverex.nixie.analytics.EventTracker;
import com.ralverex.nixie.facetracking.AlertController;
import com.ralverex.nixie.gui.view.ProgressButtonView;
import com.ralverex.nixie.events.EventLogger;
import com.ralverex.nixie.controller.AlertManager;
import com.ralverex.nixie.util.LogStore;

/**
 * Full-screen alert popup. It hosts one alert fragment chosen by the alert manager's mode and
 * shows buttons according to the settings level.
 */
public class ActivityAlert extends AppCompatActivity implements AlertManager.AlertListener {

    /**
     * View
     */
    private TextView headerView;
    /**
     * Hidden at first and revealed by onAlertTriggered in place of the main header.
     */
    private TextView subHeaderView;
    private ProgressButtonView continueButton;
    private Button subscribeButton;
    private Button trialButton;
    /**
     * Null-checked before every use, unlike the individual buttons.
     */
    private LinearLayout buttonsLayout;
    private AlertManager alertManager;

    /**
     * Variables
     */
    private int alertType;
    /**
     * Set at the very start of onCreate; every log line reports milliseconds elapsed since then.
     */
    private long startTime;

    /**
     * Levels 2 and 3, or any test alert, hide the layout and all three buttons and return early.
     * Level 1 shows continue with a 20 countdown plus subscribe. Any other level, for example 0,
     * shows only the trial button. It runs from onResume, so the countdown that onPause cancels
     * starts again when the screen returns.
     */
    private void updateButtonVisibility() {

        if (alertType == 2
                || alertType == 3
                || ActivityTestAlert.isRunning) {
            if (buttonsLayout != null) {
                buttonsLayout.setVisibility(View.GONE);
            }
            subscribeButton.setVisibility(View.GONE);
            trialButton.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);

            return;

        } else {
            if (buttonsLayout != null) {
                buttonsLayout.setVisibility(View.VISIBLE);
            }
        }

        if (alertType == 1) {
            continueButton.setVisibility(View.VISIBLE);
            continueButton.startCountdown(20L);
            subscribeButton.setVisibility(View.VISIBLE);
            trialButton.setVisibility(View.GONE);

        } else {
            continueButton.setVisibility(View.GONE);
            subscribeButton.setVisibility(View.GONE);
            trialButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mode 0 selects the video fragment, 2 the own-photo fragment, and 1 or any unknown mode the
     * picture fragment. Using replace keeps at most one fragment in the frame.
     */
    private void showAlertFragment(int type) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        switch (type) {
            case 0:
                transaction.replace(R.id.alert_frame, new AlertVideoFragment());
                break;
            case 2:
                transaction.replace(R.id.alert_frame, new AlertOwnPhotoFragment());
                break;
            case 1:
                transaction.replace(R.id.alert_frame, new AlertPictureFragment());
                break;
            default:
                transaction.replace(R.id.alert_frame, new AlertPictureFragment());
        }

        transaction.commit();

        LogStore.logEvent(this, "ActivityAlert createAlertFragment() after "
                + (System.currentTimeMillis() - startTime) + " ms");
    }

    /**
     * Needs alertManager to be set, because the header text and the fragment choice both come from
     * it.
     */
    private void initUI() {

        LogStore.logEvent(this, "ActivityAlert initUI() after "
                + (System.currentTimeMillis() - startTime) + " ms");

        headerView = findViewById(R.id.tv_header);
        subHeaderView = findViewById(R.id.tv_header_2);
        headerView.setText(alertManager.getAlertHint());
        buttonsLayout = findViewById(R.id.layout_with_buttons);
        continueButton = findViewById(R.id.btn_continue);
        subscribeButton = findViewById(R.id.btn_subscribe);
        trialButton = findViewById(R.id.btn_subscribe_trial);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent("continue_button_from_alert");
                finish();
            }
        });

        // A single listener serves both the subscribe and trial buttons. It logs the events, then
        // opens ActivitySubscribe with this class's name set as the intent action.
        View.OnClickListener subscribeListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventLogger.logEvent(5, ActivityAlert.this);
                EventTracker.logEvent("subscribe_button_from_alert");
                Intent i = new Intent(ActivityAlert.this, ActivitySubscribe.class);
                i.setAction(ActivityAlert.class.getName());
                startActivity(i);
            }
        };

        subscribeButton.setOnClickListener(subscribeListener);
        trialButton.setOnClickListener(subscribeListener);

        showAlertFragment(alertManager.getAlertMode());
    }

    /**
     * Requests the orientation the device is in now, so the popup stays in it while open. Any
     * exception is logged and swallowed, so onCreate continues even if the request fails.
     */
    private void lockOrientation() {
        Configuration conf = getResources().getConfiguration();
        // Configuration orientations are not screen-orientation constants: portrait maps to
        // portrait, and landscape or undefined to landscape.
        int currentOrientation = conf.orientation == Configuration.ORIENTATION_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        WindowManager mgr = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (null != mgr) {
            try {
                setRequestedOrientation(currentOrientation);
                LogStore.logEvent(this, "ActivityAlert orientation locked after "
                        + (System.currentTimeMillis() - startTime) + " ms");
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogStore.logEvent(this, "ActivityAlert in orientation IllegalStateException "
                        + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                LogStore.logEvent(this, "ActivityAlert in orientation Exception "
                        + e.getMessage());
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the header's space, so the layout does not shift when the
     * sub-header appears.
     */
    @Override
    public void onAlertTriggered() {
        headerView.setVisibility(View.INVISIBLE);
        subHeaderView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAlertDismissed() {
        Toast.makeText(this, R.string.video_playback_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * When the manager's setting is enabled, the layout, continue and subscribe buttons are
     * revealed without starting the countdown, and the trial button is left as it was. Otherwise
     * the popup closes.
     */
    @Override
    public void onExitRequested() {
        if (alertManager.isSettingEnabled()) {
            if (buttonsLayout != null) {
                buttonsLayout.setVisibility(View.VISIBLE);
            }
            continueButton.setVisibility(View.VISIBLE);
            subscribeButton.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    /**
     * Activity methods
     */

    @Override
    public void onBackPressed() {
        // Only real level 1 alerts go home through the alert manager before the normal back
        // handling; test alerts skip this.
        if (alertType == 1 && !ActivityTestAlert.isRunning) {
            alertManager.goToHome();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Captured before super.onCreate so the elapsed times cover the whole setup.
        startTime = System.currentTimeMillis();
        LogStore.logEvent(this, "ActivityAlert created");

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        lockOrientation();

        setContentView(R.layout.activity_alert_popup);

        //Set layout dimensions
        Display display = getWindowManager().getDefaultDisplay();
        // Sizes the window to the display's size in pixels so the popup covers the whole screen,
        // and touches outside it do not close it.
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        getWindow().setLayout(width, height);
        setFinishOnTouchOutside(false);

        // Must come before initUI, which reads the hint and mode. alertType is stored here for
        // updateButtonVisibility and onBackPressed.
        alertManager = new AlertManager(this, this);
        alertType = alertManager.getSettingsLevel();

        initUI();
    }

    @Override
    protected void onDestroy() {
        LogStore.logEvent(this, "ActivityAlert destroyed after "
                + (System.currentTimeMillis() - startTime) + " ms");

        // The alert manager is released here; it was created in onCreate.
        alertManager.release();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the continue countdown while the screen is not in the foreground; onResume
        // restarts it.
        if (continueButton != null) {
            continueButton.cancelCountdown();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateButtonVisibility();
    }

    @Override
    protected void onStart() {
        LogStore.logEvent(this, "ActivityAlert started after "
                + (System.currentTimeMillis() - startTime) + " ms");

        super.onStart();

        // Runs each time the popup becomes visible, not only on first creation.
        alertManager.vibrateIfEnabled();
        AlertController.alertVisible = true;

        // Test alerts are not counted in either event log.
        if (!ActivityTestAlert.isRunning) {
            EventLogger.logEvent(8, this);
            EventTracker.logEvent("nixie_alert");
        }
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop so the flag is already false once the popup is no longer
        // visible.
        AlertController.alertVisible = false;
        super.onStop();
    }
}
