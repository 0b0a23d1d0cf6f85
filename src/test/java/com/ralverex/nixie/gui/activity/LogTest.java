/*
 * Logs three events through LogStore, one of them containing a line break, then opens the log
 * screen. The test expects its text view to show exactly three lines, newest first, with the break
 * flattened to a space.
 */
package com.ralverex.nixie.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.ralverex.nixie.R;
import com.ralverex.nixie.billing.BillingHelper;
import com.ralverex.nixie.util.LogStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 12: the log screen (ActivityLog) shows LogStore's entries newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class LogTest {
    /**
     * Shared application context, used both to write the log and to build the screen.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BillingHelper.getInstance(context).disconnect();
    }

    @Test
    public void showsEntriesNewestFirstOneLineEach() {
        LogStore.logEvent(context, "first");
        // The embedded newline must not split this entry, which is why the result has three lines
        // rather than four.
        LogStore.logEvent(context, "second\nline");
        LogStore.logEvent(context, "third");
        ActivityLog log = Robolectric.buildActivity(ActivityLog.class).setup().get();
        // Splits on newlines, so each entry has to occupy exactly one line for the count of 3 to
        // hold.
        String[] lines = ((TextView) log.findViewById(R.id.tv_log)).getText().toString().split("\n");
        assertEquals(3, lines.length);
        // Checks only the end of each line, because each entry carries a prefix before its text.
        assertTrue(lines[0], lines[0].endsWith(" third"));
        assertTrue(lines[1], lines[1].endsWith(" second line"));
        assertTrue(lines[2], lines[2].endsWith(" first"));
    }
}
