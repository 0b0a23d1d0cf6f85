/*
 * Stores one purchases request as the unsent request, starts UnsentRequestSenderService, and waits
 * until an alarm is scheduled. It then checks four things: a "Response error: 403" log under tag
 * "unsent_request", an alarm five minutes after the run aimed at the same service, the request
 * still stored unchanged, and no activation string.
 */
package com.ralverex.nixie.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.ralverex.nixie.TestHost;
import com.ralverex.nixie.common.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * Job 15: a kept purchases request resent (UnsentRequestSenderService), retried by alarm when refused.
 */
@RunWith(RobolectricTestRunner.class)
public class UnsentRequestTest {

    @Test
    public void refusedRequestIsKeptAndRetriedInFiveMinutes() {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = new AppPreferences(app);
        // Compared verbatim at the end, so the service must leave the stored string exactly as
        // written after a refused send.
        String request = "{\"model\":\"Pixel\",\"serial_number\":\"abc123\",\"purchases\":[{"
                + "\"productId\":\"nixie.subscription.year\",\"packageName\":\"com.ralverex.nixie\","
                + "\"purchaseToken\":\"token-1\"}]}";
        prefs.setUnsentRequest(request);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        // start and end bracket the scheduling; with start 1000 ms and end 1400 ms the trigger
        // must lie between 301000 and 301400 ms.
        long start = System.currentTimeMillis();
        Robolectric.buildService(UnsentRequestSenderService.class,
                new Intent(app, UnsentRequestSenderService.class)).create().startCommand(0, 1);
        // peek leaves the alarm queued, so getNextScheduledAlarm below can still take it.
        TestHost.await(() -> alarms.peekNextScheduledAlarm() != null);
        long end = System.currentTimeMillis();

        assertTrue(ShadowLog.getLogsForTag("unsent_request").stream()
                .anyMatch(log -> log.msg.startsWith("Response error: 403")));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= start + 5 * 60 * 1000);
        assertTrue(alarm.getTriggerAtMs() <= end + 5 * 60 * 1000);
        // alarm.operation is the alarm's PendingIntent; its saved intent shows which component the
        // retry will start.
        assertEquals(UnsentRequestSenderService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(request, prefs.getUnsentRequest());
        assertNull(prefs.getActivationString());
    }
}
