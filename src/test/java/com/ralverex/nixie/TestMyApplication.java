package com.ralverex.nixie;

/**
 * Robolectric's application for the tests (found by its name): the app itself, started once the
 * server stand-in runs.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        TestHost.server();
        super.onCreate();
    }
}
