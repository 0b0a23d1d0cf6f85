/*
 * Startup gate that makes sure an activation string is stored before the app opens. If none is
 * stored, it shows the splash layout, checks for a network and calls RequestSender.activate with
 * device info. On success it saves the string and runs checkActivation again. Once a string
 * exists, it opens the PIN screen when a PIN is stored, or else goes home. Errors show a message
 * with retry and exit buttons; a 403 stores "free" and continues. A PIN result other than
 * RESULT_OK closes the app.
 */
package com.ralverex.nixie.gui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralverex.nixie.R;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.common.ErrorMessages;
import com.ralverex.nixie.analytics.RequestSender;
import com.ralverex.nixie.license.activation.ActivationRecord;
import com.ralverex.nixie.util.DeviceInfo;

public class ActivitySplashScreen extends AppCompatActivity {
    private static final String LOG_TAG = "ActivitySplashScreenTAG";
    private AppPreferences preferences;
    private ProgressBar progressBar;
    private TextView statusText;
    private Button exitButton;
    private Button retryButton;


    /**
     * The stored string is passed to ActivationRecord, and its key and expiry date are written to
     * the debug log.
     */
    private void logActivationInfo() {
        String recordBase64 = preferences.getActivationString();
        Log.d(
            LOG_TAG,
            "Activation string loaded"
        );
        ActivationRecord record = new ActivationRecord(recordBase64);
        Log.d(
            LOG_TAG,
            "License " + record.getKey() + " expDate = " + record.getExpiryDate()
        );
    }

    /**
     * The layout is inflated only on the path with no activation yet. A retry that still finds no
     * string inflates it again, which resets the progress view and hides both buttons.
     */
    private void setupViews() {
        setContentView(R.layout.activity_splash);
        progressBar = findViewById(R.id.progressBar);
        statusText = findViewById(R.id.tv_progress_description);

        exitButton = findViewById(R.id.btn_exit);
        retryButton = findViewById(R.id.btn_retry);

        retryButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    checkActivation();
                }
            }
        );
        exitButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    finish();
                }
            }
        );

        retryButton.setVisibility(View.GONE);
        exitButton.setVisibility(View.GONE);
    }

    /**
     * This only checks that an active network exists, not that the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE
        );
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return networkInfo != null;
    }

    private void fetchActivationString() {
        statusText.setText(R.string.splashTextServerConnect);
        RequestSender.activate(
                DeviceInfo.getDeviceInfo(this), new RequestSender.RequestCallback() {
                    @Override
                    public void onError(int code) {
                        Log.e("ActivitySplashScreenTAG", "Error code: " + code);
                        showError(code);
                        // For 403, "free" is stored so that checkActivation finds a non-null
                        // string and routes on instead of staying on the error screen.
                        if (code == 403) {
                            preferences.setActivationString("free");
                            checkActivation();
                        }
                    }

                    @Override
                    public void onSuccess(String key) {
                        Log.d("ActivitySplashScreenTAG", "Activation string received");
                        // checkActivation is called after the string is saved, so it now takes the
                        // routing branch.
                        preferences.setActivationString(key);
                        logActivationInfo();
                        checkActivation();
                    }
                }
        );
    }

    private void goToHome() {
        startActivity(
                new Intent(
                        this, ActivityHome.class
                )
        );
        finish();
    }

    private boolean hasPinSet() {
        return this.preferences.getPinCode() != null;
    }

    /**
     * A null string means activation has never completed, so the splash layout and network check
     * run; any stored value, including "free", goes straight to routing.
     */
    private void checkActivation() {
        String current = this.preferences.getActivationString();
        if (current == null) {
            setupViews();
            checkNetworkAndFetch();
        } else {
            routeToPincodeOrHome();
        }
    }

    /**
     * A code for which ErrorMessages has no specific text shows the generic message followed by
     * the raw code on the next line.
     */
    private void showError(int code) {
        progressBar.setVisibility(View.GONE);
        exitButton.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        if (ErrorMessages.getHttpErrorRes(code) == R.string.unknown_error) {
            String errorMessage = getString(R.string.unknown_error) + "\n" + code;
            statusText.setText(errorMessage);
        } else {
            statusText.setText(ErrorMessages.getHttpErrorRes(code));
        }
    }

    /**
     * Request code 1 is the one onActivityResult matches. The home path finishes the splash, so
     * back from home does not return here.
     */
    private void routeToPincodeOrHome() {
        if (hasPinSet()) {
            startActivityForResult(
                    new Intent(
                            this, ActivityPincode.class
                    ), 1);
        } else {
            startActivity(
                    new Intent(
                            this, ActivityHome.class
                    )
            );
            finish();
        }

    }

    private void checkNetworkAndFetch() {
        if (isNetworkAvailable()) {
            fetchActivationString();
        } else {
            // 600 stands for "no network connection"
            showError(600);
        }
    }

    @Override
    protected void onActivityResult(int code, int resultCode, Intent data) {
        super.onActivityResult(code, resultCode, data);
        // With RESULT_OK home opens; a cancel from the PIN screen closes the app.
        if (code == 1) {
            if (resultCode == RESULT_OK) {
                goToHome();
            } else {
                finish();
            }
        }
    }

    /**
     * No layout is set here, so a stored activation string routes onward without inflating the
     * splash view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.preferences = new AppPreferences(this);
        checkActivation();
    }
}
