// Stand-in for CropIwa's CropIwaView (com.steelkiwi:cropiwa, not served): shows the image decoded
// from a URI; crop() cuts the centred square of the loaded image (side = its smaller dimension),
// writes it to the config's URI in its format and quality, then tells the listener on the main
// thread. Errors are printed and the listener is not called.
package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.steelkiwi.cropiwa.config.CropIwaImageViewConfig;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropIwaView extends FrameLayout {
  private final ImageView imageView;
  private final CropIwaImageViewConfig imageConfig;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private Bitmap bitmap;
  private CropSaveCompleteListener cropSaveCompleteListener;

  public CropIwaView(Context context) {
    this(context, null);
  }

  public CropIwaView(Context context, AttributeSet attrs) {
    super(context, attrs);
    imageView = new ImageView(context);
    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    imageConfig = new CropIwaImageViewConfig(imageView);
  }

  /**
   * The image is decoded on the calling thread here, while CropIwa loads it in a background task.
   */
  public void setImageUri(Uri uri) {
    try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
      Bitmap decoded = BitmapFactory.decodeStream(in);
      if (decoded == null) {
        throw new IOException("Cannot decode an image from " + uri);
      }
      bitmap = decoded;
      imageView.setImageBitmap(bitmap);
    } catch (IOException | RuntimeException e) {
      e.printStackTrace();
    }
  }

  public CropIwaImageViewConfig configureImage() {
    return imageConfig;
  }

  /**
   * Cropping, encoding and writing all run on the calling thread here, and only the listener call
   * is posted; CropIwa does the crop in a background task.
   */
  public void crop(CropIwaSaveConfig config) {
    if (bitmap == null) {
      new IllegalStateException("No image loaded to crop").printStackTrace();
      return;
    }
    int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
    Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
        (bitmap.getHeight() - side) / 2, side, side);
    final Uri dstUri = config.getDstUri();
    try (OutputStream out = getContext().getContentResolver().openOutputStream(dstUri)) {
      if (out == null) {
        throw new IOException("Cannot write to " + dstUri);
      }
      if (!cropped.compress(config.getCompressFormat(), config.getQuality(), out)) {
        throw new IOException("Cannot compress the crop to " + config.getCompressFormat());
      }
    } catch (IOException | RuntimeException e) {
      e.printStackTrace();
      return;
    }
    mainHandler.post(() -> {
      if (cropSaveCompleteListener != null) {
        cropSaveCompleteListener.onCroppedRegionSaved(dstUri);
      }
    });
  }

  public void setCropSaveCompleteListener(CropSaveCompleteListener listener) {
    this.cropSaveCompleteListener = listener;
  }

  public interface CropSaveCompleteListener {
    void onCroppedRegionSaved(Uri bitmapUri);
  }
}
