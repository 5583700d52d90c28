package com.valrono.prirenix.crop;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * @Description: 裁剪参数
 */
public class CropParam {
	/**
	 * Shared by every CropParam: CropHelper sends aspectX/aspectY only when it is set.
	 */
	public static boolean isSquare;

	public Uri uri;
	public Uri outputUri;
	public String type = "image/*";
	public String outputFormat = Bitmap.CompressFormat.JPEG.toString();
	public String crop = "true";
	public boolean scale = true;
	public boolean returnData = false;
	public boolean noFaceDetection = true;
	public boolean scaleUpIfNeeded = true;
	public int aspectX = 1;
	public int aspectY = 1;
	public boolean isCapture;

	public CropParam(boolean square) {
		isSquare = square;
		uri = CropHelper.buildUri();
	}
}
