/*
 * Runs ActivityAlert but simply finishes when exit is requested, and marks in the static volatile
 * isRunning whether an instance is between onCreate and onDestroy.
 */
package com.ralverex.nixie.gui.activity;

import android.os.Bundle;

public class ActivityTestAlert extends ActivityAlert {
    public static volatile boolean isRunning;

    @Override
    public void onExitRequested() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already true while the parent's setup runs.
        isRunning = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }
}
