/*
 * Builds a Play Services vision face detector and camera source, and turns each tracked face into
 * a distance estimate fed to an AlertController. A MultiProcessor gives every face its own
 * tracker. New and updated faces report a distance, while done or missing faces arm the
 * controller's countdown. Attaching the view builds a source if needed and hands it to the
 * HiddenCameraPreview. Each layout change stops the source and hands it over again, and detaching
 * stops and releases it. The controller's alert is forwarded to the FaceAlertListener.
 */
package com.ralverex.nixie.facetracking;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import com.ralverex.nixie.MyApplication;
import com.ralverex.nixie.R;
import com.ralverex.nixie.util.CameraUtils;

public class HiddenFaceTrackingView extends LinearLayout implements AlertController.AlertListener {
    private class FaceTrackingCallback extends Tracker<Face> {
        FaceTrackingCallback() {}

        /**
         * onDone() and onMissing() only arm the alert countdown, which is not restarted if it is
         * already running.
         */
        @Override
        public void onDone() {
            alertController.startMonitoring();
        }

        @Override
        public void onMissing(Detector.Detections<Face> faces) {
            alertController.startMonitoring();
        }

        @Override
        public void onNewItem(int faceId, Face face) {
            float faceSurface  = face.getWidth() * face.getHeight();
            float cameraSurface = getPreviewHeight() * getPreviewWidth();
            int   distance      = estimateDistance(cameraSurface, fieldOfView, faceSurface);
            alertController.onFaceDetected(distance);
        }

        @Override
        public void onUpdate(Detector.Detections<Face> results, Face face) {
            float faceSurface  = face.getWidth() * face.getHeight();
            float cameraSurface = getPreviewHeight() * getPreviewWidth();
            int   distance      = estimateDistance(cameraSurface, fieldOfView, faceSurface);
            alertController.onFaceDetected(distance);

            // This fires on every update of a tracked face.
            MyApplication.getInstance().sendBroadcast(new Intent("face_detected"));
        }
    }

    public interface FaceAlertListener {
        void onFaceAlert();
    }

    private class DetectorFactory implements MultiProcessor.Factory<Face> {
        @Override
        public Tracker<Face> create(Face face) {
            // A fresh tracker is made per face, and all trackers share this view's controller and
            // fieldOfView.
            return new FaceTrackingCallback();
        }
    }

    private FaceAlertListener listener;
    private HiddenCameraPreview preview;
    private CameraSource cameraSource = null;
    private float fieldOfView;
    private AlertController alertController;

    public HiddenFaceTrackingView(Context context) {
        super(context);
        init();
    }

    private void initCamera() {
        // This only builds the detector and source; the preview starts the source. A
        // non-operational detector only logs a warning, and the source is still built.
        // fieldOfView, read here, feeds every later estimate.
        Context context = getContext();

        FaceDetector.Builder builder = new FaceDetector.Builder(context);
        builder.setClassificationType(1);
        builder.setLandmarkType(1);
        builder.setMode(0);
        builder.setProminentFaceOnly(true);
        builder.setTrackingEnabled(true);

        FaceDetector detector = builder.build();
        detector.setProcessor(new MultiProcessor.Builder<Face>(new DetectorFactory()).build());

        if (!detector.isOperational()) {
            Log.w("HiddenFaceTrackingView", "Face detector dependencies are not yet available.");
        }

        fieldOfView = CameraUtils.getCameraViewAngle(context);

        CameraSource.Builder cameraBuilder = new CameraSource.Builder(context, detector);
        cameraBuilder.setRequestedPreviewSize((int) getPreviewWidth(), (int) getPreviewHeight());
        cameraBuilder.setFacing(1);
        cameraBuilder.setRequestedFps(12.0f);

        cameraSource = cameraBuilder.build();
    }

    // Estimates the face distance from the preview/face area ratio and the camera's view angle
    private static int estimateDistance(float cameraSurface, float fovDegrees, float faceSurface) {
        // Example: a 60 degree angle gives tan(39 deg) ≈ 0.810. A 640x480 preview area over a
        // 160x120 face area is 16, whose square root is 4, and 4/1.620*1000 ≈ 2469. A larger face
        // gives a smaller result, and a zero-area face casts Infinity to Integer.MAX_VALUE.
        double tan = Math.tan(Math.toRadians(fovDegrees * 1.3 / 2.0));
        return (int) (Math.sqrt(cameraSurface / faceSurface) / (tan * 2.0) * 1000.0);
    }

    private void attachCamera() {
        // The preview starts the source once its surface is ready.
        preview.setCameraSource(cameraSource);
    }

    @Override
    public void onFaceAlert() {
        if (listener != null) {
            listener.onFaceAlert();
        }
    }

    public void setListener(FaceAlertListener listener) {
        // The listener is cleared on detach, so it must be set again after reattaching.
        this.listener = listener;
    }

    public float getPreviewHeight() {
        return getResources().getDimension(R.dimen.face_tracking_preview_height);
    }

    public float getPreviewWidth() {
        return getResources().getDimension(R.dimen.face_tracking_preview_width);
    }

    protected void init() {
        // The preview is added before the source is built, and the controller is created last,
        // replacing AlertController's shared listener and threshold.
        preview = new HiddenCameraPreview(getContext());
        preview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(preview);
        requestLayout();

        initCamera();

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Stopping and handing the source over again sets the preview's wantsCamera, so
                // the start is retried with the new bounds.
                preview.stopCamera();
                attachCamera();
            }
        });

        alertController = new AlertController(getContext(), this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching released the source, so a view attached again builds a new one.
        if (cameraSource == null) {
            initCamera();
        }
        attachCamera();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The stop comes before the release. The view's own reference is nulled too, because
        // releaseCamera clears only the preview's field.
        preview.stopCamera();
        preview.releaseCamera();
        cameraSource = null;
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is drawn one full measured width to the left of its laid-out position.
        setTranslationX(-getMeasuredWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines every touch, so the events go back to the parent.
        return false;
    }
}
