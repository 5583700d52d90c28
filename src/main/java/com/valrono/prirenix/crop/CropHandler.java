/*
 * Callbacks CropHelper.handleResult uses to get crop settings and the activity, and to report the
 * cropped image, a cancellation or a failure.
 */
package com.valrono.prirenix.crop;

import android.app.Activity;
import android.net.Uri;

/**
 * @Description: 剪切图片
 */
public interface CropHandler {
	
	public CropParam getCropParams();
	
	public Activity getContext();
	
	public void onPhotoCroped(Uri uri);
	
	public void onCropCancel();
	
	public void onCropFailed(String message);
	
}
