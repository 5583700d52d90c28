/*
 * Shows a note image attachment in a zoomable view and lets the user fetch the full-size image or
 * save a copy. initData picks the source: an image already in the download directory, otherwise
 * the scaled URL. initView labels the progress button with the original's size, taken from the
 * attachment or from the Content-Length read on a worker thread. Tapping the button downloads the
 * original and reports progress through myhandler, and onDestroy cancels an unfinished download.
 * setAttacheInfo must be called before the view is created.
 */
package com.valrono.prirenix.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.note.NoteAttacheInfo;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.utlis.storage.FileUtils;
import com.valrono.prirenix.view.ProgressButton;
import com.valrono.prirenix.view.ZoomImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImagePreviewFragment extends BaseStateFragment {

	@ViewInject(R.id.iv_note_show)
	private ZoomImageView imageView;

	@ViewInject(R.id.pb_download)
	private ProgressButton showOriginBtn;

	@ViewInject(R.id.rl_image_show_download)
	private RelativeLayout downloadBtn;

	private String filePath;
	private String imageUrl;
	private String imageCompressUrl;
	private String localUrl;
	/**
	 * True while no original download is running. It is cleared when a download starts and set
	 * back only on failure, so taps during or after a successful download do nothing.
	 */
	private boolean ifDownload = true;
	/**
	 * Handle of the original download, kept so onDestroy can cancel it.
	 */
	private HttpHandler<File> handler;
	private NoteAttacheInfo attacheInfo;
	private static final int ORIGINAL_DOWNLOAD_ONLODING = 1;
	private static final int ORIGINAL_DOWNLOAD_COMPLETE = 2;
	private static final int UPDATE_IMAGE_NUM = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.image_preview_fragment, null);
		ViewUtils.inject(this, view);
		// initData must run before initView, and both dereference attacheInfo, so it has to be set
		// beforehand.
		initData();
		initView();
		return view;
	}

	private void initView() {
		long orginSize = attacheInfo.getAttachmentOriginSize();
		// A zero size means the attachment does not carry the original size, so it is read from
		// the server instead.
		if (orginSize == 0) {
			showOriginBtn.setText(getResources().getString(R.string.origin_img_show));
			new Thread() {

				@Override
				public void run() {
					super.run();
					try {
						URL u = new URL(imageUrl);
						HttpURLConnection urlcon = (HttpURLConnection) u.openConnection();
						int fileLength = urlcon.getContentLength();
						urlcon.disconnect();
						// Converts to MB with two decimals, and integer division first drops
						// anything below 10 KB. For example, 2,345,678 bytes gives 234, then 2.34.
						float num = fileLength / 10000;
						num = (float) Math.round(num) / 100;
						Message msg = new Message();
						msg.what = UPDATE_IMAGE_NUM;
						Bundle bundle = new Bundle();
						bundle.putFloat("imgNum", num);
						msg.setData(bundle);
						// Posted to myhandler instead of setting the text here, because this runs
						// on a worker thread.
						myhandler.sendMessage(msg);

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			}.start();
		} else {
			float num = orginSize / 10000;
			num = (float) Math.round(num) / 100;
			showOriginBtn.setText(getResources().getString(R.string.origin_img_show) + num + "M");
			showOriginBtn.setPostInvalidate();
		}

		showOriginBtn.setOnProgressButtonClickListener(new ProgressButton.OnProgressButtonClickListener() {
			@Override
			public void onClickListener() {
				if (ifDownload) {
					if (attacheInfo != null) {
						downloadCompressImg(imageUrl);
					}
				}
			}
		});

		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// localUrl decides how to save. If it is empty, nothing is local yet, so the
				// scaled image is downloaded. A .jpg path is an already saved copy. Anything else
				// is the extensionless original from downloadCompressImg, which is moved to its
				// URL file name.
				if (TextUtils.isEmpty(localUrl)) {
					// 下载图片
					downloadImg(attacheInfo.getImgScaleUrlBaseWidth(2));
				} else if (localUrl.contains(".jpg")) {
					ToastUtils.showSuccess(R.string.download_success);
				} else {
					// 以原图文件名保存到下载目录
					File file = new File(localUrl);
					String newFileName = FileUtils.getDownloadPath().getPath() + "/" + imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
					file.renameTo(new File(newFileName));
					ToastUtils.showSuccess(R.string.download_success);
				}
			}
		});
	}

	/**
	 * Applies progress, completion and size updates from the download callbacks and the size
	 * thread to showOriginBtn.
	 */
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ORIGINAL_DOWNLOAD_ONLODING:
				showOriginBtn.setProgress(msg.arg1);
				break;
			case ORIGINAL_DOWNLOAD_COMPLETE:
				showOriginBtn.setVisibility(View.INVISIBLE);
				break;
			case UPDATE_IMAGE_NUM:
				Bundle bundle = msg.getData();
				showOriginBtn.setText(getResources().getString(R.string.origin_img_show) + bundle.getFloat("imgNum") + "M");
				showOriginBtn.setPostInvalidate();
				break;
			}
		}
	};

	private void initData() {
		imageUrl = attacheInfo.getImageUrl();
		if (!TextUtils.isEmpty(imageUrl)) {
			imageCompressUrl = attacheInfo.getImgScaleUrlBaseWidth(2);
			// Keeps the leading slash and drops the extension, so ".../b123.png" gives "/b123",
			// the same name downloadCompressImg saves under.
			String imageName = imageUrl.substring(imageUrl.lastIndexOf("/"), imageUrl.lastIndexOf("."));
			if (FileUtils.existSDcardFile(FileUtils.getDownloadPath().getPath() + imageName)) {
				localUrl = FileUtils.getDownloadPath().getPath() + imageName;
				showOriginBtn.setVisibility(View.INVISIBLE);
				Uri uri = Uri.fromFile(new File(localUrl));
				setLoadImageView(uri.toString());
			} else if (FileUtils.existSDcardFile(FileUtils.getDownloadPath().getPath() + imageName + ".jpg")) {
				localUrl = FileUtils.getDownloadPath().getPath() + imageName + ".jpg";
				showOriginBtn.setVisibility(View.INVISIBLE);
				Uri uri = Uri.fromFile(new File(localUrl));
				setLoadImageView(uri.toString());
			} else {
				setLoadImageView(imageCompressUrl);
			}
		}
	}

	private void setLoadImageView(String url) {
		try {
			ImageGetter.fetchBitmap(getContext(), imageView, url);
		} catch (Exception e) {
			Log.i("NoteImageShowActivity", "init data failed!", e);
			// Any fetch failure is rethrown unchecked, so it aborts view creation.
			throw new RuntimeException("NoteImageShowActivity initData error");
		}
	}

	public void downloadImg(String url) {
		ToastUtils.showProgress();
		HttpUtils httpUtils = new HttpUtils();
		// A timestamp name keeps repeated saves from overwriting each other.
		final String fileName = System.currentTimeMillis() + ".jpg";
		final String filePath = FileUtils.getDownloadPath().getPath() + "/" + fileName;
		httpUtils.download(url, filePath, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				ToastUtils.dismissProgress();
				// 保存图片至相册
				try {
					// A failed gallery save is only printed, and the success toast still shows.
					FileUtils.saveOriginImage(getActivity(), filePath, fileName);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				ToastUtils.showSuccess(R.string.download_success);
			}

			@Override
			public void onFailure(HttpException e, String message) {
				ToastUtils.dismissProgress();
				ToastUtils.showSuccess(R.string.download_failed);
			}
		});
	}

	public void downloadCompressImg(String imgCompressUrl) {
		// Cleared before the request so repeated taps cannot start parallel downloads.
		ifDownload = false;
		HttpUtils httpUtils = new HttpUtils();
		String imageName = imgCompressUrl.substring(imgCompressUrl.lastIndexOf("/"), imgCompressUrl.lastIndexOf("."));
		filePath = FileUtils.getDownloadPath().getPath() + imageName;
		handler = httpUtils.download(imgCompressUrl, filePath, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				localUrl = filePath;
				Uri uri = Uri.fromFile(new File(filePath));
				ImageGetter.fetchBitmap(getContext(), imageView, uri.toString());
			}

			@Override
			public void onFailure(HttpException e, String message) {
				ifDownload = true;
				ToastUtils.showSuccess(R.string.origin_img_show_failed);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// Percentage done, e.g. 512 of 2048 bytes gives 25.
				int i = (int) ((float) current / (float) total * 100);
				Message msg = new Message();
				msg.what = ORIGINAL_DOWNLOAD_ONLODING;
				msg.arg1 = i;
				myhandler.sendMessage(msg);
				// Reaching the total hides the button, and onDestroy relies on that to tell a
				// finished file from a partial one.
				if (total == current) {
					myhandler.sendEmptyMessage(ORIGINAL_DOWNLOAD_COMPLETE);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			if (!handler.isCancelled()) {
				handler.cancel();
				// A still-visible button means the download never completed, so the partial file
				// at filePath is removed.
				if (showOriginBtn.getVisibility() == View.VISIBLE) {
					FileUtils.deleteSDcardFile(filePath);
				}
			}
		}
	}

	public void setAttacheInfo(NoteAttacheInfo attacheInfo) {
		this.attacheInfo = attacheInfo;
	}

}
