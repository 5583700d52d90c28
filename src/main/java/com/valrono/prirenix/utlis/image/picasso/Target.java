package com.valrono.prirenix.utlis.image.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Represents an arbitrary listener for image loading.
 */
public interface Target {
  /**
   * Callback when an image has been successfully loaded.
   * <p/>
   * <strong>Note:</strong> You must not recycle the bitmap.
   */
  void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from);

  /**
   * Callback indicating the image could not be successfully loaded.
   */
  void onBitmapFailed(Drawable errorDrawable);

  /**
   * Callback invoked right before your request is submitted.
   */
  void onPrepareLoad(Drawable placeHolderDrawable);
}
