/*
 * Shows the sensitivity layout under an app bar whose title is set here and whose back arrow works
 * like the system back button. The onStop and onBackPressed overrides only hand the call on to the
 * superclass.
 */
package com.ralverex.nixie.gui.activity;

import android.os.Bundle;
import android.view.View;

import com.ralverex.nixie.R;
import com.ralverex.nixie.base.ThemedBaseActivity;
import com.ralverex.nixie.gui.view.NixieAppBar;

public class ActivitySensitivity extends ThemedBaseActivity {

    @Override
    public Class getScreenClass() {
        return this.getClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensitivity);
        setupAppBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The back arrow is routed through onBackPressed, so it leaves the screen the same way the
     * system back button does.
     */
    private void setupAppBar() {
        NixieAppBar appBar = findViewById(R.id.appbar);
        appBar.setTitle(R.string.titleSensitivity);
        appBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
