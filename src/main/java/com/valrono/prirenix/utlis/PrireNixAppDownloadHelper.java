package com.valrono.prirenix.utlis;

import android.view.View;

import com.valrono.prirenix.R;
import com.valrono.prirenix.activity.BaseActivity;
import com.valrono.prirenix.bean.appversion.AppInfo;
import com.valrono.prirenix.task.download.DownLoadManager;
import com.valrono.prirenix.view.alertview.AlertView;
import com.valrono.prirenix.view.alertview.OnBackPressListener;
import com.valrono.prirenix.view.prirenix.download.PromptUpdateView;

import java.io.File;

/**
 * 应用升级: 显示新版本对话框, 确认后在对话框中下载并显示进度, 下载完成后 AppDownloader 打开安装界面
 */
public class PrireNixAppDownloadHelper {

	private static final PrireNixAppDownloadHelper helper = new PrireNixAppDownloadHelper();

	public static PrireNixAppDownloadHelper getHelper() {
		return helper;
	}

	/**
	 * @param checkActive 对话框关闭后是否接着检查活动弹窗 (首页的自动检查为 true)
	 */
	public void showInstallNewVersionDialog(BaseActivity activity, AppInfo appInfo, boolean checkActive) {
		// 本应用正在下载时不再弹出
		if (DownLoadManager.getInstance().isPrireNixAppDownloading()) {
			ToastUtils.showSuccess(R.string.is_down_loading);
			if (checkActive) {
				CommonUtils.checkHasActive(activity);
			}
			return;
		}
		new UpdateDialog(activity, appInfo, checkActive).show();
	}

	private static class UpdateDialog implements PromptUpdateView.PromptUpdateListener,
			DownLoadManager.DownLoadListener, OnBackPressListener {
		private final BaseActivity activity;
		private final String link;
		private final boolean checkActive;
		private final AlertView alertView;
		private final PromptUpdateView updateView;
		private boolean downloading;
		private boolean failed;

		UpdateDialog(BaseActivity activity, AppInfo appInfo, boolean checkActive) {
			this.activity = activity;
			this.link = appInfo.getDownloadLink();
			this.checkActive = checkActive;
			updateView = new PromptUpdateView(activity);
			updateView.setUpdateInfo(appInfo);
			updateView.setPromptUpdateListener(this);
			alertView = new AlertView(null, null, null, null, activity, AlertView.Style.Alert, null);
			alertView.addExtViewWithBackground(updateView);
			alertView.setOnBackPressListener(this);
		}

		void show() {
			alertView.show();
		}

		@Override
		public void onStartUpdate(View view) {
			if (downloading) {
				return;
			}
			DownLoadManager manager = DownLoadManager.getInstance();
			if (failed) {
				// 失败的任务留在停止队列中, 要从那里重新开始
				manager.startFailedTask(activity, link, true, this);
				downloading = true;
			} else {
				downloading = manager.addDownloadLink(activity, link, true, this);
			}
			updateView.setUpdateSelected(downloading);
		}

		@Override
		public void onCancelUpdate(View view) {
			// 失败的任务也要取消: 否则它留在停止队列中, 管理器仍当作本应用在下载
			if (downloading || failed) {
				DownLoadManager.getInstance().cancel(activity, link, true);
			}
			alertView.dismiss();
			if (checkActive) {
				CommonUtils.checkHasActive(activity);
			}
		}

		@Override
		public boolean onBackPress() {
			onCancelUpdate(null);
			return true;
		}

		@Override
		public void onLoading(long total, long current, int progress) {
			updateView.setProgress(progress);
		}

		@Override
		public void onSuccess(File file) {
			downloading = false;
			alertView.dismiss();
		}

		@Override
		public void onFailure(String msg) {
			downloading = false;
			failed = true;
			updateView.setUpdateSelected(false);
			updateView.setProgress(0);
			ToastUtils.showFail(R.string.down_load_failed);
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onStop() {
		}

		@Override
		public void onResume() {
		}

		@Override
		public void onCancel() {
		}
	}
}
