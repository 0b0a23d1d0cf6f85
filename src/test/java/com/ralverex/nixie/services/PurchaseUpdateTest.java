/*
 * Runs GooglePurchaseUpdateService under Robolectric while the billing stub holds no purchases.
 * The first test takes the service intent the application started on launch and runs it until it
 * stops itself. It then checks for exactly one error broadcast, 403, a "license_check_time" in
 * "my_prefs" no older than the test start, and no activation string. The second test starts the
 * service twice and expects a 601 error and a self-stop from the second start.
 */
package com.ralverex.nixie.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralverex.nixie.TestHost;
import com.ralverex.nixie.common.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Job 16: the purchase update (GooglePurchaseUpdateService) with no store purchases.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseUpdateTest {

    /**
     * Collects the "error" extra of each "action_google_subscriptions_error" broadcast in the
     * order sent; an intent without the extra counts as 0.
     */
    private static List<Integer> errorsBroadcast(Application app) {
        List<Integer> errors = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("action_google_subscriptions_error".equals(intent.getAction())) {
                errors.add(intent.getIntExtra("error", 0));
            }
        }
        return errors;
    }

    @Test
    public void withoutPurchasesAsksByDeviceAndBroadcastsRefusal() {
        Application app = RuntimeEnvironment.getApplication();
        // The app starts the service when it starts.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GooglePurchaseUpdateService.class.getName(), started.getComponent().getClassName());
        // Taken after the launch start but before the service runs, so a stored check time at or
        // after it was written during this run.
        long start = System.currentTimeMillis();

        // Flags 0 and start id 1; the service's work finishes asynchronously after this returns.
        ServiceController<GooglePurchaseUpdateService> controller =
                Robolectric.buildService(GooglePurchaseUpdateService.class, started).create().startCommand(0, 1);
        // The checks below wait until the service has called stopSelf, since only then is its
        // answer broadcast.
        TestHost.await(() -> shadowOf(controller.get()).isStoppedBySelf());

        // Comparing whole lists means a second error of any code would fail the test.
        assertEquals(Arrays.asList(403), errorsBroadcast(app));
        assertTrue(app.getSharedPreferences("my_prefs", Context.MODE_PRIVATE)
                .getLong("license_check_time", 0) >= start);
        assertNull(new AppPreferences(app).getActivationString());
    }

    @Test
    public void repeatedStartReports601AndStops() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<GooglePurchaseUpdateService> controller =
                Robolectric.buildService(GooglePurchaseUpdateService.class).create().startCommand(0, 1);
        // Start id 2 arrives while the first start's request is still pending.
        controller.startCommand(0, 2);

        // Checked without waiting, so the 601 broadcast and the stop must happen inside the second
        // startCommand.
        assertTrue(errorsBroadcast(app).contains(601));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // The first start's request is answered too, before the next test begins.
        TestHost.await(() -> errorsBroadcast(app).contains(403));
    }
}
