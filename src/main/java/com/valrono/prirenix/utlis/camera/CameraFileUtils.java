/*
 * Gives the folder where the system camera stores its photos, through one eagerly created
 * instance.
 */
package com.valrono.prirenix.utlis.camera;

import android.os.Environment;

import java.io.File;

/**
 * 系统相机相关的文件路径
 */
public class CameraFileUtils {

	private static final CameraFileUtils INSTANCE = new CameraFileUtils();

	private CameraFileUtils() {
	}

	public static CameraFileUtils getInst() {
		return INSTANCE;
	}

	/**
	 * 系统相机拍照保存的目录 (DCIM/Camera)
	 */
	public String getSystemPhotoPath() {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// Only builds the path; the directory is neither created nor checked.
		return new File(dcim, "Camera").getAbsolutePath();
	}
}
