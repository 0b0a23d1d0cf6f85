// Stand-in for CropIwa's CropIwaImageViewConfig: the scale of the image a CropIwaView shows.
// The constructor is this stand-in's own link to the view's image.
package com.steelkiwi.cropiwa.config;

import android.view.View;

public class CropIwaImageViewConfig {
  private final View imageView;

  public CropIwaImageViewConfig(View imageView) {
    this.imageView = imageView;
  }

  public CropIwaImageViewConfig setScale(float scale) {
    imageView.setScaleX(scale);
    imageView.setScaleY(scale);
    return this;
  }
}
