package com.ralverex.nixie.facetracking;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import c.a.a.b.k.e_2;
import c.a.a.b.k.f_2;

import com.ralverex.nixie.MyApplication;
import com.ralverex.nixie.R;
import com.ralverex.nixie.util.CameraUtils;

/**
 * Turns face callbacks into distances for AlertController and passes its timeout on to an optional
 * FaceAlertListener.
 */
public class HiddenFaceTrackingView extends LinearLayout implements AlertController.AlertListener {
    private class FaceTrackingCallback extends f_2<c.a.a.b.k.g.b_2> {
        FaceTrackingCallback() {}

        /**
         * a() and b() only arm the alert countdown, which is not restarted if it is already
         * running.
         */
        @Override
        public void a() {
            alertController.startMonitoring();
        }

        @Override
        public void b(c.a.a.b.k.b_2.a_2<c.a.a.b.k.g.b_2> faces) {
            alertController.startMonitoring();
        }

        /**
         * Uses the preview dimens, the same values given to the camera builder, rather than any
         * size reported by the camera.
         */
        @Override
        public void c(int faceId, c.a.a.b.k.g.b_2 face) {
            float faceSurface  = face.a() * face.c();
            float cameraSurface = getPreviewHeight() * getPreviewWidth();
            int   distance      = estimateDistance(cameraSurface, fieldOfView, faceSurface);
            alertController.onFaceDetected(distance);
        }

        @Override
        public void d(c.a.a.b.k.b_2.a_2<c.a.a.b.k.g.b_2> results, c.a.a.b.k.g.b_2 face) {
            float faceSurface  = face.a() * face.c();
            float cameraSurface = getPreviewHeight() * getPreviewWidth();
            int   distance      = estimateDistance(cameraSurface, fieldOfView, faceSurface);
            alertController.onFaceDetected(distance);

            // Only this path broadcasts face_detected.
            MyApplication.getInstance().sendBroadcast(new Intent("face_detected"));
        }
    }

    public interface FaceAlertListener {
        void onFaceAlert();
    }

    private class DetectorFactory implements e_2.b_2<c.a.a.b.k.g.b_2> {
        @Override
        public f_2<c.a.a.b.k.g.b_2> a(c.a.a.b.k.g.b_2 face) {
            return new FaceTrackingCallback();
        }
    }

    private FaceAlertListener listener;
    private HiddenCameraPreview preview;
    private c.a.a.b.k.a_2 cameraSource = null;
    private float fieldOfView;
    private AlertController alertController;

    public HiddenFaceTrackingView(Context context) {
        super(context);
        init();
    }

    private void initCamera() {
        Context context = getContext();

        c.a.a.b.k.g.c_2.a_2 builder = new c.a.a.b.k.g.c_2.a_2(context);
        builder.b(1);
        builder.c(1);
        builder.d(0);
        builder.e(true);
        builder.f(true);

        c.a.a.b.k.g.c_2 detector = builder.a();
        detector.e(new e_2.a_2<c.a.a.b.k.g.b_2>(new DetectorFactory()).a());

        // A false result is only logged, and setup continues.
        if (!detector.b()) {
            Log.w("HiddenFaceTrackingView", "Face detector dependencies are not yet available.");
        }

        // Must be set before any callback arrives, because estimateDistance reads it.
        fieldOfView = CameraUtils.getCameraViewAngle(context);

        c.a.a.b.k.a_2.a_3 cameraBuilder = new c.a.a.b.k.a_2.a_3(context, detector);
        cameraBuilder.d((int) getPreviewWidth(), (int) getPreviewHeight());
        cameraBuilder.b(1);
        cameraBuilder.c(12.0f);

        cameraSource = cameraBuilder.a();
    }

    // Estimates the face distance from the preview/face area ratio and the camera's view angle
    private static int estimateDistance(float cameraSurface, float fovDegrees, float faceSurface) {
        // Example: a 60 degree angle gives tan(39°) ≈ 0.810, doubled to 1.620. An area ratio of 16
        // gives sqrt 4, and 4/1.620*1000 ≈ 2469. A bigger face gives a smaller result.
        double tan = Math.tan(Math.toRadians(fovDegrees * 1.3 / 2.0));
        // A zero faceSurface makes the quotient infinite, and the int cast turns that into
        // Integer.MAX_VALUE, so the face never counts as close.
        return (int) (Math.sqrt(cameraSurface / faceSurface) / (tan * 2.0) * 1000.0);
    }

    private void attachCamera() {
        preview.setCameraSource(cameraSource);
    }

    @Override
    public void onFaceAlert() {
        if (listener != null) {
            listener.onFaceAlert();
        }
    }

    public void setListener(FaceAlertListener listener) {
        this.listener = listener;
    }

    public float getPreviewHeight() {
        return getResources().getDimension(R.dimen.face_tracking_preview_height);
    }

    public float getPreviewWidth() {
        return getResources().getDimension(R.dimen.face_tracking_preview_width);
    }

    protected void init() {
        preview = new HiddenCameraPreview(getContext());
        preview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(preview);
        requestLayout();

        initCamera();

        // Every layout change stops the camera and hands the same source back to the preview,
        // which tries the start again.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                preview.stopCamera();
                attachCamera();
            }
        });

        // Creating this replaces AlertController's static listener with this view.
        alertController = new AlertController(getContext(), this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachCamera();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        preview.stopCamera();
        preview.releaseCamera();
        cameraSource = null;
        // Later timeouts are no longer forwarded, although AlertController still holds this view.
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Shifts the view left by its own measured width, off its laid-out area, while the preview
        // is still measured and laid out.
        setTranslationX(-getMeasuredWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are never consumed, so they reach the views below.
        return false;
    }
}
