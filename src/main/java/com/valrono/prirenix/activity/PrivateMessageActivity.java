/*
 * Hosts a PrivateMessageFragment under a title bar with a back button and a clear button. The
 * fragment is looked up in R.id.fragment_root first and is created and added only when absent, so
 * a recreated activity reuses the one the fragment manager restored. Clear taps go to the
 * fragment's clearPm. setClearVisibility is public so other code can show or hide that button.
 */
package com.valrono.prirenix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.fragment.PrivateMessageFragment;
import com.valrono.prirenix.utlis.ToastUtils;

public class PrivateMessageActivity extends BaseActivity {
	private static final String TAG = "PrivateMessageActivity";

	private PrivateMessageFragment fragment;

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.clear)
	private View clear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_activity_layout);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		title.setText(R.string.pm_text);

		fragment = (PrivateMessageFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_root);

		if (fragment == null) {
			fragment = new PrivateMessageFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_root, fragment).commit();
		}
	}

	@OnClick(R.id.back)
	public void onBackClick(View v) {
		finish();
	}

	@OnClick(R.id.clear)
	public void onClearClicked(View v) {
		fragment.clearPm();
	}

	/**
	 * true shows the button; false uses GONE, so it takes no layout space.
	 */
	public void setClearVisibility(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		clear.setVisibility(visibility);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any progress display left showing by ToastUtils when the screen is destroyed.
		ToastUtils.dismissProgress();
	}
}
