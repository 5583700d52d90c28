/*
 * Lets the user pick a post visibility, TYPE_PUBLICK or TYPE_HUFEN, and returns it to the calling
 * activity. The starting choice comes from the "extra_privacy" int extra, defaulting to
 * TYPE_PUBLICK. Taps on the two layouts set checkType and refresh their selected state. Finish
 * returns RESULT_OK with "extra_privacy" set; back returns RESULT_CANCELED with no data.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.view.SelectableLayout;

public class PrivacyChooseActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TextView titleTv;
	@ViewInject(R.id.privacy_public)
	private SelectableLayout publicLayout;
	@ViewInject(R.id.privacy_friends)
	private SelectableLayout friendLayout;

	public static int TYPE_PUBLICK = 0;
	public static int TYPE_HUFEN = 1;
	private int checkType = TYPE_PUBLICK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_choose_activity);
		ViewUtils.inject(this);
		setTitleTv();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// A value other than 0 or 1 leaves both layouts unselected, and finishing without a
			// tap returns that value unchanged.
			checkType = intent.getIntExtra("extra_privacy", TYPE_PUBLICK);
		}
		setSelected();
	}

	private void setTitleTv() {
		titleTv.setText(R.string.privacy_choose);
	}

	@OnClick(R.id.back)
	public void onBackClick(View v) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@OnClick(R.id.finish_tv)
	public void onFinsihClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("extra_privacy", checkType);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@OnClick(R.id.privacy_public)
	public void onPublicClick(View v) {
		checkType = TYPE_PUBLICK;
		setSelected();
	}

	@OnClick(R.id.privacy_friends)
	public void onFriendsClick(View v) {
		checkType = TYPE_HUFEN;
		setSelected();
	}

	/**
	 * Exactly one layout is selected whenever checkType is 0 or 1.
	 */
	private void setSelected() {
		publicLayout.setSelected(checkType == TYPE_PUBLICK);
		friendLayout.setSelected(checkType == TYPE_HUFEN);
	}

}
