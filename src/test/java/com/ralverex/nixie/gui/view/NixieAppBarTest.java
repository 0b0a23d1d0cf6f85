/*
 * Tests the shared app bar on several screens: the title, the back button, the share button, and
 * the six overflow menu items. Each item is tapped through the real popup menu: its button is
 * clicked, the looper is idled, the ListView inside the latest popup is found and the matching row
 * is clicked. The first started activity is then compared with the expected screen. On a PIN check
 * screen no item may start anything.
 */
package com.ralverex.nixie.gui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralverex.nixie.R;
import com.ralverex.nixie.billing.BillingHelper;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.gui.activity.ActivityAbout;
import com.ralverex.nixie.gui.activity.ActivityAlertCustomisation;
import com.ralverex.nixie.gui.activity.ActivityFeedback;
import com.ralverex.nixie.gui.activity.ActivityHome;
import com.ralverex.nixie.gui.activity.ActivityPincode;
import com.ralverex.nixie.gui.activity.ActivitySensitivity;
import com.ralverex.nixie.gui.activity.ActivitySubscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 13: the app bar (NixieAppBar): title, back, share and the six menu items.
 */
@RunWith(RobolectricTestRunner.class)
public class NixieAppBarTest {
    /**
     * Menu item ids, index-aligned with SCREENS: ITEMS[i] must open SCREENS[i].
     */
    private static final int[] ITEMS = {
        R.id.menu_item_sensitivity, R.id.menu_item_alert_settings, R.id.menu_item_pin,
        R.id.menu_item_premium, R.id.menu_item_support, R.id.menu_item_about};
    private static final Class<?>[] SCREENS = {
        ActivitySensitivity.class, ActivityAlertCustomisation.class, ActivityPincode.class,
        ActivitySubscribe.class, ActivityFeedback.class, ActivityAbout.class};
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BillingHelper.getInstance(context).disconnect();
    }

    /**
     * Depth-first search that returns the first ListView found under the popup's content, or null
     * if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Opens the overflow menu through its button and taps the item, as a user does.
     */
    private void tapMenuItem(Activity activity, int itemId) {
        activity.findViewById(R.id.ib_menu).performClick();
        // Idling lets the popup be shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Searches the popup's content for its list, whose adapter items are the menu items.
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // Passes a null view; the list's click handling needs only the position and id.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                // Dismisses the popup so the next tap opens a fresh one.
                popup.dismiss();
                return;
            }
        }
        // Fails the test when the menu has no item with that id.
        throw new AssertionError("no menu item " + itemId);
    }

    @Test
    public void titleAndBackOnAScreen() {
        ActivitySensitivity screen = Robolectric.buildActivity(ActivitySensitivity.class).setup().get();
        assertEquals(context.getString(R.string.titleSensitivity),
                ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // On this screen the share button is hidden and back is shown.
        assertEquals(View.GONE, screen.findViewById(R.id.ib_share).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ib_back).getVisibility());
        // Back starts the home screen as a new activity.
        screen.findViewById(R.id.ib_back).performClick();
        assertEquals(ActivityHome.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareStartsChooserWithStoreLink() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        home.findViewById(R.id.ib_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is read from the chooser's EXTRA_INTENT, using the typed form of
        // getParcelableExtra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the app's store page link.
        assertEquals("https://play.google.com/store/apps/details?id=com.ralverex.nixie",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        for (int i = 0; i < ITEMS.length; i++) {
            tapMenuItem(home, ITEMS[i]);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(SCREENS[i].getName(), started.getComponent().getClassName());
            // The PIN item opens the PIN screen with the "edit" action, so an existing PIN can be
            // changed rather than checked.
            if (ITEMS[i] == R.id.menu_item_pin) {
                assertEquals("edit", started.getAction());
            }
        }
    }

    @Test
    public void menuItemsDisabledOnPinCheck() {
        // A stored PIN makes the PIN screen open in check mode.
        new AppPreferences(context).setPinCode("2580");
        ActivityPincode pincode = Robolectric.buildActivity(ActivityPincode.class).setup().get();
        for (int item : ITEMS) {
            tapMenuItem(pincode, item);
            // Each tap must start nothing, because the menu is disabled while the PIN is being
            // checked.
            assertNull(shadowOf(pincode).getNextStartedActivity());
        }
    }
}
