package com.ralverex.nixie.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests what eye control needs: the camera, by a runtime request, and drawing over
 * other apps, by its settings screen. The screen passes its results back here, and the callback
 * hears once all is granted.
 */
public class PermissionChecker {
    private static final int CAMERA_REQUEST = 100;
    private static final int OVERLAY_REQUEST = 101;

    private final Context context;
    private PermissionCallback callback;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    public void setPermissionCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    /**
     * The camera, which is all the crop screen needs.
     */
    public boolean hasPermissions() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Always true before Android 6, which grants it with the manifest.
     */
    public boolean canDrawOverlays() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public boolean hasCameraAndOverlay() {
        return hasPermissions() && canDrawOverlays();
    }

    /**
     * Asks for the first thing missing, the camera before the overlay; with nothing missing the
     * callback hears onGranted.
     */
    public void requestPermissions(Activity activity) {
        if (!hasPermissions()) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        } else if (!canDrawOverlays()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, OVERLAY_REQUEST);
        } else {
            callback.onGranted();
        }
    }

    /**
     * A granted camera goes on to the next request; a refused one ends the round.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults, Activity activity) {
        if (requestCode == CAMERA_REQUEST && hasPermissions()) {
            requestPermissions(activity);
        }
    }

    /**
     * Back from the overlay settings screen: granted goes on, refused ends the round.
     */
    public void onActivityResult(int requestCode, int resultCode, Activity activity) {
        if (requestCode == OVERLAY_REQUEST && canDrawOverlays()) {
            requestPermissions(activity);
        }
    }

    public interface PermissionCallback {
        void onGranted();
    }
}
