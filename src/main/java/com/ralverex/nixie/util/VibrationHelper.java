/*
 * Vibrates the device once for half a second. On Android 8 and later it uses the one-shot effect
 * API at default amplitude, and on older versions the plain millisecond call.
 */
package com.ralverex.nixie.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibrationHelper {

    /**
     * One 500 ms vibration; nothing happens on a device without a vibrator service.
     */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            else
                vibrator.vibrate(500);
        }
    }
}
