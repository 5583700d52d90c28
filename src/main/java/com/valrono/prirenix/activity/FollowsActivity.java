/*
 * Shows FollowedFragment for one user in a mode chosen by the type extra. toFollowsActivity passes
 * type and userId; initData reads them, rejects any type other than TYPE_USERCENTER_FOLLOWS or
 * TYPE_USERCENTER_FUNS, sets the matching title and places the fragment in fragment_root.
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
import com.valrono.prirenix.fragment.FollowedFragment;

public class FollowsActivity extends BaseActivity {
	
	private static final String TAG = "FllowsActivity";
	
	private static final String USERID_EXT = "userId";
	
	private static final String TYPE_EXT = "type";
	
	private FollowedFragment followedFragment;
	
	private long userId;
	
	private int type;
	
	@ViewInject(R.id.follows_title_layout)
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fllows_layout);
		ViewUtils.inject(this);
		initData();
	}
	
	private void initData(){
		Intent intent = getIntent();
		// Missing extras default to -1; a type of -1 fails the check below.
		type = intent.getIntExtra(TYPE_EXT, -1);
		userId = intent.getLongExtra(USERID_EXT, -1);
		// An unsupported type throws IllegalArgumentException from onCreate, so the activity never
		// shows.
		if(FollowedFragment.TYPE_USERCENTER_FOLLOWS != type && FollowedFragment.TYPE_USERCENTER_FUNS != type){
			throw new IllegalArgumentException("type must = FollowedFragment.TYPE_USERCENTER_FOLLOWS "+
			" or "+" FollowedFragment.TYPE_USERCENTER_FUNS ");
		}
		initTitle();
		followedFragment = new FollowedFragment();
		followedFragment.setType(type);
		followedFragment.setUserId(userId);
		// replace leaves this fragment as the only one in fragment_root.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_root, followedFragment).commit();
	}
	
	private void initTitle(){
		if(FollowedFragment.TYPE_USERCENTER_FOLLOWS == type){
			title.setText(R.string.follows);
		}else if(FollowedFragment.TYPE_USERCENTER_FUNS == type){
			title.setText(R.string.funs);
		}
	}
	
	@OnClick(R.id.follows_back)
	private void onBackClicked(View view){
		finish();
	}
	
	/**
	 * Launched with startActivity, so no result is returned to the caller.
	 */
	public static void toFollowsActivity(Activity activity, int type, long userId){
		Intent intent = new Intent();
		intent.setClass(activity, FollowsActivity.class);
		intent.putExtra(TYPE_EXT, type);
		intent.putExtra(USERID_EXT, userId);
		activity.startActivity(intent);
	}
}
