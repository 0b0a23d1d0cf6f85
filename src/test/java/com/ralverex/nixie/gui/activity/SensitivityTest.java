/*
 * Tests the sensitivity screen's calibration bar. The plus and minus buttons move the bar one step
 * at a time. Each move is written to the stored calibration value and swaps the picture to the
 * frame drawable for that step. The bar starts from the stored value and does not go below 0 or
 * above 6.
 */
package com.ralverex.nixie.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ralverex.nixie.R;
import com.ralverex.nixie.billing.BillingHelper;
import com.ralverex.nixie.common.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 6, sensitivity: the calibration bar, its +/- buttons, the stored value and the frame picture.
 */
@RunWith(RobolectricTestRunner.class)
public class SensitivityTest {
    private AppPreferences prefs;

    @Before
    public void setUp() {
        // Preferences are rebuilt before each test so they can seed and read the stored
        // calibration value.
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        BillingHelper.getInstance(RuntimeEnvironment.getApplication()).disconnect();
    }

    @Test
    public void plusAndMinusMoveBarStoreValueAndChangeFrame() {
        Activity screen = Robolectric.buildActivity(ActivitySensitivity.class).setup().get();
        SeekBar bar = screen.findViewById(R.id.seek_bar_calibration);
        // With nothing stored, the bar starts at 2.
        assertEquals(2, bar.getProgress());
        assertFrame(screen, R.drawable.frame2);

        screen.findViewById(R.id.calibrationPlus).performClick();
        assertEquals(3, bar.getProgress());
        // The value is stored on each click, not only when the screen closes.
        assertEquals(3, prefs.getCalibrationValue());
        assertFrame(screen, R.drawable.frame3);

        screen.findViewById(R.id.calibrationMinus).performClick();
        screen.findViewById(R.id.calibrationMinus).performClick();
        assertEquals(1, bar.getProgress());
        assertEquals(1, prefs.getCalibrationValue());
        assertFrame(screen, R.drawable.frame1);
    }

    @Test
    public void barStartsAtStoredValueAndStopsAtItsEnds() {
        // Seeds 6, the top of the range, so the screen must open there.
        prefs.setCalibrationValue(6);
        Activity screen = Robolectric.buildActivity(ActivitySensitivity.class).setup().get();
        SeekBar bar = screen.findViewById(R.id.seek_bar_calibration);
        assertEquals(6, bar.getProgress());
        assertFrame(screen, R.drawable.frame6);

        // Plus at 6 changes nothing: the bar and the stored value both stay at 6.
        screen.findViewById(R.id.calibrationPlus).performClick();
        assertEquals(6, bar.getProgress());
        assertEquals(6, prefs.getCalibrationValue());

        // Seven clicks from 6: six of them reach 0, and the seventh shows the bar stops there.
        for (int i = 0; i < 7; i++) {
            screen.findViewById(R.id.calibrationMinus).performClick();
        }
        assertEquals(0, bar.getProgress());
        assertEquals(0, prefs.getCalibrationValue());
        assertFrame(screen, R.drawable.frame0);
    }

    private static void assertFrame(Activity screen, int frame) {
        ImageView image = screen.findViewById(R.id.iv_cal_image);
        // Compares the resource id the shown drawable was created from, so the check identifies
        // the frame itself rather than comparing images.
        assertEquals(frame, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
