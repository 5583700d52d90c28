/*
 * Uploads pictures, avatars and videos with temporary STS credentials. Each upload method starts
 * an STSTask. In the background it reuses the cached credentials in stsData unless they are
 * missing or locally expired, refetches them otherwise and saves them to preferences. On the main
 * thread it installs the token into the shared OSS service and hands the file to OSSUtils by type.
 * MySaveCallBack relays SDK results to the caller's OSSCallback and adds the bucket name for that
 * type.
 */
package com.valrono.prirenix.oss;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.sts.StsData;
import com.valrono.prirenix.utlis.PreferenceUtils;

public class OSSClient {

	private static OSSClient CLIENT;

	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private Context context;

	private StsData stsData;

	/**
	 * Keeps the application context, since the static instance outlives any caller, and loads
	 * credentials saved by an earlier run.
	 */
	private OSSClient(Context context) {
		this.context = context.getApplicationContext();
		stsData = getLocalOSSToken();
	}


	public static OSSClient getInstance(Context ctx) {
		if (CLIENT == null) {
			CLIENT = new OSSClient(ctx);
		}

		return CLIENT;
	}

	/**
	 * 上传图片到圈子
	 *
	 * @param filePath 图片路径
	 * @param callback 回调
	 */
	public void uploadPic(String filePath, OSSCallback callback) {
		// Type codes: OSSUtils.TYPE_PIC is a circle picture, TYPE_AVATRA an avatar, TYPE_VIDEO a
		// video. The code also selects the bucket name reported on success.
		new STSTask(filePath, OSSUtils.TYPE_PIC, callback).execute();
	}

	/**
	 * 上传图片到圈子
	 * @param data 图片二进制流
	 * @param callback 回调
	 */
	public void uploadPic(byte[] data, OSSCallback callback) {
		new STSTask(data, OSSUtils.TYPE_PIC, callback).execute();
	}

	/**
	 * 上传头像
	 * @param filePath 文件路径
	 * @param callback 回调
	 */
	public void uploadAvatar(String filePath, OSSCallback callback) {
		new STSTask(filePath, OSSUtils.TYPE_AVATRA, callback).execute();
	}

	/**
	 * 上传视频到圈子
	 * @param filePath 文件路径
	 * @param callback 回调
	 */
	public void uploadVideo(String filePath, OSSCallback callback) {
		new STSTask(filePath, OSSUtils.TYPE_VIDEO, callback).execute();
	}

	private StsData getOSSToken() {
		return OSSTokenUtils.getToken();
	}

	private StsData getLocalOSSToken() {
		String securityToken = PreferenceUtils.getSecurityToken(context);
		String accessKeyId = PreferenceUtils.getAccessKeyId(context);
		String accessKeySecret = PreferenceUtils.getAccessKeySecret(context);
		long expiration = PreferenceUtils.getExpiration(context);
		long localExpiration = PreferenceUtils.getLocalExpiration(context);


		StsData stsData = null;

		// Credentials are restored only when all three strings are non-empty and neither
		// expiration equals -1; otherwise null forces a fetch on the next upload.
		if (!TextUtils.isEmpty(securityToken) && !TextUtils.isEmpty(accessKeyId) && !TextUtils.isEmpty(accessKeySecret) && expiration != -1 && localExpiration != -1) {
			stsData = new StsData();
			stsData.setExpiration(expiration);
			stsData.setLocalExpiration(localExpiration);
			stsData.setSecurityToken(securityToken);
			stsData.setAccessKeyId(accessKeyId);
			stsData.setAccessKeySecret(accessKeySecret);
		}
		return stsData;
	}

	private void setLocalOSSToken(StsData stsData) {
		// A null argument writes nothing, so a failed fetch leaves the previously saved
		// credentials in preferences.
		if (stsData != null) {
			String securityToken = stsData.getSecurityToken();
			String accessKeyId = stsData.getAccessKeyId();
			String accessKeySecret = stsData.getAccessKeySecret();
			long expiration = stsData.getExpiration();
			long localExpiration = stsData.getLocalExpiration();

			PreferenceUtils.setSecurityToken(context, securityToken);
			PreferenceUtils.setAccessKeyId(context, accessKeyId);
			PreferenceUtils.setAccessKeySecret(context, accessKeySecret);
			PreferenceUtils.setExpiration(context, expiration);
			PreferenceUtils.setLocalExpiration(context, localExpiration);
		}
	}

