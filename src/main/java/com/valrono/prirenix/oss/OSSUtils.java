/*
 * Uploads and downloads files through one shared OSS service, and builds public, scaled and raw
 * links to the stored objects. An int type picks the bucket, and every operation first turns that
 * bucket plus an object name into an OSSFile or OSSData handle. Image uploads are named by the MD5
 * of the file content plus its extension. Other uploads are named by the MD5 of the local path.
 * Downloads and stream reads take the object name exactly as given. The link builders put a short
 * form of the bucket name into a fixed host template, or the full bucket name into the raw link.
 */
package com.valrono.prirenix.oss;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.ResumableTaskOption;
import com.alibaba.sdk.android.oss.model.SharedComponent;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.MD5Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.UUID;

public class OSSUtils {

	private static final String TAG = "OSSUtils";
	public static final int TYPE_PIC = 0;
	public static final int TYPE_AVATRA = 1;
	public static final int TYPE_VIDEO = 2;

	private static final String URL = "http://bucket.cdn.example/";
	private static final String IMG_SCALE_URL = "http://image.bucket.cdn.example/";

	private static final String BUCKET_HOST_ID_PIC = "prirenix-pic";
	private static final String BUCKET_HOST_ID_AVATRA = "prirenix-avatar";
	private static final String BUCKET_HOST_ID_VIDEO = "prirenix-video";

	/**
	 * Created once when the class loads and used by every method, so all buckets and files come
	 * from the same service instance.
	 */
	private static OSSService service = OSSServiceFactory.getOSSService();

	private static String IMAGE = "image/*";
	private static String VIDEO = "video/*";

	/**
	 * 同步上传文件,文件为图片，根据文件内容生成MD5文件名
	 * @param filePath
	 * @param type
	 * @throws FileNotFoundException
	 * @throws OSSException
	 */
	public static void uploadImageSync(String filePath, int type) throws FileNotFoundException, OSSException {
		// An empty or null path makes this return without uploading or throwing, because
		// uploadSync checks the path first.
		uploadSync(filePath, IMAGE, type);
	}

	/**
	 * 异步上传文件,文件为图片，根据文件内容生成MD5文件名
	 * @param filePath
	 * @param type
	 */
	public static void uploadImageAsync(String filePath, int type, SaveCallback saveCallback) {
		// Failures while preparing the file are only logged, so the callback is the caller's only
		// signal.
		uploadAsync(filePath, IMAGE, type, saveCallback);
	}

	public static void uploadVideoAsync(String filePath, int type, SaveCallback saveCallback) {
		uploadAsync(filePath, VIDEO, type, saveCallback);
	}

	/**
	 * 异步上传图片字节，根据字节生成文件名
	 * @param data
	 * @param saveCallback
	 */
	public static void uploadImageAsync(byte[] data, SaveCallback saveCallback) {
		// The name is the lowercased hash of the bytes plus ".jpg", and the bucket is always the
		// picture bucket whatever the content is. The same bytes always map to the same name.
		OSSData ossData = getData(TYPE_PIC, getFileNameByData(data) + ".jpg");
		ossData.setData(data, IMAGE);
		ossData.uploadInBackground(saveCallback);
	}

	/**
	 * 获取文件流
	 * @param uri
	 * @param type
	 * @return
	 * @throws FileNotFoundException
	 * @throws OSSException
	 */
	public static InputStream getInputStream(String uri, int type) throws FileNotFoundException, OSSException {
		// Here uri is used directly as the object name; no hashing is applied.
		OSSFile file = getFile(uri, type);
		return file.getObjectInputStream();
	}

	/**
	 * 分块上传视频，根据文件路径生成文件名
	 * @param filePath
	 * @param saveCallback
	 * @return 任务句柄，任务分发失败时为null
	 */
	public static UploadTaskHandler resumableUploadVideo(String filePath, SaveCallback saveCallback) {
		// Stays null if any step below throws, so callers must check for null before calling
		// cancel.
		UploadTaskHandler handler = null;
		try {
			OSSFile file = getUploadFile(filePath, VIDEO, TYPE_VIDEO);
			ResumableTaskOption option = new ResumableTaskOption();
			// Resume records are kept next to the source file. getParentFile gives null for a bare
			// file name, and the catch below then returns null.
			File recordDir = new File(filePath).getParentFile();
			if (!recordDir.exists()) {
				recordDir.mkdirs();
			}
			option.setRecordFileDirectory(recordDir.getAbsolutePath());
			MultipartUploadTask uploadTask = new MultipartUploadTask(file, option, saveCallback);
			// The task runs on the SDK's shared executor. The handler is read from the task
			// object, so it is available even before the task starts.
			SharedComponent.getExecutorService().execute(uploadTask);
			handler = uploadTask.getTaskHandler();
		} catch (Exception e) {
			Log.e(TAG, "resumableUploadVideo failed !", e);
		}
		return handler;
	}

