package com.ralverex.nixie;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralverex.nixie.services.EyeControlService;
import com.ralverex.nixie.services.GooglePurchaseUpdateService;
import com.ralverex.nixie.services.ServiceChecker;
import com.ralverex.nixie.services.UnsentRequestSenderService;

/**
 * The manifest's application. It holds the instance that code without a Context reads, and starts
 * or schedules the app's services.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static String getAppPackageName() {
        return instance.getPackageName();
    }

    /**
     * Starts ServiceChecker as a foreground service; BootReceiver and the home screen call it.
     */
    public static void startEyeControl(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(new Intent(context, ServiceChecker.class));
        else
            context.startService(new Intent(context, ServiceChecker.class));
    }

    /**
     * With the screen off, the tracking check runs again 1500 ms later through EyeControlService.
     */
    public static void onScreenOff() {
        ServiceChecker.scheduleAlarm(instance, EyeControlService.class, 1500L);
    }

    /**
     * With the user's flag off, ServiceChecker's receiver stops it.
     */
    public static void onEyeControlDisabled() {
        instance.sendBroadcast(new Intent("service_auto_stop"));
    }

    /**
     * The failed request is already kept as the unsent request; UnsentRequestSenderService resends
     * it five minutes later.
     */
    public static void onActivationRequestFailed(Context context) {
        ServiceChecker.scheduleAlarm(context, UnsentRequestSenderService.class, 1000 * 60 * 5);
    }

    @Override
    public void onCreate() {
        // Set first: Constants reads the instance when it loads.
        instance = this;
        super.onCreate();
        startService(new Intent(this, GooglePurchaseUpdateService.class));
    }
}
