/*
 * Singleton controller for sharing: it posts requests for a note's share content and for inviting
 * contacts from another platform, and saves a shared image to the device. saveImg takes a Uri
 * carrying the image URL and requires a logged-in user. It downloads the file with xUtils
 * HttpUtils into the download directory, inserts it into MediaStore, and finishes the calling
 * Activity once the download completes or fails.
 */
package com.valrono.prirenix.controllor;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.share.ShareInfoBean;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.storage.FileUtils;

import java.io.File;

public class ShareController extends Controller {
	private static final String TAG = "ShareController";
	private static ShareController shareController;
	/**
	 * This string equals the name of saveImg below.
	 */
	public static final String METHOD_SAVE_IMG = "saveImg";

	private ShareController() {
	}

	public static ShareController getInstance() {
		if (shareController == null) {
			shareController = new ShareController();
		}
		return shareController;
	}

	public void getShareContent(long noteID, String sharePlatform, int shareType,
								final ClientUtils.RequestCallback<ShareInfoBean> callback) {
		String url = CommonUrl.getShareInfoUrl(noteID, sharePlatform, shareType);
		// This is sent as a POST, and the whole bean is passed on without unwrapping.
		ClientUtils.post(url, new ClientUtils.RequestCallback<ShareInfoBean>() {
			@Override
			public void onSuccess(ShareInfoBean shareInfoBean) {
				if (shareInfoBean != null) {
					callback.onSuccess(shareInfoBean);
				} else {
					callback.onFailed(-1, "load err");
				}
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				callback.onFailed(errorCode, errorMsg);
			}
		}, ShareInfoBean.class);
	}

	public void getInviteOtherSns(String platform){
		// Nothing is sent for guests, and the response is ignored on both paths.
		if(AccountManager.getInsatnce().getAccountInfo().isLoginUser()){
			String url = CommonUrl.getInviteOtherSns(platform);
			ClientUtils.post(url, new ClientUtils.RequestCallback<CommonBean>() {
				@Override
				public void onSuccess(CommonBean o) {
					
				}

				@Override
				public void onFailed(int errorCode, String errorMsg) {
					
				}
			}, CommonBean.class);
			
		}
	}
	
	public void saveImg(final Context context,Uri uri){
		if(!AccountManager.getInsatnce().getAccountInfo().isLoginUser()){
			CommonUtils.openLoginRegisteActiviy(context);
		}else{
			HttpUtils httpUtils = new HttpUtils();
			final String filename = System.currentTimeMillis() + ".jpg";
			// The file name is the current time in milliseconds plus ".jpg", placed inside the
			// download directory.
			final String filePath = FileUtils.getDownloadPath().getPath() + "/" + filename;
			try{
				String imageUrl = uri.getQueryParameter("extra_img_url");
				httpUtils.download(imageUrl , filePath , new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// context must be an Activity, since every completed download path casts
						// it and calls finish.
						if(responseInfo != null){
							try{
								// insertImage adds the downloaded file to the device media store;
								// if this throws, a fail toast is shown and the Activity is still
								// finished.
								MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath , filename  , null);
								ToastUtils.showSuccess(R.string.download_success);
							}catch(Exception e){
								e.printStackTrace();
								ToastUtils.showFail(R.string.download_failed);
							}
							((Activity)context).finish();
						}else{
							ToastUtils.showFail(R.string.download_failed);
							((Activity)context).finish();
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						ToastUtils.showFail(R.string.download_failed);
						((Activity)context).finish();
					}

				});
			}catch(Exception e){
				// An exception while starting the download is only logged: no toast appears and
				// the Activity stays open.
				Log.i(TAG, "getBindPhoneVerifyCode failed", e);
			}
			// The savePic event fires right after the download is started, before its result is
			// known.
			EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "savePic");
		}
	}

	/**
	 * Empty: this controller serves no XAction requests.
	 */
	@Override
	protected void getDataFromServer(XAction xAction,
			com.valrono.prirenix.controllor.OnDataCallback call) {
	}

}
