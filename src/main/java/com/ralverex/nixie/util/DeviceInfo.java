package com.ralverex.nixie.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ralverex.nixie.MyApplication;

import java.util.HashMap;

/**
 * The device fields that identify this device to the licence server.
 */
public class DeviceInfo {

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The device's ANDROID_ID, or Build.FINGERPRINT where the device has none; the same on every
     * call.
     */
    public static String getSerialNumber() {
        String id = Settings.Secure.getString(MyApplication.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id != null ? id : Build.FINGERPRINT;
    }

    /**
     * A new map on each call, under the keys the server's requests use.
     */
    public static HashMap<String, String> getDeviceInfo(Context context) {
        HashMap<String, String> info = new HashMap<>();
        info.put("model", getModel());
        info.put("serial_number", getSerialNumber());
        return info;
    }
}
