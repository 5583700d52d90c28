/*
 * Runs picture cropping through system activities: builder methods make camera, gallery and crop
 * intents, and handleResult routes each activity result to a CropHandler. Camera and gallery
 * results start a crop with REQUEST_CROP, so the crop result comes back here and goes to
 * onPhotoCroped. The handler's CropParam carries state between these steps: each built crop intent
 * rewrites its outputUri, and isCapture marks a camera source file for deletion after cropping.
 */
package com.valrono.prirenix.crop;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.valrono.prirenix.utlis.storage.FileUtils;

import java.io.File;

/**
 * @Description: 裁剪帮助类
 */
public class CropHelper {
	public final static String CROP_CACHE_FILE_NAME = ".jpg";
	
	/**
	 * Activity.onActivityResult request code
	 */
	public static final int REQUEST_CROP = 0;
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_GALLERY = 2;
	
	/**
	 * generate new file uri in the crop directory, named by the current time
	 */
	public static Uri buildUri() {
		// Appends a millisecond timestamp plus .jpg to the crop directory's URI, so a clock value
		// of 123456 yields .../123456.jpg.
		return Uri.fromFile(FileUtils.cropFile().getFile()).buildUpon().appendPath(System.currentTimeMillis() + CROP_CACHE_FILE_NAME).build();
	}
	
	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		if (handler == null) {
			return;
		}
		
		// Cancel is reported before the params check, so a null CropParam gives onCropCancel then
		// onCropFailed; resetting isCapture keeps a later crop from deleting its source.
		if (resultCode == Activity.RESULT_CANCELED) {//用户点取消的状态码：RESULT_CANCELED 后的设置
			handler.onCropCancel();
			final CropParam cropParam = handler.getCropParams();
			if (cropParam == null) {
				handler.onCropFailed("CropHandler's params MUST NOT be null!");
			} else {
				cropParam.isCapture = false;
			}
			return;
		}
		
		if (resultCode == Activity.RESULT_OK) {//当用户点击确定的时候：结果
			final CropParam cropParam = handler.getCropParams();
			if (cropParam == null) {
				handler.onCropFailed("CropHandler's params MUST NOT be null!");
				return;
			}
			
			switch (requestCode) {
			case REQUEST_CAMERA:
				//先启动裁剪
				Intent intent = buildCropFromUriIntent(handler.getCropParams());
				handler.getCropParams().isCapture = true;
				intent.setDataAndType(handler.getCropParams().uri, handler.getCropParams().type);
				Activity context = handler.getContext();
				if (context != null) {
					context.startActivityForResult(intent, REQUEST_CROP);
				} else {
					handler.onCropFailed("CropHandler's context MUST NOT be null!");
				}
				break;
			case REQUEST_CROP:
				// The source file is deleted only when isCapture is true; the gallery path never
				// sets it.
				handler.onPhotoCroped(handler.getCropParams().outputUri);
				if (cropParam.isCapture) {
					File oldFile = new File(cropParam.uri.getPath());
					if (oldFile.exists() && oldFile.isFile()) {
						oldFile.delete();
					}
				}
				cropParam.isCapture = false;
				break;
			case REQUEST_GALLERY:
				// Resolves the picked content URI to a file path through the MediaStore DATA
				// column; the finally block closes the cursor even on the early returns.
				Uri uri = data.getData();
				//获取文件路径
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				Cursor cursor = handler.getContext().getContentResolver().query(uri, filePathColumn, null, null, null);
				try {
					if (cursor == null) {
						Toast.makeText(handler.getContext(), "图片不存在", Toast.LENGTH_LONG).show();
						return;
					}
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					// The path is null when the cursor has no row or lacks the column, and that is
					// reported as a failure instead of starting a crop.
					String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
					if (picturePath == null) {
						handler.onCropFailed("Picture path not found");
						return;
					}
					Uri fileUri = Uri.fromFile(new File(picturePath));
					Intent cropIntent = buildCropFromUriIntent(handler.getCropParams());
					// Replaces the data set from params.uri with the resolved file URI.
					cropIntent.setDataAndType(fileUri, handler.getCropParams().type);
					Activity activity = handler.getContext();
					if (activity != null) {
						activity.startActivityForResult(cropIntent, REQUEST_CROP);
					} else {
						handler.onCropFailed("CropHandler's context MUST NOT be null!");
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * build crop intent from file uri
	 */
	public static Intent buildCropFromUriIntent(CropParam param) {
		return buildCropIntent("com.android.camera.action.CROP", param);
	}
	
	/**
	 * build crop intent from gallery content
	 */
	public static Intent buildCropFromGalleryIntent(CropParam param) {
		return buildCropIntent(Intent.ACTION_GET_CONTENT, param);
	}
	
	/**
	 * build capture intent
	 */
	public static Intent buildCaptureIntent(Uri outputUri) {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
	}
	
	/**
	 * build gallery intent
	 */
	public static Intent buildGalleryIntent() {
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}
	
	/**
	 * build crop action intent from file uri
	 */
	public static Intent buildCropIntent(String action, CropParam params) {
		// Each call overwrites params.outputUri, so REQUEST_CROP reads the URI from the most
		// recently built intent.
		params.outputUri = buildUri();
		// isSquare is static on CropParam and shared by all instances; only when it is set are
		// aspectX and aspectY added to fix the crop ratio.
		return CropParam.isSquare ? new Intent(action, null)
				.setDataAndType(params.uri, params.type)
				.putExtra("aspectX", params.aspectX)
				.putExtra("aspectY", params.aspectY)
				.putExtra("crop", params.crop)
				.putExtra("scale", params.scale)
				.putExtra("return-data", params.returnData)
				.putExtra("outputFormat", params.outputFormat)
				.putExtra("noFaceDetection", params.noFaceDetection)
				.putExtra("scaleUpIfNeeded", params.scaleUpIfNeeded)
				.putExtra(MediaStore.EXTRA_OUTPUT, params.outputUri)
				:
				new Intent(action, null)
						.setDataAndType(params.uri, params.type)
						.putExtra("crop", params.crop)
						.putExtra("scale", params.scale)
						.putExtra("return-data", params.returnData)
						.putExtra("outputFormat", params.outputFormat)
						.putExtra("noFaceDetection", params.noFaceDetection)
						.putExtra("scaleUpIfNeeded", params.scaleUpIfNeeded)
						.putExtra(MediaStore.EXTRA_OUTPUT, params.outputUri);
	}
	
	/**
	 * Lets an activity route onActivityResult here; request codes 0, 1 and 2 are all claimed, so
	 * its other requests need different codes.
	 */
	public static boolean isCrop(int requestCode) {
		return requestCode == REQUEST_CAMERA || requestCode == REQUEST_GALLERY || requestCode == REQUEST_CROP;
	}
}
