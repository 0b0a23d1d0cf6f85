/*
 * A layout hosting one SurfaceView, on which it starts a CameraSource once the surface exists and
 * a source has been handed in. surfaceReady follows the surface callbacks, and setCameraSource
 * sets wantsCamera. startCamera is tried from surface creation, from setCameraSource and on every
 * layout pass. Once the permission check passes, it clears wantsCamera after a single attempt.
 * Layout sizes the surface to the source's preview aspect ratio, swapped in portrait. A
 * "stop_face_tracking" broadcast is scheduled 1.5 s after construction and again after each
 * successful start.
 */
package com.ralverex.nixie.facetracking;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.ralverex.nixie.R;
import com.ralverex.nixie.analytics.EventTracker;
import com.ralverex.nixie.services.EyeControlService;
import com.ralverex.nixie.services.ServiceChecker;
import com.ralverex.nixie.util.LogStore;

import java.io.IOException;

public class HiddenCameraPreview extends LinearLayout {

    /**
     * Surface creation retries the start, because a source may have been set before the surface
     * existed.
     */
    private class PreviewSurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceReady = true;
            startCamera();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceReady = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // no-op
        }
    }

    private Context context;
    private SurfaceView surfaceView;
    private CameraSource cameraSource;
    private boolean surfaceReady;
    private boolean wantsCamera;

    public HiddenCameraPreview(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Both flags start false, so nothing starts until setCameraSource and surfaceCreated have
        // both happened.
        wantsCamera  = false;
        surfaceReady = false;

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new PreviewSurfaceCallback());
        surfaceView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(surfaceView);

        scheduleStop();
    }

    private void scheduleStop() {
        // Each call posts its own delayed broadcast on the main looper; none of them is ever
        // cancelled.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getContext().sendBroadcast(new Intent("stop_face_tracking"));
            }
        }, 1500L);
    }

    private void ensureEyeService() {
        // Called after each failed start to schedule EyeControlService through ServiceChecker with
        // a 1500 ms delay.
        ServiceChecker.scheduleAlarm(context, EyeControlService.class, 1500L);
    }

    private String orientationName(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: return "landscape";
            case Configuration.ORIENTATION_PORTRAIT:  return "portrait";
            default:                                  return "undefined";
        }
    }

    private boolean isPortrait() {
        // This runs on every layout pass, so the orientation is logged each time. Undefined and
        // any other value count as landscape.
        int orientation = context.getResources().getConfiguration().orientation;
        LogStore.logEvent(context, "start hidden preview in mode: " + orientationName(orientation));

        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: return false;
            case Configuration.ORIENTATION_PORTRAIT:  return true;
            case Configuration.ORIENTATION_UNDEFINED: return false;
            default:                                  return false;
        }
    }

    private void startCamera() {
        // An early return here, or at the permission check, leaves wantsCamera set, so a later
        // surface creation or layout pass retries.
        if (!wantsCamera || !surfaceReady)
            return;

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        try {
            // On success, another stop broadcast is scheduled and "camera_connected" is announced.
            cameraSource.start(surfaceView.getHolder());
            scheduleStop();
            context.sendBroadcast(new Intent("camera_connected"));
        } catch (IOException e) {
            LogStore.logEvent(context, "camera IOException " + e.getMessage());
            ensureEyeService();
            EventTracker.logEventWithComment("error", "camera IOException " + e.getMessage());
        } catch (IllegalArgumentException e) {
            LogStore.logEvent(context, "camera IllegalArgumentException " + e.getMessage());
            EventTracker.logEventWithComment("error", "camera IllegalArgumentException " + e.getMessage());
            Log.e("HiddenCameraPreview", e.getMessage());
            ensureEyeService();
        } catch (RuntimeException e) {
            LogStore.logEvent(context, "camera RuntimeException " + e.getMessage());
            EventTracker.logEventWithComment("error", "camera RuntimeException " + e.getMessage());
            ensureEyeService();
        }

        try {
            // This is logged even when the start above threw.
            LogStore.logEvent(context, "camera started..");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is reached whether the start succeeded or failed, so a failed start is not retried
        // until a source is set again.
        wantsCamera = false;
    }

    public void releaseCamera() {
        if (cameraSource != null) {
            // Nulling the field makes later stopCamera calls and layout passes treat the preview
            // as having no source.
            cameraSource.release();
            cameraSource = null;
        }
    }

    public void setCameraSource(CameraSource source) {
        // A null source stops the current one before it is dropped. A non-null one marks the
        // camera as wanted and tries to start it at once.
        if (source == null) {
            stopCamera();
        }

        cameraSource = source;

        if (cameraSource != null) {
            wantsCamera = true;
            startCamera();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The dimension resources are used until the source reports a preview size.
        int previewWidth  = (int) getResources().getDimension(R.dimen.face_tracking_preview_width);
        int previewHeight = (int) getResources().getDimension(R.dimen.face_tracking_preview_height);

        if (cameraSource != null) {
            Size size = cameraSource.getPreviewSize();
            if (size != null) {
                previewWidth  = size.getWidth();
                previewHeight = size.getHeight();
            }
        }

        if (isPortrait()) {
            int tmp = previewWidth;
            previewWidth  = previewHeight;
            previewHeight = tmp;
        }

        int layoutWidth  = right - left;
        int layoutHeight = bottom - top;

        // Fit the preview into the layout while keeping its aspect ratio
        int scaledHeight = (int) (layoutWidth / (float) previewWidth * previewHeight);

        // Example: a 1080x1920 layout with a 640x480 preview in portrait becomes 480x640.
        // scaledHeight is 1080/480*640 = 1440, which is not above 1920, so the height shrinks to
        // 1440 and the width stays 1080. Otherwise the width is shrunk to fit the full height.
        if (scaledHeight > layoutHeight) {
            layoutWidth = (int) (layoutHeight / (float) previewHeight * previewWidth);
        } else {
            layoutHeight = scaledHeight;
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Every child is placed at the top-left corner at the fitted size, not centered.
            child.layout(0, 0, layoutWidth, layoutHeight);
        }

        // This is a no-op unless a source is still waiting to start.
        startCamera();
    }

    public void stopCamera() {
        // The source is only stopped and kept, so setCameraSource with it can start it again.
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }
}
