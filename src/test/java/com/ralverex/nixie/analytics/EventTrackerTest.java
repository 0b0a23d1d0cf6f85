/*
 * Tests EventTracker's queue against the server's device-statistic/add path, reading the kept
 * events back from AppPreferences. The first event starts an upload, and events logged during it
 * stay queued. Within three seconds of the last upload, events are only stored, and consecutive
 * face_detected entries merge into one with a count and a combined comment. setUp clears the
 * static syncing flag so no test inherits an unfinished upload. The Firebase test passes as long
 * as EventLogger doesn't throw.
 */
package com.ralverex.nixie.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralverex.nixie.TestHost;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.events.EventLogger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 14: analytics events kept, merged and uploaded (EventTracker), and sent to Firebase
 * (EventLogger).
 */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    private static final String PATH = "device-statistic/add";
    private AppPreferences prefs;

    @Before
    public void setUp() {
        EventTracker.syncing = false;
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
    }

    /** Whether a body received after the first {@code before} ones holds the event. */
    private static boolean uploaded(int before, String event) {
        // The server keeps every body for the path across tests, so only those past the first
        // before are searched.
        List<String> bodies = TestHost.server().received(PATH);
        return String.join("", bodies.subList(before, bodies.size()))
                .contains("\"eventName\":\"" + event + "\"");
    }

    @Test
    public void uploadsThenKeepsAndMergesEventsForThreeSeconds() throws Exception {
        // Bodies already received, so uploads from earlier tests can't satisfy the check.
        int before = TestHost.server().received(PATH).size();
        long start = System.currentTimeMillis();
        EventTracker.logEvent("start_app");
        assertTrue(EventTracker.syncing);
        // logged while the upload is in flight: it stays queued after that upload succeeds
        EventTracker.logEvent("open_home");
        TestHost.await(() -> uploaded(before, "start_app") && !EventTracker.syncing);
        // Time of the successful upload; the following events fall within three seconds of it.
        long last = prefs.getLastRequestTime();
        assertTrue(last >= start);

        // Within 3 s of that upload: kept, consecutive face_detected merged, nothing sent.
        EventTracker.logEventWithComment("face_detected", "2.0");
        EventTracker.logEventWithComment("face_detected", "4.0");
        EventTracker.logEventWithComment("face_detected", "6.0");
        EventTracker.logEvent("stop_app");
        assertFalse(EventTracker.syncing);
        JSONArray kept = new JSONObject(prefs.getEventsJsonObject()).getJSONArray("events");
        assertEquals(3, kept.length());
        assertEquals("open_home", kept.getJSONObject(0).getString("eventName"));
        assertEquals("face_detected", kept.getJSONObject(1).getString("eventName"));
        assertEquals(3, kept.getJSONObject(1).getInt("eventCount"));
        // 4.5 equals averaging each new comment with the running value, (2.0+4.0)/2 = 3.0 and then
        // (3.0+6.0)/2 = 4.5, not the plain mean 4.0.
        assertEquals("4.5", kept.getJSONObject(1).getString("eventComment"));
        assertEquals("stop_app", kept.getJSONObject(2).getString("eventName"));
        // Unchanged, so no upload happened after the first.
        assertEquals(last, prefs.getLastRequestTime());
    }

    @Test
    public void faceSeenDuringUploadStaysQueuedWithItsOwnCount() throws Exception {
        EventTracker.logEventWithComment("face_detected", "2.0");
        EventTracker.logEventWithComment("face_detected", "4.0");
        // The first face_detected starts an upload; the second, logged while it runs, is expected
        // to stay queued with count 1 instead of merging into the sent one.
        TestHost.await(() -> !EventTracker.syncing);
        JSONArray kept = new JSONObject(prefs.getEventsJsonObject()).getJSONArray("events");
        assertEquals(1, kept.length());
        assertEquals(1, kept.getJSONObject(0).getInt("eventCount"));
    }

    @Test
    public void logsMappedEventToFirebaseWithoutError() {
        EventLogger.logEvent(4, RuntimeEnvironment.getApplication());
    }
}
