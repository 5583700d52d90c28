package com.valrono.prirenix.utlis.image.picasso;

import android.graphics.Bitmap;

/**
 * Allows to transform loaded images before they are returned. Here is an example of simple
 * bitmap inversion:
 *
 * <pre>
 * public class InvertTransformation implements Transformation {
 *   public Bitmap transform(Bitmap source) {
 *     Bitmap result = source.copy(source.getConfig(), true);
 *     result = invert(result);
 *     source.recycle();
 *     return result;
 *   }
 *
 *   public String key() {
 *     return "invert()";
 *   }
 * }
 * </pre>
 */
public interface Transformation {

  /**
   * Transform the source bitmap into a new bitmap. If you create a new bitmap instance, you must
   * call {@link Bitmap#recycle()} on {@code source}. You may return the original if no
   * transformation is required.
   */
  Bitmap transform(Bitmap source);

  /**
   * Returns a unique key for the transformation, used for caching purposes. If the transformation
   * has parameters (e.g. size, scale factor, etc) then these should be part of the key.
   */
  String key();
}
