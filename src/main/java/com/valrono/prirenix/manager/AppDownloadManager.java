/*
 * Downloads a file from a link into the app's APK directory and then opens it with the system
 * package installer. downloadApp checks the link and the SD card, builds the target path from the
 * link's last segment and hands the transfer to an xUtils HttpUtils. The HttpUtils callbacks pass
 * start, progress, success and failure on to the caller's AppDownloadCallback. On success the
 * caller is told first, and then install launches a view intent on the downloaded file.
 */
package com.valrono.prirenix.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.valrono.prirenix.R;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ConfigHttp;
import com.valrono.prirenix.utlis.storage.FileUtils;

import java.io.File;

public class AppDownloadManager {
	/**
	 * Used only to start the install activity.
	 */
	private Context context;

	public AppDownloadManager(Context context) {
		this.context = context;
	}

	public void downloadApp(String link, final AppDownloadCallback callback) {
		// The link must be valid before a store path can be derived from it
		if (TextUtils.isEmpty(link)) {
			ToastUtils.showFail(R.string.url_error,
					Toast.LENGTH_LONG);
			return;
		}
		String storePath = getStorePath(link);
		// The store path is already built at this point, but with no SD card the download never
		// starts and no callback fires.
		if (FileUtils.getSDCardFile(false) == null) {
			ToastUtils.showFail(R.string.sdcard_no_available,
					Toast.LENGTH_LONG);
			return;
		}
		HttpUtils httpUtils = new HttpUtils();
		ConfigHttp.config(httpUtils);
		httpUtils.download(link, storePath, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				if (callback != null) {
					callback.onSuccess(responseInfo.result);
				}
				if (responseInfo.result != null) {
					install(responseInfo.result);
				}
			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			// An empty error message is replaced with a fixed fallback text, so the callback
			// always gets a non-empty string.
			@Override
			public void onFailure(HttpException e, String arg1) {
				if (callback != null) {
					if (TextUtils.isEmpty(arg1)) {
						arg1 = "未知错误！";
					}
					callback.onFailure(arg1);
					Log.i("name", "====" + arg1);
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (callback != null) {
					callback.onLoading(total, current);
				}
			}
		});
	}

	private String getStorePath(String link) {
		return FileUtils.getApkPath().getPath() + splitLink(link);
	}

	private String splitLink(String link) {
		int index = link.lastIndexOf("/");
		return link.substring(index, link.length());
	}

	private void install(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such as
		// an application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public interface AppDownloadCallback {
		public void onSuccess(File file);

		public void onFailure(String msg);

		public void onLoading(long total, long current);

		public void onStart();
	}
}
