// Stand-in for Mobile Vision's CameraSource. The camera is a device, so its frames show a scene the
// run sets, for every CameraSource:
//   CameraSource.setScene(faceWidth, faceHeight): one face of that size (preview pixels) in view;
//   CameraSource.clearScene(): no face (the initial scene).
// Once started, it delivers a frame to its detector every 1000/fps ms (rounded) by posting to the
// main looper, until stop() or release(). release() also releases the detector (and so its
// processor). Starting needs the CAMERA permission, as opening a camera does.
package com.google.android.gms.vision;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

public class CameraSource {
  private static boolean sceneHasFace;
  private static float sceneFaceWidth;
  private static float sceneFaceHeight;

  private final Context context;
  private final Detector<?> detector;
  private final int requestedWidth;
  private final int requestedHeight;
  private final long frameIntervalMs;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable frameLoop = new Runnable() {
    @Override
    public void run() {
      detector.receiveFrame(sceneHasFace, sceneFaceWidth, sceneFaceHeight);
      handler.postDelayed(this, frameIntervalMs);
    }
  };
  private Size previewSize;
  private boolean released;

  private CameraSource(Context context, Detector<?> detector, int width, int height, float fps) {
    this.context = context;
    this.detector = detector;
    this.requestedWidth = width;
    this.requestedHeight = height;
    this.frameIntervalMs = Math.max(1L, Math.round(1000.0 / fps));
  }

  public static void setScene(float faceWidth, float faceHeight) {
    sceneHasFace = true;
    sceneFaceWidth = faceWidth;
    sceneFaceHeight = faceHeight;
  }

  public static void clearScene() {
    sceneHasFace = false;
    sceneFaceWidth = 0f;
    sceneFaceHeight = 0f;
  }

  public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
    if (released) {
      throw new IOException("CameraSource was released");
    }
    if (previewSize != null) {
      return this;
    }
    if (context.checkSelfPermission(Manifest.permission.CAMERA)
        != PackageManager.PERMISSION_GRANTED) {
      throw new RuntimeException("Fail to connect to camera service");
    }
    previewSize = new Size(requestedWidth, requestedHeight);
    handler.postDelayed(frameLoop, frameIntervalMs);
    return this;
  }

  public void stop() {
    handler.removeCallbacks(frameLoop);
    previewSize = null;
  }

  public void release() {
    stop();
    if (!released) {
      released = true;
      detector.release();
    }
  }

  public Size getPreviewSize() {
    return previewSize;
  }

  public static class Builder {
    private final Context context;
    private final Detector<?> detector;
    private int width = 1024;
    private int height = 768;
    private float fps = 30.0f;

    public Builder(Context context, Detector<?> detector) {
      if (context == null) {
        throw new IllegalArgumentException("No context supplied.");
      }
      if (detector == null) {
        throw new IllegalArgumentException("No detector supplied.");
      }
      this.context = context;
      this.detector = detector;
    }

    public Builder setRequestedPreviewSize(int width, int height) {
      if (width <= 0 || height <= 0) {
        throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
      }
      this.width = width;
      this.height = height;
      return this;
    }

    public Builder setFacing(int facing) {
      if (facing != 0 && facing != 1) {
        throw new IllegalArgumentException("Invalid camera: " + facing);
      }
      return this;
    }

    public Builder setRequestedFps(float fps) {
      if (fps <= 0) {
        throw new IllegalArgumentException("Invalid fps: " + fps);
      }
      this.fps = fps;
      return this;
    }

    public CameraSource build() {
      return new CameraSource(context, detector, width, height, fps);
    }
  }
}
