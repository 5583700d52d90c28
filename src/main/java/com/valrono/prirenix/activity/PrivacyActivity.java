/*
 * Lets the user toggle two server-side privacy settings, "pm" and "at", shown as two selectable
 * switches. onCreate fetches the current Configure through UserController, and switch clicks are
 * honoured only after that fetch succeeds, tracked by the enable flag. Each click sends the
 * inverted value (1 to allow, 0 to deny). On success it flips the cached Configure and redraws
 * both switches, so the switches follow confirmed server state rather than the tap. Failures are
 * logged, and failed clicks also show a network toast.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.user.Configure;
import com.valrono.prirenix.bean.user.ConfigureBean;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.http.ClientUtils;

public class PrivacyActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "PrivacyActivity";

	@ViewInject(R.id.pm_switcher)
	private ClickableTextView pmSwitcher;
	@ViewInject(R.id.at_switcher)
	private ClickableTextView atSwitcher;

	/**
	 * Cached server settings; null until load succeeds, and only read once enable is true.
	 */
	private Configure configure;
	/**
	 * Stays false if the initial load fails, so every later switch click only shows the network
	 * toast.
	 */
	private boolean enable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_activity_layout);
		ViewUtils.inject(this);
		initView();
		load();
	}

	@Override
	protected boolean isWhiteTitleBg() {
		return true;
	}

	private void initView() {
		pmSwitcher.setOnClickListener(this);
		atSwitcher.setOnClickListener(this);
	}

	private void load() {
		UserController.getInstance().getConfigure(
				new ClientUtils.RequestCallback<ConfigureBean>() {
					@Override
					public void onSuccess(ConfigureBean data) {
						configure = data.getConfigure();
						setView();
						enable = true;
					}

					@Override
					public void onFailed(int code, String msg) {
						Log.i(TAG, "====code===" + code + "====msg====" + msg);
					}
				});
	}

	private void setView() {
		// A switch is selected when its setting is allowed.
		pmSwitcher.setSelected(configure.isPmAllowed());
		atSwitcher.setSelected(configure.isAtAllowed());
	}

	@OnClick(R.id.back)
	public void onBackClicked(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (!enable) {
			Toast.makeText(this, R.string.network_failed_msg, Toast.LENGTH_SHORT)
					.show();
		} else {
			int id = v.getId();
			switch (id) {
			case R.id.pm_switcher: {
				// The state is read before the request and its opposite is stored on success:
				// allowed (true) sends 0 and then calls setPm(0).
				final boolean pmState = configure.isPmAllowed();
				UserController.getInstance().userConfigure("pm", !pmState ? 1 : 0, new ClientUtils.RequestCallback<CommonBean>() {
					
					@Override
					public void onSuccess(CommonBean data) {
						// The local copy changes only after the server accepts, so a failed
						// request leaves the switch as it was.
						configure.setPm(pmState ? 0 : 1);
						setView();
					}
					
					@Override
					public void onFailed(int code, String msg) {
						Log.i(TAG, "====code===" + code + "====msg====" + msg);
						Toast.makeText(PrivacyActivity.this, R.string.network_failed_msg, Toast.LENGTH_SHORT)
								.show();
					}
				});
				// 埋点
				EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE,
						"allowPm");
			}
				break;
			case R.id.at_switcher: {
				// Same flow as the pm switch, applied to the "at" setting.
				final boolean atState = configure.isAtAllowed();
				UserController.getInstance().userConfigure("at", !atState ? 1 : 0, new ClientUtils.RequestCallback<CommonBean>() {
					
					@Override
					public void onSuccess(CommonBean data) {
						configure.setAt(atState ? 0 : 1);
						setView();
					}
					
					@Override
					public void onFailed(int code, String msg) {
						Log.i(TAG, "====code===" + code + "====msg====" + msg);
						Toast.makeText(PrivacyActivity.this, R.string.network_failed_msg, Toast.LENGTH_SHORT)
								.show();
					}
				});
				// 埋点
				EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE,
						"allowAt");
			}
				break;
			}
		}
	}

	public static void toPrivacyActivity(Activity activity) {
		activity.startActivity(new Intent(activity, PrivacyActivity.class));
	}
}
