// Stand-in for CropIwa's CropIwaSaveConfig: where a crop is written, in which compress format and
// quality (PNG and 90 unless set).
package com.steelkiwi.cropiwa.config;

import android.graphics.Bitmap;
import android.net.Uri;

public class CropIwaSaveConfig {
  private final Uri dstUri;
  private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
  private int quality = 90;

  private CropIwaSaveConfig(Uri dstUri) {
    this.dstUri = dstUri;
  }

  public Uri getDstUri() {
    return dstUri;
  }

  public Bitmap.CompressFormat getCompressFormat() {
    return compressFormat;
  }

  public int getQuality() {
    return quality;
  }

  /**
   * Unlike CropIwa's builder, this one has no setSize, so the crop is saved at its own pixel size.
   */
  public static class Builder {
    private final CropIwaSaveConfig config;

    public Builder(Uri dstUri) {
      config = new CropIwaSaveConfig(dstUri);
    }

    public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
      config.compressFormat = compressFormat;
      return this;
    }

    public Builder setQuality(int quality) {
      config.quality = quality;
      return this;
    }

    public CropIwaSaveConfig build() {
      return config;
    }
  }
}
