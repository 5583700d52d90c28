/*
 * Shows unread-count badges for six opType categories and opens the matching notification screens.
 * The fragment registers with the MessageHelper singleton in onCreateView and unregisters in
 * onDestroy. onDymicsCountChanged maps each opType key to one TextView badge. Click handlers bound
 * by xUtils clear their own opType count before opening NotifyActivity with a type string, while
 * remin_notify opens NotifyitemActivity without clearing anything.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.activity.NotifyActivity;
import com.valrono.prirenix.activity.NotifyitemActivity;
import com.valrono.prirenix.utlis.MessageHelper;

import java.util.Map;

public class RemindFragment extends BaseStateFragment  implements MessageHelper.OnDymicsCountChangedListenner{
	private static final String TAG = "RemindFragment";
	@ViewInject(R.id.text_me)
	private TextView text_me;
	@ViewInject(R.id.text_zan)
	private TextView text_zan;
	@ViewInject(R.id.text_cai)
	private TextView text_cai;
	@ViewInject(R.id.text_remind)
	private TextView text_remind;
	@ViewInject(R.id.text_message)
	private TextView text_message;
	@ViewInject(R.id.text_notify)
	private TextView text_notify;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.remind_fragment_layout, null);
		ViewUtils.inject(this, view);
		// Registered only after injection, so callbacks always find the TextViews bound.
		MessageHelper.getHelper().addOnDymicsCountChangedListenner(this);
		return view;
	}

	@OnClick(R.id.remin_notify)
	private void intentnotify(View view) {
		Intent intent = new Intent(getActivity(), NotifyitemActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.remin_me)
	private void remind_me(View view) {
		// Clears the count before navigating, so the badge can drop through the listener callback.
		MessageHelper.getHelper().clearDynamicsCount("opType3");
		startActivity("remind");
	}

	@OnClick(R.id.comment)
	private void comment(View view) {
		MessageHelper.getHelper().clearDynamicsCount("opType4");
		startActivity("comment");
	}

	@OnClick(R.id.praise)
	private void praise(View view) {
		MessageHelper.getHelper().clearDynamicsCount("opType5");
		startActivity("praise");
	}

	@OnClick(R.id.getguanzhu)
	private void getguanzhu(View view) {
		MessageHelper.getHelper().clearDynamicsCount("opType2");
		startActivity("guanzhu");
	}

	@OnClick(R.id.getcai)
	private void getcai(View view) {
		MessageHelper.getHelper().clearDynamicsCount("opType6");
		startActivity("cai");
	}

	/**
	 * Overloads startActivity with a String; the type travels in the NOTIFY_EMA extra for
	 * NotifyActivity to read.
	 */
	private void startActivity(final String type) {
		Intent intent = new Intent(getActivity(), NotifyActivity.class);
		intent.putExtra("NOTIFY_EMA", type);
		startActivity(intent);
	}

	private void setMsgCount(TextView textView, String count) {
		// A null, empty or "0" count hides the badge; any other string, such as "12", is shown as
		// it is.
		if("0".equals(count) || TextUtils.isEmpty(count)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(count);
		}
	}

	@Override
	public void onDetach(){
		super.onDetach();
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView so the singleton stops calling this
		// fragment.
		MessageHelper.getHelper().removeOnDymicsCountChangedListenner(this);
	}

	@Override
	public void onDymicsCountChanged(int totleDymicsCount, Map<String, String> dymicMap) {
		// A key missing from dymicMap yields null, which hides that badge.
		setMsgCount(text_notify, dymicMap.get("opType1"));
		setMsgCount(text_message, dymicMap.get("opType2"));
		setMsgCount(text_remind, dymicMap.get("opType3"));
		setMsgCount(text_me, dymicMap.get("opType4"));
		setMsgCount(text_zan, dymicMap.get("opType5"));
		setMsgCount(text_cai, dymicMap.get("opType6"));
	}
}
