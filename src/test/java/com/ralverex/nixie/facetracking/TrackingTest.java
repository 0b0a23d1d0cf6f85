/*
 * Runs the tracking path end to end. ServiceChecker goes foreground and starts EyeControlService,
 * which leads to FaceTrackingService, whose HiddenFaceTrackingView overlay holds the camera
 * preview. Once its surface is created the camera reports connected, and the face size set on
 * CameraSource decides whether ActivityAlert opens or an eyes-in-safety broadcast ends it. Further
 * tests check that repeated starts leave neither a plain overlay nor a stop receiver, that a
 * re-added view starts the camera again, and that a landscape alert keeps its orientation while
 * pause stops its countdown. setUp resets the shared static flags and the camera scene.
 */
package com.ralverex.nixie.facetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.ralverex.nixie.R;
import com.ralverex.nixie.TestHost;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.common.Constants;
import com.ralverex.nixie.gui.activity.ActivityAlert;
import com.ralverex.nixie.gui.activity.ActivityTestAlert;
import com.ralverex.nixie.gui.view.ProgressButtonView;
import com.ralverex.nixie.services.EyeControlService;
import com.ralverex.nixie.services.FaceTrackingService;
import com.ralverex.nixie.services.ServiceChecker;
import com.ralverex.nixie.util.CameraUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Job 4, tracking and alert: ServiceChecker, EyeControlService, FaceTrackingService and its hidden
 * camera view; a near face opens the alert, a far one ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AlertController.alertVisible = false;
        ActivityTestAlert.isRunning = false;
        // These static flags would otherwise carry over from one test to the next.
        CameraUtils.torchOn = false;
        CameraSource.clearScene();
        // The camera permission and overlay drawing are granted before any service starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        // Service starts left from earlier tests are cleared, so nextService sees only this test's
        // intents.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void nearFaceOpensAlertAndFarFaceEndsIt() {
        AppPreferences prefs = new AppPreferences(app);
        // The flag, calibration 2 and the alert text are stored before the services start; the
        // alert shown later carries this text.
        prefs.setFlag("eye_control_mode_user", true);
        prefs.setCalibrationValue(2);
        prefs.setAlertUserText("Sit back");

        // startCommand(0, 1) passes no flags and start id 1, and the checker must then be in the
        // foreground with notification id 103.
        ServiceChecker checker = Robolectric.buildService(ServiceChecker.class).create().startCommand(0, 1).get();
        assertEquals(103, shadowOf(checker).getLastForegroundNotificationId());
        Robolectric.buildService(EyeControlService.class, nextService(EyeControlService.class))
                .create().startCommand(0, 1);
        Intent[] tracking = new Intent[1];
        // FaceTrackingService may be started after EyeControlService returns, so the test waits
        // for its intent; the array lets the lambda hand the intent out.
        TestHost.await(() -> (tracking[0] = nextService(FaceTrackingService.class)) != null);
        ServiceController<FaceTrackingService> trackingService =
                Robolectric.buildService(FaceTrackingService.class, tracking[0]).create().startCommand(0, 1);

        // The overlay is looked up among the views held by the window manager; if there were
        // several, the last one would be kept.
        HiddenFaceTrackingView view = null;
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View added : windows.getViews()) {
            if (added instanceof HiddenFaceTrackingView) {
                view = (HiddenFaceTrackingView) added;
            }
        }
        assertNotNull(view);
        // Runs 10 ms of posted main-thread work before the surface is looked up.
        idle(10);
        // The preview SurfaceView is the first child of the view's first child, and surfaceCreated
        // is then called on each registered callback to play the surface appearing.
        SurfaceView surface = (SurfaceView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Exactly one camera_connected broadcast, meaning the camera was started once for this
        // surface.
        assertEquals(1, TestHost.broadcasts("camera_connected"));

        // a 480x480 face in the 640x480 preview is nearer than calibration 2's threshold
        CameraSource.setScene(480, 480);
        // 100 ms of frames showing the large face is enough to start the alert.
        idle(100);
        Intent alertIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityAlert.class.getName(), alertIntent.getComponent().getClassName());
        Activity alert = Robolectric.buildActivity(ActivityAlert.class, alertIntent).setup().get();
        assertEquals("Sit back", ((TextView) alert.findViewById(R.id.tv_header)).getText().toString());
        View continueButton = alert.findViewById(R.id.btn_continue);
        // The continue button is laid out with its foreground hidden until 20 s have passed; the
        // subscribe button shows and the trial button is gone.
        assertEquals(View.VISIBLE, continueButton.getVisibility());
        assertEquals(View.INVISIBLE, continueButton.findViewById(R.id.button_foreground).getVisibility());
        assertEquals(View.VISIBLE, alert.findViewById(R.id.btn_subscribe).getVisibility());
        assertEquals(View.GONE, alert.findViewById(R.id.btn_subscribe_trial).getVisibility());
        idle(20_000);
        assertEquals(View.VISIBLE, continueButton.findViewById(R.id.button_foreground).getVisibility());
        // While the face stays near, no eyes-in-safety broadcast has been sent.
        assertEquals(0, TestHost.broadcasts(Constants.EYES_IN_SAFETY_ACTION));

        // A 160x160 face counts as far; after 700 ms of it there is one eyes-in-safety broadcast
        // and the second header is visible.
        CameraSource.setScene(160, 160);
        idle(700);
        assertEquals(1, TestHost.broadcasts(Constants.EYES_IN_SAFETY_ACTION));
        assertEquals(View.VISIBLE, alert.findViewById(R.id.tv_header_2).getVisibility());
        // the overlay is dismissed: the service stops itself, and the system ends it
        assertTrue(shadowOf(trackingService.get()).isStoppedBySelf());
        // destroy plays the system ending the self-stopped service, after which its overlay must
        // be gone from the window manager.
        trackingService.destroy();
        assertFalse(windows.getViews().contains(view));
        // 1.5 s later exactly one shut-down broadcast has followed.
        idle(1_500);
        assertEquals(1, TestHost.broadcasts(Constants.SHUT_DOWN_ACTION));
    }

    @Test
    public void repeatedStartKeepsOneOverlayAndStopReceiverUntilDestroy() {
        // One checker gets two start commands and is then destroyed.
        Robolectric.buildService(ServiceChecker.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View added : windows.getViews()) {
            // Any window still held must be a subclass and never a bare View.
            assertNotEquals(View.class, added.getClass());
        }
        // After destroy, no registered receiver may still listen for service_auto_stop.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(receiver.getIntentFilter().hasAction("service_auto_stop"));
        }
    }

    @Test
    public void reattachedTrackingViewStartsCameraAgain() {
        // The activity's content frame gives the view a window to attach to.
        ViewGroup root = Robolectric.buildActivity(Activity.class).setup().get().findViewById(android.R.id.content);
        HiddenFaceTrackingView view = new HiddenFaceTrackingView(app);
        root.addView(view);
        root.removeView(view);
        // The count is taken after one attach and detach, so the check below measures only the
        // second attach.
        int connected = TestHost.broadcasts("camera_connected");

        // The same view is added again, and its surface is created by hand once more.
        root.addView(view);
        SurfaceView surface = (SurfaceView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle(10);
        assertTrue(TestHost.broadcasts("camera_connected") > connected);
    }

    @Test
    public void landscapeAlertStaysLandscapeAndPauseEndsRestartedCountdown() {
        // +land switches the configuration to landscape before the alert is built.
        RuntimeEnvironment.setQualifiers("+land");
        ActivityController<ActivityAlert> controller = Robolectric.buildActivity(ActivityAlert.class).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());

        ProgressButtonView continueButton = controller.get().findViewById(R.id.btn_continue);
        // The countdown is restarted and the activity then paused; even after 21 s of clock the
        // foreground stays hidden, so pausing ended the countdown.
        continueButton.startCountdown(20L);
        controller.pause();
        idle(21_000);
        assertEquals(View.INVISIBLE, continueButton.findViewById(R.id.button_foreground).getVisibility());
    }

    /**
     * Drains started-service intents until one names the wanted class; intents for other services
     * met on the way are consumed and lost, and null means none matched.
     */
    private Intent nextService(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }


    /**
     * Advances the main looper's clock and runs whatever falls due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
