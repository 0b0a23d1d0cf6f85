/*
 * Keeps one activation key in AppPreferences, stored as its pin code: saveKey writes it,
 * matchesKey compares it with a given key, hasKey reports whether a value is stored, and clearKey
 * sets it to null.
 */
package com.ralverex.nixie.license;

import android.content.Context;

import com.ralverex.nixie.common.AppPreferences;

public class ActivationStore {
    private AppPreferences prefs;

    public ActivationStore(Context context) {
        prefs = new AppPreferences(context);
    }
    
    public void saveKey(String key) {
        prefs.setPinCode(key);
    }

    public boolean matchesKey(String key) {
        return prefs.getPinCode().equals(key);
    }
    
    public boolean hasKey() {
        return prefs.getPinCode() != null;
    }

    public void clearKey() {
        prefs.setPinCode(null);
    }
    
}
