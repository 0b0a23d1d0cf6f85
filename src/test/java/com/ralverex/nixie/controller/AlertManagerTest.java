/*
 * Checks how AlertManager turns the stored alert item into an alert mode: 1 for the picture, 0 for
 * the video, 2 for the own photo, and an unknown item keeps the previous mode. Each case stores an
 * item in the shared preferences, builds a fresh manager, releases it and reads getAlertMode. Clip
 * durations are first registered with the media retriever shadow. When only the video clip has
 * one, the manager switches the stored item to the picture and reports a dismissal to the
 * listener.
 */
package com.ralverex.nixie.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.ralverex.nixie.R;
import com.ralverex.nixie.common.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Job 4 and 7, the alert's mode: AlertManager maps the stored alert item to picture, video or own
 * photo, and falls back to the picture when the built-in clips can't be read.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertManagerTest {
    private Application app;
    private AppPreferences prefs;
    /**
     * Set only by onAlertDismissed; the fallback test reads it.
     */
    private boolean dismissed;
    private final AlertManager.AlertListener listener = new AlertManager.AlertListener() {
        @Override
        public void onAlertTriggered() {
        }

        @Override
        public void onAlertDismissed() {
            dismissed = true;
        }

        @Override
        public void onExitRequested() {
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
    }

    @Test
    public void modeFollowsStoredItem() {
        addDuration(R.raw.nixie_video);
        addDuration(R.raw.nixie_image);

        assertEquals(1, modeFor(R.id.alert_nixie_pic));
        assertEquals(0, modeFor(R.id.alert_nixie_video));
        assertEquals(2, modeFor(R.id.alert_own_photo));
        // an unknown item keeps the last mode
        assertEquals(2, modeFor(R.id.alert_frame));
        // The unknown item itself stays stored as given, while the mode is not changed by it.
        assertEquals(R.id.alert_frame, prefs.getAlertItem());
    }

    @Test
    public void unreadableClipsTurnVideoIntoPicture() {
        // Only the video clip gets a duration here, so the image clip cannot be read.
        addDuration(R.raw.nixie_video);

        assertEquals(1, modeFor(R.id.alert_nixie_video));
        assertEquals(R.id.alert_nixie_pic, prefs.getAlertItem());
        assertTrue(dismissed);
    }

    /**
     * The mode is read after release, so the test relies on it being chosen when the manager is
     * built and kept through release.
     */
    private int modeFor(int item) {
        prefs.setAlertItem(item);
        AlertManager manager = new AlertManager(app, listener);
        manager.release();
        return manager.getAlertMode();
    }

    /**
     * Registers a 3000 ms duration for a raw clip, keyed by the android.resource URI built from
     * the package name and the resource id.
     */
    private void addDuration(int raw) {
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + app.getPackageName() + "/" + raw);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
    }
}
