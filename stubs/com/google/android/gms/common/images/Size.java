// Stand-in for play-services' com.google.android.gms.common.images.Size (not in
// play-services-basement 17.0.0): an immutable width and height in pixels.
package com.google.android.gms.common.images;

/**
 * Has no static parseSize, which the real Size offers. Equality, hash and text match it.
 */
public final class Size {
  private final int width;
  private final int height;

  public Size(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
  }

  @Override
  public int hashCode() {
    return height ^ ((width << 16) | (width >>> 16));
  }

  @Override
  public String toString() {
    return width + "x" + height;
  }
}
