/*
 * Edits how alerts look and behave: an optional custom message, a vibration switch and an
 * AlertChoiceView whose take-picture action opens ActivityCrop. The try button stores the message
 * and then starts a test alert through AlertController. All values are kept in one AppPreferences
 * instance created in onCreate before initViews reads it. onResume reloads the choice view so it
 * reflects any picture saved in ActivityCrop.
 */
package com.ralverex.nixie.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.ralverex.nixie.R;
import com.ralverex.nixie.base.ThemedBaseActivity;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.facetracking.AlertController;
import com.ralverex.nixie.gui.view.AlertChoiceView;
import com.ralverex.nixie.gui.view.NixieAppBar;
import com.ralverex.nixie.util.VibrationHelper;

public class ActivityAlertCustomisation extends ThemedBaseActivity {

    private EditText messageInput;
    /**
     * Created in onCreate before initViews, which reads the saved text and vibration flag from it.
     */
    private AppPreferences alertSettings;
    private AlertChoiceView choiceView;

    @Override
    public Class getScreenClass() {
        return this.getClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_customisation);
        alertSettings = new AppPreferences(this);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, for example after returning from ActivityCrop.
        choiceView.reload();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The setting is saved first; the sample vibration plays only when enabling.
     */
    private void setVibration(final boolean enable) {
        alertSettings.setVibratorOn(enable);
        if (enable) VibrationHelper.vibrate(ActivityAlertCustomisation.this);
    }

    private void openCrop() {
        Intent intent = new Intent(this, ActivityCrop.class);
        startActivity(intent);
    }

    private String getSavedMessage(){
        return alertSettings.getAlertUserText();
    }

    private void initViews() {
        NixieAppBar appBar = this.findViewById(R.id.appbar);
        appBar.setTitle(R.string.titleAlerts);
        appBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Button button = this.findViewById(R.id.btn_try_alert);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveMessage();
            }
        });
        messageInput = findViewById(R.id.activityAlertcustomizationMessageInput);
        // The field is filled only when saved text exists. A null value leaves it empty, so the
        // hint stays visible.
        if (hasSavedMessage()){
            messageInput.setText(getSavedMessage());
        }
        Switch sw = this.findViewById(R.id.sw_vibro);
        // The saved state is applied before the listener is attached, so opening the screen does
        // not fire setVibration or play a vibration.
        sw.setChecked(alertSettings.isVibratorOn());
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVibration(isChecked);
            }
        });
        choiceView = this.findViewById(R.id.alert_choice);
        choiceView.setOnTakePictureActionListener(new AlertChoiceView.OnTakePictureListener() {
            @Override
            public void onTakePicture() {
                openCrop();
            }
        });
    }

    /**
     * Empty input is stored as null, so hasSavedMessage reports false next time. Any other text,
     * even a single space, is stored as typed. The message is saved before the test alert is
     * started.
     */
    private void saveMessage(){
        String s = messageInput.getText().toString();
        if(!s.equals("")){
            alertSettings.setAlertUserText(s);
        }else {
            alertSettings.setAlertUserText(null);
        }
        AlertController.startTestAlert(this);
    }

    private boolean hasSavedMessage() {
        return alertSettings.getAlertUserText() != null;
    }
}
