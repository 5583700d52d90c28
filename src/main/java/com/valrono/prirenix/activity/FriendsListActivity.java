/*
 * Lets the user pick friends in FriendListFragment and returns the picks to the caller that opened
 * it through showFriendsList. setChooseCount updates the counter and shows the finish button only
 * while the count is above zero. Finish returns RESULT_OK with the checked users under
 * extra_users; back returns RESULT_CANCELED with no data.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.fragment.FriendListFragment;

import java.util.ArrayList;

public class FriendsListActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TextView titleTv;
	@ViewInject(R.id.user_count)
	private TextView chooseCount;
	@ViewInject(R.id.finish_btn)
	private View view;
	private FriendListFragment fragment;
	/**
	 * Extra key for the users passed in; the result uses a different key, extra_users.
	 */
	public static final String CHECKED_USERS = "checkedUser";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list_activity_layout);
		ViewUtils.inject(this);
		setTitleTv();
		initFragment();
	}

	private void setTitleTv() {
		titleTv.setText(R.string.add_friends);
	}

	public void setChooseCount(final int count) {
		chooseCount.setText(String.valueOf(count));
		if(count > 0){
			view.setVisibility(View.VISIBLE);
		}else{
			view.setVisibility(View.GONE);
		}
	}

	private void initFragment(){
		fragment = new FriendListFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_root, fragment).commit();
	}

	@OnClick(R.id.left)
	public void onBackClick(View view){
		setResult(RESULT_CANCELED);
		finish();
	}

	@OnClick(R.id.finish_btn)
	public void onFinishClick(View view){
		Intent intent = new Intent();
		// getCheckedDatas is read at click time, so the result holds whatever is checked when
		// finish is pressed.
		intent.putParcelableArrayListExtra("extra_users",fragment.getCheckedDatas());
		setResult(RESULT_OK,intent);
		finish();
	}

	/**
	 * Opens the picker with checkedUsers already checked.
	 */
	public static void showFriendsList(Activity activity, int requestCode, ArrayList<UserExtInfo> checkedUsers) {
		Intent intent = new Intent();
		intent.setClass(activity, FriendsListActivity.class);
		intent.putParcelableArrayListExtra(CHECKED_USERS, checkedUsers);
		activity.startActivityForResult(intent, requestCode);
	}

}
