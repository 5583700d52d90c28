/*
 * Base activity that gets an upload token in the background and then hands a video and its
 * screenshot to a bound UploaderService, passing the service's broadcasts on to hooks that
 * subclasses can override. onStart binds the service and registers the receiver, and onDestroy
 * undoes both. A subclass calls startUpload. Its GetAccessAsyncTask fetches an UploadAccess, and
 * on status 200 upload checks the token, both files and the service connection before starting.
 * Broadcasts go through progress to onUploadStart, onUploadProgerss or onUploadComplete, and
 * failures go to onTokenError or onUploadError.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.yixia.upload.VUpload;
import com.yixia.upload.client.YixiaS3Client;
import com.yixia.upload.model.UploadAccess;
import com.yixia.upload.service.UploaderService;
import com.valrono.prirenix.Manifest;
import com.valrono.prirenix.utlis.Log;

import java.io.File;

/**
 * 视频上传
 */
public class UploadBaseActivity extends BaseActivity {

	private Activity activity;

	/**
	 * Set by startUpload and read by onUploadComplete to delete the local upload record; a later
	 * startUpload overwrites it, so only the latest path is cleaned up.
	 */
	private String videoPath;
	/**
	 * Holds the last token response with status 200; upload refuses to start while it is null or
	 * not 200.
	 */
	private UploadAccess access;
	boolean isRun = false;

	// set uploading context
	private UploaderService uploaderService;



	/**
	 * uploaderService is non-null only between onServiceConnected and onServiceDisconnected;
	 * upload() checks it before starting; onUploadComplete() uses it without a check.
	 */
	private ServiceConnection uploaderConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			uploaderService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			uploaderService = ((UploaderService.LocalBinder) service).getService();
		}
	};



	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null == context || null == intent) {
				return;
			}
			if ("com.yixia.vcamera.upload.broadcast".equals(intent.getAction())) {
				progress(intent);
			}
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;

	}

	@Override
	protected void onStart() {
		super.onStart();
		// 绑定上传服务
		bindUploadService();
	}


	/**
	 * 绑定上传服务
	 */
	private void bindUploadService() {
		bindService(new Intent(this, UploaderService.class), uploaderConnection, Context.BIND_AUTO_CREATE);
		IntentFilter intentFilter = new IntentFilter("com.yixia.vcamera.upload.broadcast");
		// From Android 13 the receiver is registered as not exported, so only this app's own
		// broadcasts reach it; earlier versions instead require the sender to hold the
		// UPLOAD_BROADCAST permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(uploadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(uploadReceiver, intentFilter, Manifest.permission.UPLOAD_BROADCAST, null);
		}
	}


	/**
	 * 上传状态
	 * 
	 * @param intent
	 */
	private void progress(Intent intent) {
		// type picks the hook below, and ext carries the value for type 101, narrowed to int (57L
		// becomes 57). Any other type falls through the switch and calls no hook.
		int type = intent.getIntExtra("type", 0);
		long ext = intent.getLongExtra("ext", 0);
		String path = intent.getStringExtra("path");
		int size = intent.getIntExtra("size", 0);

		isUploadFaith(intent, path);

		// 100: 开始, 101: 进度, 103: 上传完成
		switch (type) {
		case 100:

			onUploadStart();
			break;
		case 101: {
			int progress = (int) ext;
			onUploadProgerss(progress);
		}
			break;
		case 103: {// 上传完成
			String uploadThumb = intent.getStringExtra("upload_thumb");
			String mediaUrl = intent.getStringExtra("media_url");

			onUploadComplete(uploadThumb, mediaUrl);
		}
			break;
		}
	}


	protected void onUploadStart() {
		Log.d("Tag", "start--");
	}


	protected void onUploadProgerss(int progress) {
		Log.d("Tag", "progress=" + progress);
	}


	protected void onUploadComplete(String uploadThumb, String mediaUrl) {
		Log.d("Tag", "finish--");
		uploaderService.deleteLocUploadRecord(videoPath);
	}


	private void isUploadFaith(Intent intent, String path) {
		if (intent.hasExtra("status")) {
			int status = intent.getIntExtra("status", 3);
			switch (status) {
			case 3:
				intent.getIntExtra("size", 0);
				break;
			}
		}
		return;
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(uploadReceiver);
		unbindService(uploaderConnection);
		
	}






	/**
	 * start upload task
	 * 
	 * @param vidPath
	 * @param capturePath
	 * @param videoPath
	 */
	protected final void startUpload(String vidPath, String capturePath, String videoPath) {
		this.videoPath = videoPath;

		// The token request must finish before upload runs, so upload is reached only from
		// onPostExecute and never directly here.
		GetAccessAsyncTask getAccessTask = new GetAccessAsyncTask(vidPath, capturePath, videoPath);
		getAccessTask.execute();
	}

	private class GetAccessAsyncTask extends AsyncTask<Void, Void, UploadAccess> {
		String userId = "03030303";
		String weiboId = "";
		String nickName = "nickName";
		int sex = 1;
		String icon = "icon";
		String appID = "YOUR_APP_ID";
		String appSecret = "YOUR_APP_SECRET";
		String area = "anhui";
		String vidPath;
		String capturePath;
		String videoPath;


		public GetAccessAsyncTask(String vidPath, String capturePath, String videoPath) {
			super();
			this.vidPath = vidPath;
			this.capturePath = capturePath;
			this.videoPath = videoPath;
		}


		@Override
		protected UploadAccess doInBackground(Void... params) {
			// Runs off the main thread; the returned value, possibly null, is delivered to
			// onPostExecute on the main thread.
			return YixiaS3Client.getUploadAccess(activity, userId, weiboId, nickName, sex, icon, appID, appSecret, area);
		}


		@Override
		protected void onPostExecute(UploadAccess result) {
			super.onPostExecute(result);
			isRun = false;
			// Three outcomes: status 200 stores the token and starts the upload, any other status
			// passes the server's msg and status to onTokenError, and a null result reports -1.
			if (null != result && result.status == 200) {
				access = result;
				upload(vidPath, capturePath, videoPath);

			} else if (null != result) {

				onTokenError(result.msg, result.status);

			} else {
				onTokenError("获取token失败", -1);
			}
		}

	}



	/**
	 * upload video
	 * 
	 * @param vidPath
	 * @param capturePath
	 * @param videoPath
	 */
	private void upload(String vidPath, String capturePath, String videoPath) {
		// Checks run in a fixed order: token, screenshot file, video file, then service
		// connection. The first failure reports -1 and returns, so the service starts only when
		// all pass.
		if (null == access || access.status != 200) {

			onTokenError("获取token失败", -1);
			return;
		}

		// The token is set before the file checks, so it stays set even when a later check fails.
		VUpload.setUserToken(access.token);

		File capture = new File(capturePath);
		if (!capture.exists()) {
			onUploadError("视频截图文件不存在", -1);
			return;
		}

		File video = new File(videoPath);
		if (!video.exists()) {
			onUploadError("视频不存在", -1);
			return;
		}

		String title = "title";

		if (null == uploaderService) {
			onUploadError("上传服务未连接", -1);
			return;
		}

		// 开始上传
		uploaderService.start(vidPath, videoPath, capturePath, 10, "", 2, "", "", "", title, false, "");
	}



	protected void onTokenError(String msg, int status) {
		Log.d("Tag", msg + "," + status);
	}


	protected void onUploadError(String msg, int status) {
		Log.d("Tag", msg + "," + status);
	}
}
