/*
 * Tests the launcher splash screen. It fetches the licence, stores the activation string and opens
 * the home screen. Without a network it shows a "no internet" message with retry and exit buttons,
 * and a retry fetches again. When a PIN is stored, the PIN screen is started for a result first,
 * and home opens only when that result is OK. The work after start runs asynchronously, so the
 * tests wait for the splash to finish.
 */
package com.ralverex.nixie.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.ralverex.nixie.R;
import com.ralverex.nixie.TestHost;
import com.ralverex.nixie.common.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Job 1: start and licence fetch (ActivitySplashScreen, the launcher).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Preferences on the same context, used to seed the activation string and PIN and to read what
     * the splash stores.
     */
    private final AppPreferences prefs = new AppPreferences(context);

    private ActivitySplashScreen launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Confirms that the package's launch intent points at the splash screen before building it
        // from that intent.
        assertEquals(ActivitySplashScreen.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivitySplashScreen.class, intent).setup().get();
    }

    private static boolean startedHome(Activity activity) {
        Intent next;
        // Drains the queue of started activities, so a single call consumes them all and reports
        // whether home was among them.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            // The null check skips started intents that have no component.
            if (next.getComponent() != null
                    && next.getComponent().getClassName().equals(ActivityHome.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void withoutActivationServer403StoresFreeAndOpensHome() {
        ActivitySplashScreen splash = launch();
        // The licence fetch completes asynchronously, so the test waits for the splash to finish
        // before reading what was stored.
        TestHost.await(splash::isFinishing);
        // When there is no activation, the fetch ends with "free" stored and home opened.
        assertEquals("free", prefs.getActivationString());
        assertTrue(startedHome(splash));
    }

    @Test
    public void withoutNetworkShowsNoInternetAndRetryFetchesAgain() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // With no active network, the splash stops at the "no internet" message and stores no
        // activation string.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivitySplashScreen splash = launch();
        TextView status = splash.findViewById(R.id.tv_progress_description);
        assertEquals(context.getString(R.string.no_internet), status.getText().toString());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_retry).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_exit).getVisibility());
        assertNull(prefs.getActivationString());

        // A connected Wi-Fi network is installed before retry, so the same fetch can now succeed.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        splash.findViewById(R.id.btn_retry).performClick();
        TestHost.await(splash::isFinishing);
        assertEquals("free", prefs.getActivationString());
        assertTrue(startedHome(splash));
    }

    @Test
    public void storedPinAsksPincodeFirstAndOpensHomeOnlyOnOk() {
        // The activation string is preset so that the PIN check is the step under test.
        prefs.setActivationString("free");
        prefs.setPinCode("1234");

        ActivitySplashScreen cancelled = launch();
        // The first thing started is the PIN screen for a result, and the splash stays open until
        // that result arrives.
        ShadowActivity.IntentForResult pin = shadowOf(cancelled).getNextStartedActivityForResult();
        assertEquals(ActivityPincode.class.getName(), pin.intent.getComponent().getClassName());
        assertFalse(cancelled.isFinishing());
        // A cancelled PIN closes the splash without opening home.
        shadowOf(cancelled).receiveResult(pin.intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertFalse(startedHome(cancelled));

        ActivitySplashScreen unlocked = launch();
        pin = shadowOf(unlocked).getNextStartedActivityForResult();
        assertFalse(startedHome(unlocked));
        // Only an OK result opens home and finishes the splash.
        shadowOf(unlocked).receiveResult(pin.intent, Activity.RESULT_OK, null);
        assertTrue(startedHome(unlocked));
        assertTrue(unlocked.isFinishing());
    }
}
