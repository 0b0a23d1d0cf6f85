/*
 * Collects a name, email and message and sends them with device details as feedback. The send
 * button runs validateInput, and only if it passes does sendFeedback build a request. That request
 * carries the saved activation string, app version name, SDK level and device model, with this
 * activity as its callback. A loading dialog stays up from the send until onError or onSuccess
 * dismisses it. Success closes the screen, while an error keeps the form filled so the user can
 * send again.
 */
package com.ralverex.nixie.gui.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralverex.nixie.R;
import com.ralverex.nixie.analytics.FeedbackRequestBuilder;
import com.ralverex.nixie.analytics.RequestSender;
import com.ralverex.nixie.base.ThemedBaseActivity;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.gui.view.NixieAppBar;
import com.ralverex.nixie.modal.LoadingDialog;
import com.ralverex.nixie.util.DeviceInfo;

public class ActivityFeedback extends ThemedBaseActivity implements RequestSender.RequestCallback {

    /**
     * Shown in sendFeedback and dismissed in both server callbacks.
     */
    private LoadingDialog progressModal;

    private EditText nameInput;
    private EditText emailInput;
    private EditText feedbackInput;

    @Override
    public Class getScreenClass() {
        return this.getClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        progressModal = new LoadingDialog(this);
        progressModal.setDescription(R.string.splashTextServerConnect);

        initViews();
    }

    private void showInvalidToast() {
        Toast.makeText(this, R.string.activityFeedbackToastIncorrect, Toast.LENGTH_SHORT).show();
    }

    /**
     * Name and message are only checked for being exactly empty, so a name of a single space
     * passes. The email must fully match Patterns.EMAIL_ADDRESS. Every failure shows the same
     * toast.
     */
    private boolean validateInput() {
        String name = nameInput.getText().toString();
        String email = emailInput.getText().toString();
        String message = feedbackInput.getText().toString();

        if (name.equals("") || !isValidEmail(email) || message.equals("")) {
            showInvalidToast();
            return false;
        }

        return true;
    }

    private String getSdkVersion() {
        // The numeric API level as text, for example 30 becomes "30".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    private String getAppVersion() {
        String appVersion;
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The request still goes out when the version lookup fails, carrying this placeholder.
            appVersion = "undefined";
        }
        return appVersion;
    }

    private String getDeviceInfo() {
        return DeviceInfo.getModel();
    }

    private void initViews() {
        nameInput = findViewById(R.id.et_feedback_name);
        emailInput = findViewById(R.id.et_feedback_email);
        feedbackInput = findViewById(R.id.et_feedback_message);
        Button button = findViewById(R.id.btn_send);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    sendFeedback();
                }
            }
        });
        NixieAppBar appBar = this.findViewById(R.id.appbar);
        appBar.setTitle(R.string.contextMenuSupport);
        appBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The activation string is passed as AppPreferences returns it, which can be null when nothing
     * is saved.
     */
    private void sendFeedback() {
        progressModal.show();
        FeedbackRequestBuilder builder = new FeedbackRequestBuilder();
        AppPreferences appPreferences = new AppPreferences(this);
        builder.setActivationCode(appPreferences.getActivationString());
        builder.setName(nameInput.getText().toString());
        builder.setEmail(emailInput.getText().toString());
        builder.setMessage(feedbackInput.getText().toString());
        builder.setAppVersion(getAppVersion());
        builder.setAndroidVersion(getSdkVersion());
        builder.setDevice(getDeviceInfo());
        builder.setCallback(this);
        builder.send();
    }

    /**
     * Server responses
     */

    @Override
    public void onError(int errorCode) {
        // The dialog is dismissed and the inputs kept, so the user can press send again; the error
        // code is not shown.
        progressModal.dismiss();
        Toast.makeText(this, R.string.activityFeedbackToastError, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String response) {
        // The screen closes only after the server confirms receipt.
        progressModal.dismiss();
        Toast.makeText(this, R.string.activityFeedbackToastSent, Toast.LENGTH_SHORT).show();
        finish();
    }
}
