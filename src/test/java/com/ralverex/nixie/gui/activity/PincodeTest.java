/*
 * Tests the PIN screen in its three modes by clicking its digit buttons. With no stored PIN it
 * creates one: a four-digit PIN is entered, then confirmed, then saved. With a stored PIN it
 * checks the entry and submits on the fourth digit. Started with the "edit" action, it changes or
 * removes the stored PIN. Results are read from the stored preference, the activity's result code,
 * toasts and the next started activity.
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
import android.view.View;
import android.widget.EditText;

import com.ralverex.nixie.R;
import com.ralverex.nixie.billing.BillingHelper;
import com.ralverex.nixie.common.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 2: PIN lock (ActivityPincode): create, check at start, edit and remove.
 */
@RunWith(RobolectricTestRunner.class)
public class PincodeTest {
    /**
     * Button ids ordered by digit, so DIGITS[d] is the button for digit d.
     */
    private static final int[] DIGITS = {
        R.id.activityPincodePinButton0, R.id.activityPincodePinButton1, R.id.activityPincodePinButton2,
        R.id.activityPincodePinButton3, R.id.activityPincodePinButton4, R.id.activityPincodePinButton5,
        R.id.activityPincodePinButton6, R.id.activityPincodePinButton7, R.id.activityPincodePinButton8,
        R.id.activityPincodePinButton9};
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(context);

    @Before
    public void setUp() {
        BillingHelper.getInstance(context).disconnect();
    }

    private static ActivityPincode start(Intent intent) {
        return Robolectric.buildActivity(ActivityPincode.class, intent).setup().get();
    }

    private ActivityPincode start() {
        return start(new Intent(context, ActivityPincode.class));
    }

    /**
     * c - '0' turns '0'–'9' into indexes 0–9; any other character would fall outside the array.
     */
    private static void type(Activity activity, String pin) {
        for (char c : pin.toCharArray()) {
            activity.findViewById(DIGITS[c - '0']).performClick();
        }
    }

    private static void next(Activity activity) {
        View action = activity.findViewById(R.id.btn_pin_action);
        // Asserts that the action button is enabled before clicking it, so a test also fails if
        // the screen would not accept the entry.
        assertTrue(action.isEnabled());
        action.performClick();
    }

    private static String entered(Activity activity) {
        return ((EditText) activity.findViewById(R.id.activityPincodePinInput)).getText().toString();
    }

    private String toast(int res) {
        return context.getString(res);
    }

    @Test
    public void createPinTwiceSavesItWithOk() {
        ActivityPincode pincode = start();
        type(pincode, "123");
        // After three digits the action button stays disabled; it needs a full PIN.
        assertFalse(pincode.findViewById(R.id.btn_pin_action).isEnabled());
        type(pincode, "45");
        next(pincode);
        // The field is cleared after the first entry, ready for the confirmation.
        assertEquals("", entered(pincode));
        type(pincode, "12345");
        next(pincode);
        // the field takes four digits, as the check mode submits at the fourth
        assertEquals("1234", prefs.getPinCode());
        assertTrue(pincode.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pincode).getResultCode());
    }

    @Test
    public void mismatchedConfirmationClearsAndSaysSo() {
        ActivityPincode pincode = start();
        type(pincode, "1234");
        next(pincode);
        type(pincode, "4321");
        next(pincode);
        // A mismatched confirmation raises its toast, clears the field, stores nothing and keeps
        // the screen open.
        assertEquals(toast(R.string.activityPincodeNotMatchPin), ShadowToast.getTextOfLatestToast());
        assertEquals("", entered(pincode));
        assertNull(prefs.getPinCode());
        assertFalse(pincode.isFinishing());
        // After the mismatch, entering the original PIN again completes the flow, so the first
        // entry is kept.
        type(pincode, "1234");
        next(pincode);
        assertEquals("1234", prefs.getPinCode());
        assertEquals(Activity.RESULT_OK, shadowOf(pincode).getResultCode());
    }

    @Test
    public void checkModeRejectsWrongPinAndAcceptsStoredOne() {
        prefs.setPinCode("2580");
        ActivityPincode pincode = start();
        // In check mode there is no action click; the fourth digit submits, and a wrong PIN is
        // refused with a toast and an empty field.
        type(pincode, "2581");
        assertEquals(toast(R.string.activityPincodeIncorrectPin), ShadowToast.getTextOfLatestToast());
        assertEquals("", entered(pincode));
        assertFalse(pincode.isFinishing());
        type(pincode, "2580");
        assertTrue(pincode.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pincode).getResultCode());
    }

    @Test
    public void editModeChangesOrRemovesPin() {
        prefs.setPinCode("2580");
        ActivityPincode edit = start(new Intent(context, ActivityPincode.class).setAction("edit"));
        // Edit mode shows the remove button, which the other modes are not shown to do.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_pin_remove).getVisibility());
        type(edit, "7777");
        next(edit);
        type(edit, "7777");
        next(edit);
        assertEquals("7777", prefs.getPinCode());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        ActivityPincode remove = start(new Intent(context, ActivityPincode.class).setAction("edit"));
        // Removing clears the PIN, raises the "deleted" toast and opens the home screen.
        remove.findViewById(R.id.btn_pin_remove).performClick();
        assertNull(prefs.getPinCode());
        assertEquals(toast(R.string.activityPincodeDeleted), ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityHome.class.getName(),
                shadowOf(remove).getNextStartedActivity().getComponent().getClassName());
    }
}
