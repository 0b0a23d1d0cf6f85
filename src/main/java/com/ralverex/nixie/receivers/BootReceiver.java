/*
 * After the device boots, starts eye control again if the user's eye control flag is saved, and
 * otherwise only shows the app notification.
 */
package com.ralverex.nixie.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralverex.nixie.MyApplication;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.util.NotificationHelper;

public class BootReceiver extends BroadcastReceiver {
    private void restartOnBoot(final Context context) {
        boolean isEyeControl = new AppPreferences(context)
                .isFlagSet("eye_control_mode_user");
        if (isEyeControl) {
            MyApplication.startEyeControl(context);
        } else {
            NotificationHelper.showNotification(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so only a completed boot triggers the restart.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            restartOnBoot(context);
        }
    }
}
