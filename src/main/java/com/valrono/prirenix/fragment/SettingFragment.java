/*
 * Settings screen that shows the installed version name, opens the account-safety, privacy, about
 * and share screens, logs out, and checks for a newer app version. The version check first tests
 * the network, then sets isChecking, shows a progress HUD and requests an AppBean through
 * ClientUtils. On success it shows either an up-to-date notice or a dialog that can start a
 * download through DownLoadManager. isAttached, set in onAttach and onDetach, gates both
 * callbacks, and isChecking stops a second request while one is pending.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.activity.AboutUsActivity;
import com.valrono.prirenix.activity.AccountSafeActivity;
import com.valrono.prirenix.activity.PrivacyActivity;
import com.valrono.prirenix.activity.ShareActivity;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.appversion.AppBean;
import com.valrono.prirenix.device.AppInfo;
import com.valrono.prirenix.device.DeviceAppInfo;
import com.valrono.prirenix.device.DeviceInfoBuilder;
import com.valrono.prirenix.download.DownLoadManager;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.storage.FileUtils;
import com.valrono.prirenix.view.alertview.AlertView;
import com.valrono.prirenix.view.alertview.OnItemClickListener;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;

import java.io.File;

public class SettingFragment extends BaseFragment{
	
	private boolean isAttached;
	private File rootFile;
	/**
	 * Set when a version request starts; cleared by either callback while the fragment is
	 * attached.
	 */
	private boolean isChecking;

	@ViewInject(R.id.setting_cache_size)
	private TextView cacheSizeView;
	
	@ViewInject(R.id.setting_current_version_text)
	private TextView currentVersionView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_fragment_layout,null);
		ViewUtils.inject(this,view);
		// Resolves the storage root from FileUtils before anything reads rootFile.
		initRootFile();
		setCurrentVersion();
		return view;
	}
	
	private void setCurrentVersion(){
		AppInfo appInfo = AppInfo.getAppInfo(getActivity());
		currentVersionView.setText(appInfo.getVersionName());
	}
	
	private void setCacheSize(){
		String sizeStr = "0M";
		if(rootFile != null){
		}
		cacheSizeView.setText(sizeStr);
	}
	
	private String formatCacheSize(long size){
		return "10M";
	}
	
	private void initRootFile(){
		rootFile = FileUtils.prireNixFile();
	}
	
	@OnClick(R.id.setting_account_safe)
	private void onAccountSafeClick(View view){
		// Reports the event at LEVEL_NECESSARY before navigating.
		handleEvent(EventHandler.LEVEL_NECESSARY,"account_safe");
		Intent intent = new Intent(getActivity(),AccountSafeActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.setting_private_settting)
	private void onPrivateClick(View view){
		PrivacyActivity.toPrivacyActivity(getActivity());
	}
	
	@OnClick(R.id.setting_clear_cache)
	private void onClearCacheClick(View view){
		
	}

	@OnClick(R.id.setting_about_us)
	private void onAboutUsClicked(View view){
		AboutUsActivity.toAboutUsActivity(getActivity());
	}
	
	@OnClick(R.id.setting_out_comment)
	private void onCommentUsClick(View view){
		
	}
	
	@OnClick(R.id.setting_current_version)
	private void onCurrentVersionClick(View view){
		checkUpdate();
	}
	
	@OnClick(R.id.setting_bt_logout)
	private void onLogoutClick(View view){
		((PrireNixApp)getActivity().getApplication()).logout();
		handleEvent(EventHandler.LEVEL_NECESSARY,"logout");
	}
	
	private void handleEvent(int eventLevel, String eventCode){
		// Forwards to the shared EventHandler instance.
		EventHandler.instance.handleEvent(eventLevel, eventCode);
	}
	
	@OnClick(R.id.setting_recommed_friends)
	private void onRecommendFriendClick(View view){
		ShareActivity.showShare(getActivity());
	}
	
	@OnClick(R.id.setting_out_feed_back)
	private void onFeedBackClick(View view){
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isAttached = true;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		isAttached = false;
	}
	
	private void checkUpdate(){
		// A tap during a pending check only shows the progress HUD again and sends no second
		// request.
		if(isChecking){
			SVProgressHUD.showWithStatus(getActivity(), R.string.check_update);
			return;
		}
		checkAppVersion(getActivity());
	}
	
	private void checkAppVersion(Context context){
		// Offline, it shows an info message and returns without touching isChecking.
		if(!CommonUtils.isNetworkCanUse(context)){
			SVProgressHUD.showInfoWithStatus(context, R.string.network_instability);
			return;
		}
		isChecking = true;
		SVProgressHUD.showWithStatus(getActivity(), R.string.check_update);
		AppInfo appInfo = AppInfo.getAppInfo(getActivity());
		DeviceAppInfo deviceAppInfo = DeviceInfoBuilder.getDeviceAppInfo();
		String url = CommonUrl.getAppVersionUrl(appInfo, deviceAppInfo);
		ClientUtils.get(getActivity(), url, new ClientUtils.RequestCallback<AppBean>() {

			@Override
			public void onSuccess(AppBean appBean) {
				if(isAttached){
					SVProgressHUD.dismissImmediately(getActivity());
					// A missing version object or an empty version string counts as already up to
					// date.
					if(appBean.getAppVersion() == null 
							|| TextUtils.isEmpty(appBean.getAppVersion().getAppVersion())){
						SVProgressHUD.showInfoWithStatus(getActivity(), R.string.is_the_newest_version);
					}else{
						showInstallNewVersionDialog(appBean.getAppVersion());
					}
					// Reset only after the notice or the dialog has been shown.
					isChecking = false;
				}
			}

			@Override
			public void onFailed(int key, String error) {
				if(isAttached){
					isChecking = false;
					SVProgressHUD.dismiss(getActivity());
					showHttpFinish(error);
				}
			}
		}, AppBean.class);
	}
	
	private void showHttpFinish(String errorMsg){
		// An empty message, or one equal to the generic unkonwn_error text, is replaced by
		// check_new_version_failed; any other message is shown as it is.
		String msg = TextUtils.isEmpty(errorMsg) || getString(R.string.unkonwn_error).equals(errorMsg) ? 
				getResources().getString(R.string.check_new_version_failed) : errorMsg;
		SVProgressHUD.showErrorWithStatus(getActivity(), msg);
	}
	
	/**
	 * Takes the appversion bean's AppInfo, not the device AppInfo imported above, so the fully
	 * qualified name is needed to tell them apart.
	 */
	private void showInstallNewVersionDialog(final com.valrono.prirenix.bean.appversion.AppInfo info){
		AlertView alert = new AlertView(getString(R.string.has_new_version), info.getContent()
				, getString(R.string.cancel), getResources().getStringArray(R.array.download_now),
				getActivity(), AlertView.Style.Alert, new OnItemClickListener(){

					@Override
					public void onItemClick(Object o, int position) {
						// Only position 0, the first entry of download_now, starts a download;
						// other positions do nothing here.
						if(position == 0){
							DownLoadManager.getInsatnce().addDonwmloadLink(getActivity(), info.getDownloadLink(), null);
						}
					}
				});
		alert.setCancelable(true);
		alert.show();
	}
}
