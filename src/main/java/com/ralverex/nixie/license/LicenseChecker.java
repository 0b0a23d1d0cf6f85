/*
 * Works out a numeric license status from the activation string held in AppPreferences by decoding
 * it into an ActivationRecord. getStatusFromContext builds the preferences from a Context first,
 * and isActivated counts only status 1 as activated.
 */
package com.ralverex.nixie.license;

import android.content.Context;

import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.license.activation.ActivationRecord;

public class LicenseChecker {
    public static int getStatusFromContext(Context context) {
        AppPreferences prefs = new AppPreferences(context);
        return getStatus(prefs);
    }

    // 3 for "sale", 1 once the activation date has passed, 0 for "trial", 2 otherwise
    public static int getStatus(AppPreferences prefs) {
        ActivationRecord record = new ActivationRecord(prefs.getActivationString());
        String k = record.getKey().toLowerCase();
        // Starts at 1, so an expired record with any key other than "sale" stays 1. A missing
        // string gives key "" and an expiry date at epoch zero, which counts as expired. The key
        // is lowercased first, so "SALE" also gives 3.
        int status = 1;
        if(k.equals("sale")) status = 3;
        else if(!record.isExpired()) {
            if(k.equals("trial")) status = 0;
            else status = 2;
        }
        
        return status;
    }

    public static boolean isActivated(AppPreferences prefs) {
        return getStatus(prefs) == 1;
    }
}
