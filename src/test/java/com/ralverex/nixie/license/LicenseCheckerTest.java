/*
 * Checks that LicenseChecker.getStatus gives 1 in three cases: nothing stored, "free", and a
 * string whose outer checksum passes but whose inner one fails. It also checks that
 * ActivationDecoder.decode throws IOException for the last two strings. Each case writes into the
 * same Robolectric application's preferences.
 */
package com.ralverex.nixie.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.util.Base64;

import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.license.activation.codec.ActivationDecoder;
import com.ralverex.nixie.license.activation.codec.KeyTables;
import com.ralverex.nixie.util.DeviceInfo;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 18: licence status from the stored activation string; nothing readable counts as free.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    /**
     * Passes the two-character checksum in front but not the checksum inside the data.
     */
    private static String badInnerChecksum() {
        // NO_WRAP keeps the Base64 text on one line. ActivationDecoder.checksum(body, 0) is then
        // put in front of the whole body, so only the inner check can reject it.
        String body = "AAAAAAAAAA"
                + Base64.encodeToString("sale-record-data\0\0\0\0".getBytes(), Base64.NO_WRAP);
        return ActivationDecoder.checksum(body, 0) + body;
    }

    @Test
    public void nothingStoredFreeOrFailedChecksumIsFree() {
        // Runs before any write, so the preferences hold no activation string yet; each later set
        // replaces the previous string.
        assertEquals(1, LicenseChecker.getStatus(prefs));
        prefs.setActivationString("free");
        assertEquals(1, LicenseChecker.getStatus(prefs));
        prefs.setActivationString(badInnerChecksum());
        assertEquals(1, LicenseChecker.getStatus(prefs));
    }

    @Test
    public void decodeRejectsOuterAndInnerChecksumFailures() {
        // The tables come from whatever serial number and model DeviceInfo reports under
        // Robolectric, as the decoder would see on a device.
        KeyTables tables = new KeyTables(DeviceInfo.getSerialNumber(), DeviceInfo.getModel());
        for (String key : new String[] {"free", badInnerChecksum()}) {
            // The one-element Long array is passed because decode takes it; the test never reads
            // it.
            assertThrows(IOException.class, () -> ActivationDecoder.decode(key, tables, new Long[1]));
        }
    }
}
