package com.valrono.prirenix.utlis.image.bitmapblur;

import android.graphics.Bitmap;

/**
 * Callback interface indicating that blurring a bitmap is complete.
 */
public interface OnBlurCompleteListener {
	
	/**
	 * Called when a bitmap has been blurred.
	 * 
	 * @param blurredBitmap
	 */
	void onBlurComplete(Bitmap blurredBitmap);
}
