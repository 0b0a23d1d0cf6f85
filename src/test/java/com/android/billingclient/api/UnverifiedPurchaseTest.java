/*
 * Checks under Robolectric that a subscription purchase whose signature doesn't verify leads to
 * nothing. The purchase is not acknowledged, no request reaches the server, no activation or
 * unsent request is stored, and no dialog appears. setUp seeds the billing client's ownedPurchases
 * with one purchase. The test opens ActivitySubscribe, waits for its plans and checks each
 * outcome. tearDown destroys the activity and empties the list. Being in this package gives the
 * test access to that package-private list.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.ralverex.nixie.R;
import com.ralverex.nixie.TestHost;
import com.ralverex.nixie.billing.BillingHelper;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.gui.activity.ActivitySubscribe;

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

/**
 * Job 11: a store purchase whose signature fails BillingHelper's check is not granted. The one
 * place where the billing stand-in holds a purchase (its package-private ownedPurchases).
 */
@RunWith(RobolectricTestRunner.class)
public class UnverifiedPurchaseTest {
    private ActivityController<ActivitySubscribe> controller;

    @Before
    public void setUp() throws Exception {
        // BillingHelper comes from getInstance, so it is shared across tests; it is disconnected
        // before the purchase list is seeded.
        BillingHelper.getInstance(RuntimeEnvironment.getApplication()).disconnect();
        synchronized (BillingClient.ownedPurchases) {
            BillingClient.ownedPurchases.clear();
            // One unacknowledged yearly subscription in purchase state 0, whose signature string
            // the test expects BillingHelper's check to reject.
            BillingClient.ownedPurchases.add(new Purchase("{\"packageName\":\"com.ralverex.nixie\","
                    + "\"productId\":\"nixie.subscription.year\",\"purchaseToken\":\"token-1\","
                    + "\"purchaseState\":0,\"acknowledged\":false}", "c2lnbmF0dXJl"));
        }
    }

    @After
    public void tearDown() {
        // controller is assigned only inside the test, so tearDown needs the test to have reached
        // that assignment.
        controller.destroy();
        synchronized (BillingClient.ownedPurchases) {
            BillingClient.ownedPurchases.clear();
        }
    }

    @Test
    public void purchaseWithBadSignatureIsNotGranted() {
        controller = Robolectric.buildActivity(ActivitySubscribe.class).setup();
        ActivitySubscribe activity = controller.get();
        LinearLayout plans = activity.findViewById(R.id.layout);
        // Purchases are queried before the plans arrive.
        TestHost.await(() -> plans.getChildCount() > 0);

        // Still unacknowledged, so the purchase was never treated as granted.
        assertFalse(BillingClient.ownedPurchases.get(0).isAcknowledged());
        // RequestSender must have logged no line starting with "Request object", the marker this
        // test takes for a sent request.
        assertTrue(ShadowLog.getLogsForTag("RequestSender").stream()
                .noneMatch(log -> log.msg.startsWith("Request object")));
        AppPreferences prefs = new AppPreferences(activity);
        // Neither an activation string nor an unsent request was stored, and no dialog was shown.
        assertNull(prefs.getActivationString());
        assertNull(prefs.getUnsentRequest());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
