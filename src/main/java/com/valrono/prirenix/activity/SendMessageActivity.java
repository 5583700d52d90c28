/*
 * Hosts one private-message fragment per user in a single screen, switching among them as new
 * data_id intents arrive. sendIds is a stack of user ids with the one shown at the front, and
 * fragments maps each id to its fragment; every method here changes the two together. A new id
 * pushes a fragment and hides the previous one. A known id is moved to the front and shown, with
 * all the others hidden. Back pops the front and finishes the activity when none remain.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.fragment.SendMessageFragment;
import com.valrono.prirenix.utlis.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class SendMessageActivity extends BaseActivity {
	
	private static final String TAG = "SendMessageActivity";

	/**
	 * User id to its conversation fragment, for every id in sendIds.
	 */
	private Map<Long, SendMessageFragment> fragments = new HashMap<Long, SendMessageFragment>();

	/**
	 * User ids, most recent first; the front id's fragment is the one shown.
	 */
	private LinkedList<Long> sendIds = new LinkedList<Long>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_pm_activity_layout);
		initData(getIntent());
		EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "sendPm");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData(intent);
	}

	private void initData(Intent intent) {
		Uri uri = intent.getData();
		try {
			// A missing or non-numeric data_id throws here and is only logged, leaving the current
			// conversation in place.
			long otheUserId = Long.parseLong(uri.getQueryParameter("data_id"));
			initView(otheUserId);
		} catch (Exception e) {
			Log.e(TAG, "initData error uri:" + uri, e);
		}finally{
			System.gc();
		}
	}

	private void initView(long otherUserId) {
		if (sendIds.contains(otherUserId)) {
			showExistFragment(otherUserId);
		} else {
			addFragment(otherUserId);
		}
	}

	private void addFragment(long sendUsserId) {
		SendMessageFragment sendMessageFragment = new SendMessageFragment();
		sendMessageFragment.setOtherUserId(sendUsserId);
		// Pushed first, so index 1 now holds the conversation shown until this call.
		sendIds.addFirst(sendUsserId);
		fragments.put(sendUsserId, sendMessageFragment);
		FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
		if (sendIds.size() > 1) {
			SendMessageFragment previousFragment = fragments.get(sendIds.get(1));
			tran.hide(previousFragment);
			previousFragment.onHidden();
		}
		tran.add(R.id.fragment_root, sendMessageFragment).show(sendMessageFragment);
		tran.commit();
		sendMessageFragment.onShow();
	}

	private void showExistFragment(long sendUsserId) {
		long id = sendIds.getFirst();
		// Only a non-front id is moved, and moving it keeps the relative order of the others.
		if (!(id == sendUsserId)) {
			sendIds.remove(Long.valueOf(sendUsserId));
			sendIds.addFirst(sendUsserId);
		}
		SendMessageFragment sendMessageFragment;
		FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
		int len = sendIds.size();
		if (len > 1) {
			sendMessageFragment = fragments.get(sendIds.get(0));
			tran.show(sendMessageFragment);
			sendMessageFragment.onShow();
			// Every fragment but the front one is hidden, not only the previous one.
			for (int i = 1; i < len; i++) {
				sendMessageFragment = fragments.get(sendIds.get(i));
				tran.hide(sendMessageFragment);
				sendMessageFragment.onHidden();
			}
		} else {
			sendMessageFragment = fragments.get(sendUsserId);
			tran.show(sendMessageFragment);
			sendMessageFragment.onShow();
		}
		tran.commit();
	}

	public void onBackClicked() {
		if (sendIds.isEmpty()) {
			finish();
			return;
		}
		if (sendIds.size() == 1) {
			// With one left, its fragment is not removed by a transaction; finishing the activity
			// ends it.
			SendMessageFragment fragment = fragments.remove(sendIds.removeFirst());
			fragment.onHidden();
			finish();
		} else {
			SendMessageFragment fragment = fragments.remove(sendIds.removeFirst());
			removeFragment(fragment);
			// The next id is now at the front and is shown through showExistFragment.
			long id = sendIds.getFirst();
			showExistFragment(id);
		}
	}

	private void removeFragment(SendMessageFragment fragment) {
		FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
		tran.remove(fragment);
		tran.commit();
		fragment.onHidden();
	}

	@Override
	public void onBackPressed() {
		onBackClicked();
	}

	/**
	 * Opens the conversation with this user, by the same data_id action the user center uses.
	 */
	public static void toSendPmActivity(Activity activity, UserExtInfo userExtInfo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("data_id", String.valueOf(userExtInfo.getUserId()));
		ActionUtils.runAction(activity, ActivityOperateAction.getActivityActionUrl(SendMessageActivity.class.getName(), params));
	}
}
