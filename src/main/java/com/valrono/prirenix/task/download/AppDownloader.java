/*
 * Downloads an APK into a temporary file in the APK directory, renames it to its final name on
 * success and opens the package installer, relaying events to an AppDownloadCallback. stop, resume
 * and cancle act on the HttpHandler stored by downloadApp, so downloadApp must run first. Each new
 * download replaces the stored handler and callback.
 */
package com.valrono.prirenix.task.download;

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

public class AppDownloader {

    private static final String TEMP_NAME = "/temp.temp";

    private Context context;
    private HttpHandler httpHandler;
    private AppDownloadCallback callback;
    
    public AppDownloader(Context context) {
        this.context = context;
    }

    /**
     * 下载并安装应用，如果文件已存在，则直接安装
     */
    public void downloadApp(String url, final AppDownloadCallback calback) {
        final String path = getStorePath(url);
        // Worked example: for a url ending in "/a/b.apk", splitLink gives "/b.apk". So path is the
        // APK directory plus "/b.apk", and tempPath is the directory plus "/temp.temp_b.apk". A
        // url with no '/' makes substring throw.
        final String tempPath = getStoreTempPath() + splitLink(url).replace('/', '_');
        if (TextUtils.isEmpty(tempPath) || TextUtils.isEmpty(path)) {
            ToastUtils.showFail(R.string.sdcard_no_available);
            return;
        }
        final File file = new File(path);
        // A file already at the final path is installed and reported as a success without a
        // network request, and the callback is not stored.
        if (file != null && file.exists()) {
            install(file);
            if(calback != null) calback.onSuccess(file);
            return;
        }
        
        callback = calback;
        HttpUtils httpUtils = new HttpUtils();
		ConfigHttp.config(httpUtils);
		httpHandler = httpUtils.download(url, tempPath, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				if(responseInfo.result != null){
					// The temp file is renamed to the final path before install; install and
					// onSuccess run only when a callback was given.
					doRename(responseInfo.result, file);
					if (calback != null) {
						install(file);
				    	calback.onSuccess(file);
					}
				}
			}

			@Override
			public void onStart() {
				if (calback != null) {
					calback.onStart();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (calback != null) {
					// An empty error message is replaced with a fixed text, so the callback never
					// gets an empty one.
					if(TextUtils.isEmpty(msg)){
						msg = "未知错误！";
					}
					calback.onFailure(msg);
					Log.i("name", "====" + msg);
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (calback != null) {
					calback.onLoading(total, current);
				}
			}
		});
    }

	private void doRename(File tempFile, File appFile) {
		tempFile.renameTo(appFile);
	}

    private String getStoreTempPath() {
        return FileUtils.getApkPath().getPath() + TEMP_NAME;
    }

    private String getStorePath(String url) {
        return FileUtils.getApkPath().getPath() + splitLink(url);
    }

    private String splitLink(String link) {
        int index = link.lastIndexOf("/");
        return link.substring(index, link.length());
    }

    private void install(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
    
    public void stop() {
    	httpHandler.pause();
    	if(callback != null){
    		callback.onStop();
    	}
    }
    
    public boolean resume() {
    	boolean canResume = false;
    	// The handler is resumed either way; the result is true only when a callback is stored.
    	httpHandler.resume();
    	if(callback != null){
    		callback.onResume();
    		canResume = true;
    	}
		return canResume;
	}
    
    public void cancle() {
    	httpHandler.cancel();
    	if(callback != null){
    		callback.onCancel();
    	}
    }

    public interface AppDownloadCallback {
        void onStart();

        void onLoading(long total, long current);

        void onFailure(String msg);

        void onSuccess(File file);
        void onStop();
        void onResume();
        void onCancel();
    }


}
