/*
 * Tests turning eye control on and off from the home screen. The EULA box must be ticked, camera
 * and overlay permission granted, and on some brands an autostart dialog shown once. Only then is
 * ServiceChecker started and the "eye_control_mode_user" flag set. A loading dialog then waits 10
 * s for the "camera_connected" and "face_detected" broadcasts. If either is missing, the flag is
 * cleared, a toast names the reason and a "service_auto_stop" broadcast is sent. Time is driven by
 * idling the main looper, and outcomes are read from Robolectric's records of started services,
 * broadcasts, dialogs and toasts.
 */
package com.ralverex.nixie.gui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralverex.nixie.R;
import com.ralverex.nixie.billing.BillingHelper;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.services.ServiceChecker;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 3, eye control on and off on the home screen: EULA, permissions, autostart dialog,
 * ServiceChecker, and the 10 s wait for the camera and a face.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The test application, whose shadow records started services, sent broadcasts and granted
     * permissions.
     */
    private Application app;
    /**
     * Preferences on the same application, used to read the eye control flag that the home screen
     * writes.
     */
    private AppPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
        BillingHelper.getInstance(app).disconnect();
        // Started services are recorded on the application, so they are cleared to make started()
        // see only services from the current test.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void turnOnWithoutEulaOnlyToasts() {
        Activity home = Robolectric.buildActivity(ActivityHome.class).setup().get();

        home.findViewById(R.id.btn_turn_on).performClick();

        assertEquals(app.getString(R.string.agreeEulaToast), ShadowToast.getTextOfLatestToast());
        assertFalse(started(ServiceChecker.class));
        assertFalse(prefs.isFlagSet("eye_control_mode_user"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void turnOnWithoutCameraReportTurnsOffAfterTenSeconds() {
        // Grants camera and overlay up front, so turning on goes straight to the service and
        // loading dialog.
        grantAll();
        Activity home = Robolectric.buildActivity(ActivityHome.class).setup().get();

        turnOn(home);

        assertTrue(started(ServiceChecker.class));
        assertTrue(prefs.isFlagSet("eye_control_mode_user"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // the loading dialog only: no autostart dialog on an unlisted brand
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // 9.9 s after turning on, the flag is still set; the extra 200 ms below takes the clock to
        // 10.1 s, past the 10 s limit.
        idle(9_900);
        assertTrue(prefs.isFlagSet("eye_control_mode_user"));
        idle(200);
        assertFalse(loading.isShowing());
        assertFalse(prefs.isFlagSet("eye_control_mode_user"));
        assertEquals(app.getString(R.string.activityHomeCameraLoadingDescriptionCameraError),
                ShadowToast.getTextOfLatestToast());
        // The timeout sends one "service_auto_stop" broadcast. autoStops() counts every such
        // broadcast in this test, so the second timeout below makes it 2.
        assertEquals(1, autoStops());

        // again, the camera comes up but no face is seen: off with the other reason
        turnOn(home);
        // The camera reports in, but no "face_detected" follows, so the 10 s timer still fires,
        // this time with the "not detected" toast.
        app.sendBroadcast(new Intent("camera_connected"));
        idle(10_100);
        assertFalse(prefs.isFlagSet("eye_control_mode_user"));
        assertEquals(app.getString(R.string.activityHomeCameraLoadingDescriptionNotDetected),
                ShadowToast.getTextOfLatestToast());
        assertEquals(2, autoStops());
    }

    @Test
    public void cameraAndFaceInTimeKeepItOnUntilTurnedOff() {
        grantAll();
        Activity home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        turnOn(home);
        Dialog loading = ShadowDialog.getLatestDialog();

        app.sendBroadcast(new Intent("camera_connected"));
        // After the camera broadcast, the loading dialog's description changes to the detection
        // text while it waits for a face.
        idle(1_000);
        assertEquals(app.getString(R.string.activityHomeCameraLoadingDescriptionDetection),
                ((TextView) loading.findViewById(R.id.tv_loading_description)).getText().toString());
        // A face arrives within the limit, which dismisses the loading dialog and cancels the
        // timeout.
        app.sendBroadcast(new Intent("face_detected"));
        idle(1_000);
        assertFalse(loading.isShowing());
        // Idling well past 10 s shows that no timeout fires: the flag stays set and no auto stop
        // is sent.
        idle(10_000);
        assertTrue(prefs.isFlagSet("eye_control_mode_user"));
        assertEquals(0, autoStops());

        // Turning off by hand sends its own "service_auto_stop" broadcast, hence the count of 1,
        // and brings back the turn-on layout.
        home.findViewById(R.id.btn_turn_off).performClick();
        assertFalse(prefs.isFlagSet("eye_control_mode_user"));
        assertEquals(1, autoStops());
        assertEquals(View.VISIBLE, home.findViewById(R.id.turn_on_layout).getVisibility());
    }

    @Test
    public void autostartDialogShowsOnceOnListedVendor() {
        grantAll();
        // Sets a brand that is on the autostart list, so turning on adds the autostart dialog.
        ShadowBuild.setBrand("Xiaomi");
        Activity home = Robolectric.buildActivity(ActivityHome.class).setup().get();

        turnOn(home);

        // Two dialogs: the autostart one, shown first, and then the loading dialog.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        Dialog autostart = ShadowDialog.getShownDialogs().get(0);
        assertEquals(app.getString(R.string.modalAutostartHeader),
                ((TextView) autostart.findViewById(R.id.tv_modal_header)).getText().toString());
        assertTrue(started(ServiceChecker.class));

        home.findViewById(R.id.btn_turn_off).performClick();
        turnOn(home);
        // Turning off and on again adds only the loading dialog (2 + 1 = 3), so the autostart
        // dialog is not shown a second time.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void missingPermissionsAreAskedForCameraFirstThenOverlay() {
        // Overlay is denied and camera is not granted, because grantAll() is not called here.
        ShadowSettings.setCanDrawOverlays(false);
        Activity home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        ShadowActivity shadowHome = shadowOf(home);

        turnOn(home);

        ShadowActivity.PermissionsRequest request = shadowHome.getLastRequestedPermission();
        // Camera is asked for first and alone, and the service waits for it.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertFalse(started(ServiceChecker.class));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Feeds the granted result back to the activity, which moves on to the overlay step.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult overlay = shadowHome.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // Overlay permission is requested through the system settings screen, addressed to this
        // package.
        assertEquals("package:" + app.getPackageName(), overlay.intent.getDataString());
        assertFalse(started(ServiceChecker.class));
        ShadowSettings.setCanDrawOverlays(true);
        // The result code is CANCELED, yet the service starts, because overlay permission was set
        // just before; the outcome follows the permission state, not the result code.
        shadowHome.receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);

        assertTrue(started(ServiceChecker.class));
        assertTrue(prefs.isFlagSet("eye_control_mode_user"));
    }

    private void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * The EULA box is ticked on each call, because a click without it only raises a toast.
     */
    private static void turnOn(Activity home) {
        ((CheckBox) home.findViewById(R.id.cb_eula)).setChecked(true);
        home.findViewById(R.id.btn_turn_on).performClick();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs every delayed task that
        // comes due, including the 10 s timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private boolean started(Class<?> service) {
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            // Matches on the component class name of each started intent.
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts every "service_auto_stop" broadcast sent so far in this test, whether from a timeout
     * or from turning off by hand.
     */
    private int autoStops() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("service_auto_stop".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }
}
