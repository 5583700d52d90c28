/*
 * Downloads an APK from a link into the SD-card APK folder with xUtils HttpUtils, then opens the
 * system installer on the saved file. downloadApp builds the target path, stores the callback and
 * keeps the returned HttpHandler. The xUtils callbacks are forwarded to the AppDownloadCallback.
 * stop, resume and cancle act on that saved handler, so they need a prior downloadApp call that
 * got past the storage check.
 */
package com.valrono.prirenix.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.valrono.prirenix.R;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ConfigHttp;
import com.valrono.prirenix.utlis.storage.FileUtils;

import java.io.File;

/**
 * AppDownloader
 * 
 * app 下载器
 * 
 */
public class AppDownloader {

	private Context context;
	private AppDownloadCallback callback;

	private HttpHandler httpHandler;

	public AppDownloader(Context context) {
		this.context = context;
	}

	public void downloadApp(String link, final AppDownloadCallback callback) {
		String filePath = getStorePath(link);
		// A null path means no SD card is available; the user gets a toast, and no download starts
		// and no callback fires.
		if(TextUtils.isEmpty(filePath)){
			ToastUtils.showDefault(context, R.string.sdcard_no_available, 1);
			return;
		}
		
		// Saved for stop, resume and cancle; the anonymous callback below uses the final parameter
		// directly instead.
		this.callback = callback;

		HttpUtils http = new HttpUtils();
		ConfigHttp.config(http);

		httpHandler = http.download(link, filePath, new RequestCallBack<File>() {
			/**
			 * file 下载的文件
			 */
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// The caller hears of success before the installer is launched on the file.
				if (callback != null)
					callback.onSuccess(responseInfo.result);
				
				if(responseInfo.result != null)
					install(responseInfo.result);
			}

			@Override
			public void onStart() {
				if (callback != null)
					callback.onStart();
			}

			/**
			 * @param total
			 *            文件总大小
			 * @param current
			 *            当前下载的大小
			 * @param isUploading
			 */
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (callback != null)
					callback.onLoading(total, current);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (callback != null) {
					// An empty failure message is replaced with a fixed fallback text before it
					// reaches the callback.
					if (TextUtils.isEmpty(msg))
						msg = "未知错误！";
					callback.onFailure(msg);
					Log.i("name", "====" + msg);
				}
			}
		});

	}

	private String getStorePath(String link) {
		if (FileUtils.getSDCardFile(false) == null)
			return null;
		return FileUtils.getApkPath().getPath() + splitLink(link);
	}

	private String splitLink(String link) {
		int index = link.lastIndexOf("/");
		return link.substring(index, link.length());
	}

	private void install(File file){
    	Intent intent = new Intent();
    	intent.setAction(Intent.ACTION_VIEW);
    	// Needed because the stored context may not be an Activity.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	// The package-archive MIME type on a file URI makes the system offer to install the APK.
    	intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
    	context.startActivity(intent);
    }
	
	public void stop() {
		httpHandler.pause();
		if(callback != null)
			callback.onStop();
	}

	public void resume() {
		httpHandler.resume();
		if(callback != null)
			callback.onResume();
	}

	public void cancle() {
		httpHandler.cancel();
		if(callback != null)
			callback.onCancel();
	}

	public interface AppDownloadCallback {

		void onCancel();
		void onResume();
		void onStop();
		void onStart();

		/**
		 * 
		 * @param file
		 *            下载下来的文件
		 */
		void onSuccess(File file);

		void onLoading(long total, long current);

		void onFailure(String msg);
	}

}
