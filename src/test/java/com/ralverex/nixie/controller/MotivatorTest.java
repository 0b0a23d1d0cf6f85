/*
 * Builds ActivityHome while the billing helper is disconnected and checks its motivator in the
 * free state. The header and text come from the free strings, the price is a monthly figure taken
 * from the yearly plan, and the subscribe button starts ActivitySubscribe. The controller is kept
 * in a field so that tearDown can destroy the activity after each test.
 */
package com.ralverex.nixie.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.ralverex.nixie.R;
import com.ralverex.nixie.TestHost;
import com.ralverex.nixie.billing.BillingHelper;
import com.ralverex.nixie.gui.activity.ActivityHome;
import com.ralverex.nixie.gui.activity.ActivitySubscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 5: the home motivator in the free state (MotivatorView, MotivatorPresenter).
 */
@RunWith(RobolectricTestRunner.class)
public class MotivatorTest {
    private ActivityController<ActivityHome> controller;

    @Before
    public void setUp() {
        // Disconnected before the activity is built, so the home screen shows the free state
        // asserted below.
        BillingHelper.getInstance(RuntimeEnvironment.getApplication()).disconnect();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void freeStateShowsYearlyPriceAndOpensSubscribe() {
        controller = Robolectric.buildActivity(ActivityHome.class).setup();
        ActivityHome home = controller.get();
        View motivator = home.findViewById(R.id.motivation_layout);
        TextView price = motivator.findViewById(R.id.tv_price);

        // await is given the price view's isShown, so the text checks run only once the price is
        // on screen.
        TestHost.await(price::isShown);
        assertEquals(home.getString(R.string.motivatorHeaderFree),
                ((TextView) motivator.findViewById(R.id.tv_motivator_header)).getText().toString());
        assertEquals(home.getString(R.string.motivatorTextFree),
                ((TextView) motivator.findViewById(R.id.tv_motivator_text)).getText().toString());
        // The catalogue's yearly plan, $39.99 (39990000 micros), over 12 months in its own layout.
        assertEquals("$3.33", price.getText().toString());

        // The click's start request is only recorded by the home shadow and is not run, so only
        // the target class is checked.
        motivator.findViewById(R.id.btn_subscribe).performClick();
        assertEquals(ActivitySubscribe.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
