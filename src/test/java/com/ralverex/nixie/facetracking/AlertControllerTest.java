/*
 * Drives AlertController directly with values passed to onFaceDetected. For each calibration value
 * from 0 to 6, a value one below its threshold starts ActivityAlert and the threshold itself does
 * not, so the comparison is strict. A far value only starts a countdown: near values that arrive
 * during it keep the alert, and a far value held for a second ends it. Ending it calls the timeout
 * callback and sends the eyes-in-safety broadcast. The static alertVisible flag is shared by every
 * controller, so setUp clears it.
 */
package com.ralverex.nixie.facetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralverex.nixie.TestHost;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.common.Constants;
import com.ralverex.nixie.gui.activity.ActivityAlert;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 4 and 6, the rules behind the alert: the calibrated threshold that opens ActivityAlert, and
 * the countdown that ends it once the face stays away.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertControllerTest {
    private Application app;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
        // Static and shared across tests, so it is reset before each one.
        AlertController.alertVisible = false;
    }

    @Test
    public void faceNearerThanCalibratedThresholdOpensAlert() {
        // The expected threshold for each calibration value, by index; calibration 3, for example,
        // opens the alert at 849 but not at 850.
        int[] thresholds = {450, 650, 750, 850, 950, 1050, 1250};
        for (int value = 0; value < thresholds.length; value++) {
            prefs.setCalibrationValue(value);
            // Built after the calibration value is stored, so each controller sees the value for
            // its own round.
            AlertController controller = new AlertController(app, () -> { });

            controller.onFaceDetected(thresholds[value] - 1);
            Intent alert = shadowOf(app).getNextStartedActivity();
            assertEquals("calibration " + value, ActivityAlert.class.getName(),
                    alert.getComponent().getClassName());
            controller.onFaceDetected(thresholds[value]);
            assertNull("calibration " + value, shadowOf(app).getNextStartedActivity());
        }
        // the far face started the countdown: let it end
        idle(1_000);
    }

    @Test
    public void faceBackNearDuringCountdownKeepsAlertUntilItStaysAway() {
        prefs.setCalibrationValue(3);
        // Marked visible up front, so the far value of 2000 starts the countdown without an alert
        // having been opened first.
        AlertController.alertVisible = true;
        // A one-element array lets the lambda count timeouts.
        int[] timeouts = {0};
        AlertController controller = new AlertController(app, () -> timeouts[0]++);

        controller.onFaceDetected(2000);
        // the face is near again, seen on each camera frame for 1 s
        for (int frame = 0; frame < 12; frame++) {
            controller.onFaceDetected(500);
            idle(83);
        }
        // 12 frames of 83 ms cover 996 ms of near values, after which there is no timeout and no
        // new alert start.
        assertEquals(0, timeouts[0]);
        assertNull(shadowOf(app).getNextStartedActivity());

        controller.onFaceDetected(2000);
        // With no near value after it, the countdown started by this far value runs out within the
        // second.
        idle(1_000);
        assertTrue(timeouts[0] > 0);
        assertTrue(TestHost.broadcasts(Constants.EYES_IN_SAFETY_ACTION) > 0);
    }

    /**
     * Advances the main looper's clock and runs the posted work that falls due within that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
