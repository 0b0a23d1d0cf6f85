// Stand-in for Mobile Vision's FaceDetector: finds the scene's face, if any, in each frame. With
// tracking enabled the face keeps one id while it stays in view and gets a new id when it comes
// back; without it every frame gives a new id. The scene's face has no landmarks or
// classifications, so those settings and the mode change nothing.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

public final class FaceDetector extends Detector<Face> {
  private final boolean trackingEnabled;
  private int nextId;
  private int currentId = -1;

  private FaceDetector(boolean trackingEnabled) {
    this.trackingEnabled = trackingEnabled;
  }

  @Override
  protected SparseArray<Face> detectInScene(boolean hasFace, float faceWidth, float faceHeight) {
    SparseArray<Face> faces = new SparseArray<Face>();
    if (!hasFace) {
      currentId = -1;
      return faces;
    }
    if (currentId < 0 || !trackingEnabled) {
      currentId = nextId++;
    }
    faces.put(currentId, new Face(currentId, faceWidth, faceHeight));
    return faces;
  }

  public static class Builder {
    private boolean trackingEnabled = true;

    public Builder(Context context) {
    }

    public Builder setClassificationType(int classificationType) {
      return this;
    }

    public Builder setLandmarkType(int landmarkType) {
      return this;
    }

    public Builder setMode(int mode) {
      return this;
    }

    public Builder setProminentFaceOnly(boolean prominentFaceOnly) {
      return this;
    }

    public Builder setTrackingEnabled(boolean trackingEnabled) {
      this.trackingEnabled = trackingEnabled;
      return this;
    }

    public FaceDetector build() {
      return new FaceDetector(trackingEnabled);
    }
  }
}