	// 图片的下载，提供了同步和异步下载方法

	/**
	 * 异步下载文件
	 * @param filePath
	 * @param storeFilePath
	 * @param type
	 * @param getFileCallback
	 */
	public static void downLoadImageAsync(String filePath, String storeFilePath, int type,
			GetFileCallback getFileCallback) {
		// Exceptions while building the file are dropped without logging, so nothing reaches the
		// caller from this method in that case.
		try {
			OSSFile file = getDownloadFile(filePath, type);
			file.downloadToInBackground(storeFilePath, getFileCallback);
		} catch (Exception e) {
		}
	}

	/**
	 * 同步下载文件
	 * @param filePath
	 * @param storeFilePath
	 * @param type
	 * @throws FileNotFoundException
	 * @throws OSSException
	 */
	public static void downLoadImgeSync(String filePath, String storeFilePath, int type) throws FileNotFoundException,
			OSSException {
		// filePath is the remote object name here; storeFilePath is the local target.
		OSSFile file = getDownloadFile(filePath, type);
		file.downloadTo(storeFilePath);
	}

	/**
	 * 断点下载
	 * @param filePath 文件路径
	 * @param storeFilePath 文件保存路径
	 * @param type
	 * @param getFileCallback
	 * @return
	 */
	public static TaskHandler resumableDownloadVideo(String filePath, String storeFilePath, int type,
			GetFileCallback getFileCallback) {
		TaskHandler handler = null;
		try {
			OSSFile file = getDownloadFile(filePath, type);
			handler = file.ResumableDownloadToInBackground(storeFilePath, getFileCallback);
		} catch (Exception e) {
		}
		// Null when looking up the file or starting the download threw.
		return handler;
	}

	/**
	 * 同步上传文件
	 * @param filePath
	 * @param kind
	 * @param type
	 * @throws FileNotFoundException
	 * @throws OSSException
	 */
	private static void uploadSync(String filePath, String kind, int type) throws FileNotFoundException, OSSException {
		// Null or empty paths are ignored.
		if (!TextUtils.isEmpty(filePath)) {
			OSSFile file = getUploadFile(filePath, kind, type);
			file.upload();
		}
	}

	/**
	 * 异步上传文件
	 * @param filePath
	 * @param kind
	 * @param type
	 * @param saveCallback
	 */
	private static void uploadAsync(String filePath, String kind, int type, SaveCallback saveCallback) {
		if (!TextUtils.isEmpty(filePath)) {
			try {
				OSSFile file = getUploadFile(filePath, kind, type);
				file.uploadInBackground(saveCallback);
			} catch (Exception e) {
				Log.e(TAG, "uploadAsync error ", e);
			}
		}
	}

	/**
	 * 根据文件路径生成OssFile
	 * @param filePath
	 * @param kind
	 * @param type
	 * @return
	 * @throws FileNotFoundException
	 */
	private static OSSFile getUploadFile(String filePath, String kind, int type) throws FileNotFoundException {
		OSSFile file;
		// Only the IMAGE kind gets a content-based name with an extension. Any other kind, such as
		// VIDEO, gets the path hash with no extension, so re-uploading the same path reuses the
		// same name.
		if (IMAGE.equals(kind)) {
			file = getFile(getFileNameByContent(filePath), type);
		} else {
			file = getFile(getFileNameByUrl(filePath), type);
		}
		// The object name is fixed by getFile first; this call then attaches the local source and
		// its content type.
		file.setUploadFilePath(filePath, kind);
		return file;
	}

	private static OSSFile getDownloadFile(String filePath, int type) throws FileNotFoundException {
		return getFile(filePath, type);
	}

	/**
	 * 获取对应bucket中的OssFile
	 * @param fileName
	 * @param type
	 * @return
	 * @throws FileNotFoundException
	 */
	private static OSSFile getFile(String fileName, int type) throws FileNotFoundException {
		// Any type other than TYPE_PIC or TYPE_AVATRA resolves to the video bucket through
		// getBucketName.
		OSSBucket bucket = service.getOssBucket(getBucketName(type));
		return service.getOssFile(bucket, fileName);
	}

	/**
	 * 获取用于上传byte字节的文件
	 * @param type
	 * @param fileName
	 * @return
	 */
	private static OSSData getData(int type, String fileName) {
		OSSBucket bucket = service.getOssBucket(getBucketName(type));
		OSSData ossData = service.getOssData(bucket, fileName);
		// The MD5 upload check is turned on only for byte uploads; the file upload paths never
		// enable it.
		ossData.enableUploadCheckMd5sum();
		return ossData;
	}

