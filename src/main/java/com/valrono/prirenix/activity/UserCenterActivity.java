/*
 * Opens a user profile named in the intent's data URI. It shows SelfCenterFragment when
 * AccountManager.isSelf matches the id or name, and UserCenterFragment otherwise.
 */
package com.valrono.prirenix.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.fragment.SelfCenterFragment;
import com.valrono.prirenix.fragment.UserCenterFragment;
import com.valrono.prirenix.utlis.Log;

public class UserCenterActivity extends BaseActivity
{
	private static final String TAG = "UserCenterActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_activity_layout);
		initData();
	}
	
	private void initData() 
	{
		try 
		{
			// data_id takes precedence over data_name, and with neither set nothing is shown. A
			// missing URI or a non-numeric id throws, and the exception is only logged.
			Uri uri = getIntent().getData();
			String userIdStr = uri.getQueryParameter("data_id");
			String userName = uri.getQueryParameter("data_name");
			if (!TextUtils.isEmpty(userIdStr)) 
			{
				long userId = Long.parseLong(userIdStr);
				showWithUserId(userId);
			}
			else if (!TextUtils.isEmpty(userName))
			{
				showWithName(userName);
			}
		} 
		catch (Exception e)
		{
			Log.e(TAG, UserCenterActivity.class.getName() + "initData error", e);
		}
		finally
		{
			System.gc();
		}
	}

	private void showWithUserId(long userId) {
		Fragment fragment;
		if (AccountManager.getInsatnce().isSelf(userId)) {
			fragment = new SelfCenterFragment();
		} else {
			// Only views of other users' profiles are counted as a user_info_detail event.
			fragment = UserCenterFragment.getInstance(userId);
			//统计点击个人中心的次数
			EventHandler.instance.handleEvent(EventHandler.LEVEL_NECESSARY, "user_info_detail");
		}
		// replace removes any fragment already in fragment_root before the new one is shown.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_root, fragment).show(fragment).commit();
	}
	
	private void showWithName(String userName) {
		Fragment fragment;
		if (AccountManager.getInsatnce().isSelf(userName)) {
			fragment = new SelfCenterFragment();
		} else {
			fragment = UserCenterFragment.getInstance(userName);
			//统计点击个人中心的次数
			EventHandler.instance.handleEvent(EventHandler.LEVEL_NECESSARY, "user_info_detail");
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_root, fragment).show(fragment).commit();
	}
	
}
