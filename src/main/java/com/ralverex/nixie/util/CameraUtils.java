/*
 * Camera and screen helpers used around face tracking. torchOn is kept current by the
 * CameraManager torch callback that registerTorchCallback installs, replacing any earlier one.
 * FaceTrackingTask reads torchOn from another thread, and volatile makes the callback's writes
 * visible there. getCameraViewAngle measures the front camera's field of view once and caches it
 * in AppPreferences.
 */
package com.ralverex.nixie.util;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.ralverex.nixie.common.AppPreferences;

public class CameraUtils {

    public static volatile boolean torchOn;

    private static CameraManager.TorchCallback torchCallback;

    /**
     * A stored 0 means not yet measured. Example: horizontal 62 and vertical 48 degrees give (62 +
     * 48) / 2 = 55, which is stored so later calls skip opening the camera. If measuring fails, 60
     * is returned but not stored, so the next call tries again.
     */
    public static float getCameraViewAngle(Context context) {
        AppPreferences preferences = new AppPreferences(context);
        float cameraAngle = preferences.getCameraAngle();
        if (cameraAngle != 0) return cameraAngle;
        Float fov = estimateCameraFov();
        if (fov != null) {
            cameraAngle = fov;
            preferences.setCameraAngle(cameraAngle);
        } else
            cameraAngle = 60F;
        return cameraAngle;
    }

    private static Float estimateCameraFov() {
        try {
            // Any failure, such as the camera already being in use, returns null instead of
            // throwing.
            Camera camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            Camera.Parameters params = camera.getParameters();
            // Released before the angles are read; the values come from the Parameters object
            // already fetched.
            camera.release();
            return (params.getHorizontalViewAngle() + params.getVerticalViewAngle()) / 2;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static CameraManager.TorchCallback createTorchCallback() {
        // Torch callbacks exist from Android M; below that null is returned and torchOn is never
        // updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new CameraManager.TorchCallback() {
                @Override
                public void onTorchModeChanged(String cameraId, boolean enabled) {
                    super.onTorchModeChanged(cameraId, enabled);
                    torchOn = enabled;
                }
            };
        } else
            return null;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        // Size in pixels as Display.getSize reports it, queried afresh on each call.
        display.getSize(size);
        return size.y;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static void registerTorchCallback(Context context) {
        // A callback from an earlier start is removed first, so only one stays registered.
        unregisterTorchCallback(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            CameraManager cm = (CameraManager) context
                    .getSystemService(Context.CAMERA_SERVICE);

            if (cm != null) {
                torchCallback = createTorchCallback();
                // With a null handler the callback runs on the calling thread's Looper, so this
                // must be called from a thread that has one.
                cm.registerTorchCallback(torchCallback, null);
            }
        }
    }

    public static void unregisterTorchCallback(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager cm = (CameraManager) context
                    .getSystemService(Context.CAMERA_SERVICE);

            // the same instance that was registered must be passed to unregister it
            if (cm != null && torchCallback != null) {
                cm.unregisterTorchCallback(torchCallback);
                // Cleared so a repeated unregister does nothing.
                torchCallback = null;
            }
        }

    }
}
