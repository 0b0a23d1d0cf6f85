/*
 * Shows the app's about screen: the installed version, the licence label with its expiry date, and
 * buttons that open the terms and privacy pages in ActivityWeb. onCreate wires the views once
 * through setUpViews. onResume calls updateAboutInfo, so the three texts are rebuilt each time the
 * screen comes to the front and pick up any change in the saved activation. When LicenseChecker
 * reports status 3, the type and expiry rows are hidden.
 */
package com.ralverex.nixie.gui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralverex.nixie.R;
import com.ralverex.nixie.base.ThemedBaseActivity;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.license.LicenseChecker;
import com.ralverex.nixie.license.activation.ActivationRecord;
import com.ralverex.nixie.gui.view.NixieAppBar;
import com.ralverex.nixie.util.DateFormatter;

public class ActivityAbout extends ThemedBaseActivity {

    /**
     * These three labels are looked up in setUpViews and filled only by updateAboutInfo, so
     * setUpViews must run first.
     */
    private TextView licenceText;
    private TextView dateText;
    private TextView versionText;

    @Override
    public Class getScreenClass() {
        return this.getClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setUpViews();
    }

    private void openEula(){
        openWebPage(R.string.activityAboutEULATitle, "https://app.example/terms-and-conditions.html");
    }

    /**
     * Runs once from onCreate. The status check here reads from the context, while updateAboutInfo
     * reads it from AppPreferences.
     */
    private void setUpViews(){
        NixieAppBar appBar = findViewById(R.id.appbar);
        appBar.setOnBackClickListener(this::onBackClick);
        versionText = findViewById(R.id.activityAboutVersionContent);
        licenceText = findViewById(R.id.activityAboutLicenceContent);
        dateText = findViewById(R.id.activityAboutDateContent);
        // Status 3: purchased licence, no type or expiry to show
        if (LicenseChecker.getStatusFromContext(this) == 3) {
            this.findViewById(R.id.ll_license_type_holder).setVisibility(View.GONE);
            this.findViewById(R.id.ll_expiration_date_holder).setVisibility(View.GONE);
        }
        Button eulaBtn = findViewById(R.id.btn_eula);
        eulaBtn.setOnClickListener(this::onEulaClick);
        Button policyBtn = findViewById(R.id.btn_policy);
        policyBtn.setOnClickListener(this::onPolicyClick);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onEulaClick(View v) {
        openEula();
    }

    private void onPolicyClick(View v) {
        openPrivacyPolicy();
    }

    /**
     * Builds an ActivationRecord only when an activation string is saved. With no record, or an
     * expired one, the label is the free-licence string. With status 3 it is the sale string.
     * Otherwise it is the record's key plus its formatted expiry date. For example, an unexpired
     * record with status other than 3 shows its key and date, while the same record with status 3
     * shows the sale text and "---".
     */
    private void updateAboutInfo() {
        AppPreferences appSettings = new AppPreferences(this);
        //Special record for date and license name.
        ActivationRecord activation = null;
        if (appSettings.getActivationString() != null) {
            activation = new ActivationRecord(appSettings.getActivationString());
        }
        //+Version
        String version;
        try {
            // If the package lookup fails, a fixed descriptive string is shown in place of the
            // version name.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = getString(R.string.activityAboutVersionDesc);
            e.printStackTrace();
        }
        //+License and date
        String licence;
        // "---" is replaced only in the unexpired-activation branch; every other case shows it.
        String date = "---";
        if (activation != null) {
            if (LicenseChecker.getStatus(appSettings) == 3) {
                licence = getString(R.string.modalLicenseSale);
            } else if (!activation.isExpired()) {
                licence = activation.getKey();
                date = DateFormatter.formatDate(activation.getExpiryDate(), this);
            } else {
                licence = getString(R.string.modalLicenseFree);
            }
        } else {
            licence = getString(R.string.modalLicenseFree);
        }
        //Updates
        licenceText.setText(licence);
        dateText.setText(date);
        versionText.setText(version);
    }

    private void openPrivacyPolicy() {
        openWebPage(R.string.activityAboutPPTitle, "https://app.example/policy.html");
    }

    /**
     * The title goes in as a string resource id (an int extra), not resolved text. ActivityWeb
     * reads it under "title" and the address under "url".
     */
    private void openWebPage(int title, String url){
        Intent intent = new Intent(this, ActivityWeb.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Refreshing here rather than in onCreate keeps the licence data current after returning from
     * other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateAboutInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
