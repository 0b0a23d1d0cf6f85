// Stand-in for Mobile Vision's Detector: turns each camera frame into Detections and hands them to
// its processor. A frame here is the scene CameraSource shows (a face of a given size, or none).
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
  private Processor<T> processor;

  /** Detects in one frame of the scene: a face of the given size when hasFace, else nothing. */
  protected abstract SparseArray<T> detectInScene(boolean hasFace, float faceWidth,
                                                  float faceHeight);

  public void setProcessor(Processor<T> processor) {
    this.processor = processor;
  }

  public boolean isOperational() {
    return true;
  }

  public void release() {
    if (processor != null) {
      processor.release();
      processor = null;
    }
  }

  void receiveFrame(boolean hasFace, float faceWidth, float faceHeight) {
    SparseArray<T> items = detectInScene(hasFace, faceWidth, faceHeight);
    if (processor != null) {
      processor.receiveDetections(new Detections<T>(items));
    }
  }

  public static class Detections<T> {
    private final SparseArray<T> detectedItems;

    Detections(SparseArray<T> detectedItems) {
      this.detectedItems = detectedItems;
    }

    public SparseArray<T> getDetectedItems() {
      return detectedItems;
    }
  }

  public interface Processor<T> {
    void receiveDetections(Detections<T> detections);

    void release();
  }
}