	class STSTask extends AsyncTask<Void, Void, StsData> {

		OSSCallback callback;

		int type;

		String filePath;

		byte[] data;

		STSTask(String filePath, int type, OSSCallback callback) {
			this.type = type;
			this.filePath = filePath;
			this.callback = callback;
		}

		STSTask(byte[] data, int type, OSSCallback callback) {
			this.data = data;
			this.type = type;
			this.callback = callback;
		}

		@Override
		protected StsData doInBackground(Void... params) {
			// When a fetch fails, stsData becomes null, nothing is saved, and onPostExecute
			// reports failure; the field is shared by all tasks of this client.
			if(shouldRegetToken()) {
				stsData = getOSSToken();
			}

			setLocalOSSToken(stsData);

			return stsData;
		}

		private boolean shouldRegetToken() {
			// localExpiration is compared with System.currentTimeMillis, so it is read as epoch
			// milliseconds; reuse also needs getToken to return a token.
			return stsData == null || stsData.getToken() == null || stsData.getLocalExpiration() < System.currentTimeMillis();
		}

		@Override
		protected void onPostExecute(StsData stsData) {
			if (stsData == null) {
				if (callback != null) {
					// On failure the key argument carries the localized message and no exception
					// is passed.
					callback.onFailure(context.getString(R.string.oss_token_is_null), null);
				}
				return;
			}

			OSSFederationToken ossFederationToken = stsData.getToken();
			OSSServiceFactory.setOSSToken(ossFederationToken);
			if (type == OSSUtils.TYPE_AVATRA) {
				OSSUtils.uploadImageAsync(filePath, OSSUtils.TYPE_AVATRA, new MySaveCallBack(callback, type));
			} else if (type == OSSUtils.TYPE_PIC) {
				// A picture task tries the path first and the bytes second; with neither set
				// nothing is uploaded and no callback fires.
				if (filePath != null) {
					OSSUtils.uploadImageAsync(filePath, OSSUtils.TYPE_PIC, new MySaveCallBack(callback, type));
				} else if (data != null) {
					OSSUtils.uploadImageAsync(data, new MySaveCallBack(callback, type));
				}
			} else if (type == OSSUtils.TYPE_VIDEO) {
				// Only video uploads are resumable; the handler is passed to onPrepare so the
				// caller can cancel, and no other type calls onPrepare.
				UploadTaskHandler handler = OSSUtils.resumableUploadVideo(filePath, new MySaveCallBack(callback, type));
				if(callback != null) {
					callback.onPrepare(handler);
				}
			}
		}
	}


	public interface OSSCallback {
		public void onSuccess(String key, String bucketName);

		public void onProgress(String key, int current, int total);

		public void onFailure(String key, OSSException e);

		/**
		 * Receives the handler for a resumable video upload; the shown code calls it for videos
		 * only.
		 */
		public void onPrepare(UploadTaskHandler taskHandler);
	}

	/**
	 * Adapts the SDK's SaveCallback to OSSCallback; every call is dropped when the caller passed a
	 * null callback.
	 */
	class MySaveCallBack extends SaveCallback {
		OSSCallback callback;

		int type;

		MySaveCallBack(OSSCallback callback, int type) {
			this.callback = callback;
			this.type = type;
		}

		@Override
		public void onSuccess(String key) {
			if (callback != null) {
				callback.onSuccess(key, getBucketName());
			}
		}

		@Override
		public void onProgress(String key, int current, int total) {
			if (callback != null) {
				callback.onProgress(key, current, total);
			}
		}

		@Override
		public void onFailure(String key, OSSException e) {
			if (callback != null) {
				callback.onFailure(key, e);
			}
		}

		private String getBucketName() {
			return OSSUtils.getBucketName(type);
		}
	}
}
