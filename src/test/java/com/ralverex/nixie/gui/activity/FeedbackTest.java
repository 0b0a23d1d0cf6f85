/*
 * Drives the feedback screen under Robolectric through its name, email and message fields and its
 * send button. Each incomplete entry only raises the "incorrect" toast and leaves the screen open.
 * A complete entry is posted once to the test host's "support" endpoint as JSON, after which the
 * screen closes with the "sent" toast. The support bodies are counted before sending, so anything
 * already recorded there does not disturb the checks.
 */
package com.ralverex.nixie.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.ralverex.nixie.R;
import com.ralverex.nixie.TestHost;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 9: feedback (ActivityFeedback) checked, sent to the server's support endpoint, then closed.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Sets all three fields before each click, so every call replaces whatever the previous call
     * left on the same activity.
     */
    private static void send(ActivityFeedback activity, String name, String email, String message) {
        ((EditText) activity.findViewById(R.id.et_feedback_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_feedback_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_feedback_message)).setText(message);
        activity.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void sendsOnlyCompleteFeedback() throws Exception {
        ActivityFeedback activity = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        // The host keeps every support body it has received, so this count marks where this test's
        // own body will start.
        int before = TestHost.server().received("support").size();
        String incorrect = activity.getString(R.string.activityFeedbackToastIncorrect);

        // Each row breaks a single rule: an empty name, an email with no @ sign, and an empty
        // message.
        String[][] incomplete = {
                {"", "ann@example.com", "Too early"},
                {"Ann", "ann.example.com", "Too early"},
                {"Ann", "ann@example.com", ""}};
        for (String[] input : incomplete) {
            // Clearing the toasts makes sure the assertion below sees a toast raised by this row
            // and not one left from the row before.
            ShadowToast.reset();
            send(activity, input[0], input[1], input[2]);
            assertEquals(incorrect, ShadowToast.getTextOfLatestToast());
        }
        assertFalse(activity.isFinishing());

        send(activity, "Ann", "ann@example.com", "The alert comes too early");
        // Sending happens off the main thread, so the test polls until a new body arrives instead
        // of checking at once.
        TestHost.await(() -> TestHost.server().received("support").size() > before);
        List<String> bodies = TestHost.server().received("support");
        // Exactly one new body is expected, which also proves that none of the incomplete rows
        // posted anything.
        assertEquals(before + 1, bodies.size());
        JSONObject body = new JSONObject(bodies.get(before));
        assertEquals("Ann", body.getString("name"));
        assertEquals("ann@example.com", body.getString("email"));
        assertEquals("The alert comes too early", body.getString("message"));
        // Besides the three typed fields, the body carries the device's Android version under its
        // own key.
        assertEquals("35", body.getString("android_ver"));

        // The screen finishes only after the send completes, so the test waits for that before
        // reading the final toast.
        TestHost.await(activity::isFinishing);
        assertEquals(activity.getString(R.string.activityFeedbackToastSent),
                ShadowToast.getTextOfLatestToast());
    }
}
