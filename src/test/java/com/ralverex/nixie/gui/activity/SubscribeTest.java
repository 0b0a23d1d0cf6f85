/*
 * Tests the subscribe screen. Plans loaded from billing are shown as rows, yearly first, the
 * yearly row with its saving over twelve monthly payments. Starting a purchase reaches the billing
 * flow but stores no activation. An activation dialog rejects an eight-digit code locally. A
 * nine-digit "123456789" opens the log screen instead, and another nine-character code goes to the
 * server, whose 403 leaves the dialog open. Each test builds the screen fresh and destroys it
 * afterwards.
 */
package com.ralverex.nixie.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverex.nixie.R;
import com.ralverex.nixie.TestHost;
import com.ralverex.nixie.billing.BillingHelper;
import com.ralverex.nixie.common.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 11: the subscribe screen (ActivitySubscribe): plans from billing, buying, and activation codes.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {
    /**
     * The controller is kept so tearDown can run the activity through destruction.
     */
    private ActivityController<ActivitySubscribe> controller;
    private ActivitySubscribe activity;

    @Before
    public void setUp() {
        BillingHelper.getInstance(RuntimeEnvironment.getApplication()).disconnect();
        controller = Robolectric.buildActivity(ActivitySubscribe.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Destroys the screen after each test, so it does not outlive the test.
        controller.destroy();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsYearFirstWithSavingAndPurchaseEndsUnpaid() {
        LinearLayout plans = activity.findViewById(R.id.layout);
        // Plans arrive asynchronously from billing, so the test waits until the first row is
        // added.
        TestHost.await(() -> plans.getChildCount() > 0);
        assertEquals(2, plans.getChildCount());
        View year = plans.getChildAt(0);
        View month = plans.getChildAt(1);
        assertEquals("Nixie Premium Yearly ", text(year, R.id.tv_name));
        assertEquals("$39.99", text(year, R.id.tv_price));
        // Twelve months at $4.99 less $39.99.
        assertEquals(activity.getString(R.string.activityGoogleSubscribeSubPlan2Discount) + " $19.89",
                text(year, R.id.tv_economy));
        assertEquals("$4.99", text(month, R.id.tv_price));
        assertEquals("", text(month, R.id.tv_economy));

        year.findViewById(R.id.btn_subscribe).performClick();
        // Runs the posted work of the purchase click before the log is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // A logged response code of 0 shows the purchase flow was launched.
        assertTrue(ShadowLog.getLogsForTag("AdLock BillingHelper").stream()
                .anyMatch(log -> log.msg.equals("Flow response code: 0")));
        // The flow ends unpaid: no activation is stored and no dialog appears.
        assertNull(new AppPreferences(activity).getActivationString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void activationDialogChecksTheCode() {
        activity.findViewById(R.id.btn_activate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.et_activation_code);
        // Eight digits are refused locally with a toast, and the same dialog stays on screen.
        code.setText("12345678");
        dialog.findViewById(R.id.btn_activate).performClick();
        assertEquals(activity.getString(R.string.modalActivationInvalid), ShadowToast.getTextOfLatestToast());
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // The nine-digit "123456789" opens the log screen and dismisses the dialog.
        code.setText("123456789");
        dialog.findViewById(R.id.btn_activate).performClick();
        assertEquals(ActivityLog.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.btn_activate).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_activation_code)).setText("A1B2C3D4E");
        dialog.findViewById(R.id.btn_activate).performClick();
        String refused = activity.getString(R.string.error403);
        TestHost.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the dialog stays open and no activation string is stored.
        assertTrue(dialog.isShowing());
        assertNull(new AppPreferences(activity).getActivationString());
    }
}
