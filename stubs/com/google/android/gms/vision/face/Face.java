// Stand-in for Mobile Vision's Face: a detected face, its tracking id and its size in preview
// pixels.
package com.google.android.gms.vision.face;

public class Face {
  private final int id;
  private final float width;
  private final float height;

  Face(int id, float width, float height) {
    this.id = id;
    this.width = width;
    this.height = height;
  }

  public int getId() {
    return id;
  }

  public float getWidth() {
    return width;
  }

  public float getHeight() {
    return height;
  }
}
