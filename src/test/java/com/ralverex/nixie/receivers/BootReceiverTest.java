/*
 * Sends a boot-completed intent to BootReceiver.onReceive on the Robolectric application and
 * checks both outcomes. With the stored "eye_control_mode_user" flag true, ServiceChecker is
 * started and nothing is posted. With it false, no service starts and notification 104 is posted.
 * setUp clears started services first, so a service the application started on its own launch is
 * not read as the receiver's.
 */
package com.ralverex.nixie.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.services.ServiceChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Job 17, boot: BootReceiver restarts eye control after boot when it was on, else posts the
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        // The shadow of the application's real NotificationManager lets the test count posted
        // notifications and look them up by id.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void bootWithEyeControlOnStartsServiceChecker() {
        // The flag must be stored before onReceive, because the receiver decides from its stored
        // value when it is called.
        new AppPreferences(app).setFlag("eye_control_mode_user", true);

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceChecker.class.getName(), started.getComponent().getClassName());
        // Zero shows that the receiver posts nothing on the restart path.
        assertEquals(0, notifications.size());
    }

    @Test
    public void bootWithEyeControlOffPostsNotification() {
        new AppPreferences(app).setFlag("eye_control_mode_user", false);

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // After setUp's clear, null means onReceive started no service at all.
        assertNull(shadowOf(app).getNextStartedService());
        assertNotNull(notifications.getNotification(104));
    }
}
