/*
 * Subclasses supply getScreenClass, and onCreate must run first because onBackPressed, onStop and
 * onDestroy read the fields it sets. The billing helper fetched in onCreate is released in
 * onDestroy.
 */
package com.ralverex.nixie.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralverex.nixie.billing.BillingHelper;
import com.ralverex.nixie.gui.activity.ActivityAbout;
import com.ralverex.nixie.gui.activity.ActivityHome;
import com.ralverex.nixie.gui.activity.ActivityWeb;
import com.ralverex.nixie.license.ActivationStore;
import com.ralverex.nixie.license.LicenseChecker;

/**
 * Base for screens: routes back presses by screen class, holds the billing helper unless the
 * license status is 3, and closes itself on stop while an activation key is stored.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private ActivationStore lockState;

    /**
     * Read once in onCreate, so getScreenClass is called only once per instance.
     */
    private Class screenClass;
    public BillingHelper billingHelper;

    private void initBillingHelper() {
        // With status 3, billing is skipped entirely and billingHelper stays null.
        if (LicenseChecker.getStatusFromContext(this) != 3) {
            this.billingHelper = BillingHelper.getInstance(this);
        }
    }

    public abstract Class getScreenClass();

    @Override
    public void onBackPressed() {
        Intent backIntent = null;
        if (this.screenClass == ActivityWeb.class) {
            backIntent = new Intent(this, ActivityAbout.class);
        } else if (this.screenClass == ActivityHome.class) {
            // On the home screen, the default behavior applies and finishes this activity.
            super.onBackPressed();
            return;
        } else {
            backIntent = new Intent(this, ActivityHome.class);
        }
        // Starts the target without finishing this screen, so the screen stays on the back stack
        // unless onStop finishes it.
        startActivity(backIntent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.lockState = new ActivationStore(this);
        this.screenClass = getScreenClass();
        initBillingHelper();
    }

    @Override
    protected void onDestroy() {
        // billingHelper is only created when the license status is not 3
        if (this.billingHelper != null) {
            this.billingHelper.disconnect();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.lockState.hasKey()) {
            try {
                finish();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
