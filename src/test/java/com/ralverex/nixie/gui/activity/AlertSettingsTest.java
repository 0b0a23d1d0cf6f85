/*
 * Drives ActivityAlertCustomisation and the ActivityTestAlert that its try button starts. Typing a
 * message and switching on vibration store both settings. Try then starts the test alert, which
 * shows the message, hides its buttons, reveals a second header after a delay and finishes. With
 * the video item both delays follow the clip durations registered on the media retriever shadow.
 * Tapping the own-photo item once selects it and shows a hint toast, and a second tap opens
 * ActivityCrop. setUp disconnects billing and clears the static running and visible flags.
 */
package com.ralverex.nixie.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralverex.nixie.R;
import com.ralverex.nixie.billing.BillingHelper;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.facetracking.AlertController;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Job 7, alert settings: message, vibration, the alert choice, and "try" running the test alert
 * through its whole sequence until it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertSettingsTest {
    private Application app;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
        BillingHelper.getInstance(app).disconnect();
        ActivityTestAlert.isRunning = false;
        AlertController.alertVisible = false;
    }

    @Test
    public void tryRunsPictureTestAlertWithTextThenCloses() {
        Activity settings = Robolectric.buildActivity(ActivityAlertCustomisation.class).setup().get();
        ((EditText) settings.findViewById(R.id.activityAlertcustomizationMessageInput)).setText("Sit back");
        // The switch stores its state and vibrates at once, which the Vibrator shadow shows.
        settings.findViewById(R.id.sw_vibro).performClick();
        assertTrue(prefs.isVibratorOn());
        assertTrue(shadowOf(settings.getSystemService(Vibrator.class)).isVibrating());

        // Try stores the typed message before starting the alert, so it can be read back from
        // preferences.
        settings.findViewById(R.id.btn_try_alert).performClick();

        assertEquals("Sit back", prefs.getAlertUserText());
        Activity alert = startTestAlert(settings);
        assertEquals("Sit back", ((TextView) alert.findViewById(R.id.tv_header)).getText().toString());
        // The test alert hides both the button row and the continue button.
        assertEquals(View.GONE, alert.findViewById(R.id.layout_with_buttons).getVisibility());
        assertEquals(View.GONE, alert.findViewById(R.id.btn_continue).getVisibility());
        // building the alert took part of the 2.5 s already
        idle(2_000);
        // At 2 s the second header is still hidden, and 500 ms later it shows; the activity
        // finishes about 1.5 s after that.
        assertEquals(View.INVISIBLE, alert.findViewById(R.id.tv_header_2).getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, alert.findViewById(R.id.tv_header_2).getVisibility());
        assertFalse(alert.isFinishing());
        idle(1_500);
        assertTrue(alert.isFinishing());
    }

    @Test
    public void videoTestAlertPlaysBothClipsThenCloses() {
        // The second header is due when the 3000 ms clip ends, and the close comes 2000 ms after
        // that.
        addDuration(R.raw.nixie_video, 3000);
        addDuration(R.raw.nixie_image, 2000);
        Activity settings = Robolectric.buildActivity(ActivityAlertCustomisation.class).setup().get();
        settings.findViewById(R.id.alert_nixie_video).performClick();
        assertEquals(R.id.alert_nixie_video, prefs.getAlertItem());
        settings.findViewById(R.id.btn_try_alert).performClick();
        // No message was typed here, so none is stored, and the alert shows the hint string
        // instead.
        assertNull(prefs.getAlertUserText());

        Activity alert = startTestAlert(settings);
        assertEquals(app.getString(R.string.activityAlertcustomizationAlertHint),
                ((TextView) alert.findViewById(R.id.tv_header)).getText().toString());
        // At 2.7 s the header is still hidden; at 3.0 s, when the first clip ends, it shows.
        idle(2_700);
        assertEquals(View.INVISIBLE, alert.findViewById(R.id.tv_header_2).getVisibility());
        idle(300);
        assertEquals(View.VISIBLE, alert.findViewById(R.id.tv_header_2).getVisibility());
        // At 4.7 s the alert is still running; at 5.0 s, which is 3000 plus 2000, it finishes.
        idle(1_700);
        assertFalse(alert.isFinishing());
        idle(300);
        assertTrue(alert.isFinishing());
    }

    @Test
    public void ownPhotoTappedAgainOpensCrop() {
        Activity settings = Robolectric.buildActivity(ActivityAlertCustomisation.class).setup().get();

        // The first tap selects the item and only shows the hint toast, so no activity is started.
        settings.findViewById(R.id.alert_own_photo).performClick();
        assertEquals(R.id.alert_own_photo, prefs.getAlertItem());
        assertEquals(app.getString(R.string.activityCameraTakeShotButtonDesc), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // A second tap on the item that is already selected opens the crop screen.
        settings.findViewById(R.id.alert_own_photo).performClick();
        assertEquals(ActivityCrop.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Takes the intent recorded by try, checks its target and builds the test alert from it.
     */
    private static Activity startTestAlert(Activity settings) {
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityTestAlert.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityTestAlert.class, intent).setup().get();
    }

    /**
     * Registers a clip duration under the android.resource URI built from the package name and the
     * raw resource id.
     */
    private void addDuration(int raw, int millis) {
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + app.getPackageName() + "/" + raw);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