	/**
	 * 根据文件内容设置文件名称
	 * @param filePath
	 * @return
	 */
	private static String getFileNameByContent(String filePath) {
		String name = "";
		// This runs before the file is read, so the extension comes from the file name only
		// whatever the file holds.
		String postfix = getPostfix(filePath);
		FileInputStream is = null;
		try {
			is = new FileInputStream(filePath);
			// Any failure to open or hash the file is ignored and leaves name empty, which the
			// check below handles.
			name = MD5Utils.getMD5(is);
		} catch (Exception e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (TextUtils.isEmpty(name)) {
			// The fallback mixes in a random UUID, so the same file can get a different name on
			// each call once reading fails.
			name = MD5Utils.getStringMD5(filePath + UUID.randomUUID());
		}
		// For example, a content hash "AB12" for "/x/p.PNG" gives "ab12.PNG": only the hash is
		// lowercased, the extension keeps its case.
		return name.toLowerCase() + postfix;
	}

	private static String getFileNameByData(byte[] data) {
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		return MD5Utils.fastGetMD5(stream).toLowerCase();
	}

	/**
	 * 根据文件路径file生成文件名称
	 * @param filePath
	 * @return
	 */
	private static String getFileNameByUrl(String filePath) {
		return MD5Utils.getMD5(filePath);
	}

	private static String getPostfix(String filePath) {
		// Keeps the dot, e.g. "/a/b.png" gives ".png". A file name with no '.' gives an empty
		// postfix.
		String fileName = new File(filePath).getName();
		int dot = fileName.lastIndexOf(".");
		return dot < 0 ? "" : fileName.substring(dot, fileName.length());
	}

	public static String getBucketName(int type) {
		// Maps 0 to the picture bucket and 1 to the avatar bucket. Every other value, not only
		// TYPE_VIDEO, maps to the video bucket.
		return type == TYPE_PIC ? BUCKET_HOST_ID_PIC : type == TYPE_AVATRA ? BUCKET_HOST_ID_AVATRA
				: BUCKET_HOST_ID_VIDEO;
	}

	public static String getAvatarUrl(String bucketName, String os) {
		return getUrl(bucketName, os);
	}

	public static String getPicUrl(String bucketName, String os) {
		return getUrl(bucketName, os);
	}

	private static String getUrl(String bucketName, String os) {
		// An empty bucket name gives "". os is appended unchecked. For example, "prirenix-avatar"
		// with "k.jpg" puts "avatar" into the template, then adds "k.jpg".
		return TextUtils.isEmpty(bucketName) ? "" : URL.replace("bucket", getBucket(bucketName)) + os;
	}

	private static String getBucket(String bucketName) {
		// Takes the text after the last '-', e.g. "prirenix-pic" gives "pic". A name with no '-'
		// is returned whole.
		return bucketName.substring(bucketName.lastIndexOf("-") + 1, bucketName.length());
	}

	private static String getScaleUrl(String bucketName, String os, int width, int height, int radius,
			String sufix, boolean outputPng) {
		// No empty-bucket check here, unlike getUrl.
		StringBuilder builder = new StringBuilder(IMG_SCALE_URL);
		// 指定图片缩放大小
		builder.append(os).append("@").append(width).append("w").append("_").append(height).append("h");
		// 缩放裁剪参数
		builder.append("_1e_1c_0l");
		// 指定圆角弧度
		if (radius > 0) {
			// The radius segment and sufix are added only for a positive radius.
			builder.append("_").append(radius).append(sufix);
		}
		// 输出格式转换
		if (outputPng) {
			builder.append(".png");
		}
		// The replacement runs on the whole built string, so any "bucket" text inside os is
		// replaced as well. For example, os "a.jpg", 200x100, radius 10 via getPicScaleUrl gives
		// "a.jpg@200w_100h_1e_1c_0l_10-2ci" after the host.
		return builder.toString().replace("bucket", getBucket(bucketName));
	}

	public static String getPicScaleUrl(String bucketName, String os, int width, int height, int radius) {
		return getScaleUrl(bucketName, os, width, height, radius, "-2ci", false);
	}

	/**
	 * Uses size for both width and height and always adds ".png".
	 */
	public static String getAvatarScaleUrl(String bucketName, String os, int size, int radius) {
		return getScaleUrl(bucketName, os, size, size, radius, "-1ci", true);
	}

	public static String getVideoUrl(String bucketName, String os) {
		return getUrl(bucketName, os);
	}

	public static String getOssLink(String bucketName, String os) {
		String url = "";
		// Both arguments must be non-empty, or the result is "". Unlike getUrl, the full bucket
		// name is inserted, not the part after '-'.
		if (!TextUtils.isEmpty(bucketName) && !TextUtils.isEmpty(os)) {
			StringBuilder builder = new StringBuilder("http://bucket.oss-cn-beijing.aliyuncs.com/");
			url = builder.toString().replace("bucket", bucketName) + os;
		}
		return url;
	}

}
