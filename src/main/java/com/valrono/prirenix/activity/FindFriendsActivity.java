/*
 * Lists users found either from the Weibo account's friends or from the phone's contacts, the
 * source being chosen by the extra_type query parameter of the launching intent's data URI. The
 * Weibo path authorizes through AuthorizationHelper and then asks UserController for matching
 * users. The contacts path reads phone numbers on a worker thread and sends them to UserController
 * from the UI thread. Both paths show a progress indicator and fill UserAdapter on success; they
 * reveal the no-data view on an empty result or a failure. UserAdapter stays registered with
 * UserController as a data notifier from init until onDestroy.
 */
package com.valrono.prirenix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.user.FindUserItem;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.utlis.ContactUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.login.AuthorizationHelper;

import java.util.List;
import java.util.Map;

public class FindFriendsActivity extends BaseActivity {

	private AuthorizationHelper authHelper;

	@ViewInject(R.id.friend_listview)
	private LoadMoreListView friendsListView;

	private UserAdapter userAdapter;

	@ViewInject(R.id.llyt_no_data_view)
	private LinearLayout noDataView;

	/**
	 * Name of the data-URI query parameter whose value, EXTRA_SINA_FRIENDS or
	 * EXTRA_CONTACT_FRIENDS, picks the friend source; any other value loads nothing and leaves the
	 * list empty.
	 */
	public static final String EXTRA_TYPE = "extra_type";

	public static final String EXTRA_SINA_FRIENDS = "extra_sina_friends";

	public static final String EXTRA_CONTACT_FRIENDS = "extra_contact_friends";
	private Context mContext = this;
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;

	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_friends);
		ViewUtils.inject(this);
		init();
	}

	@Override
	protected boolean isWhiteTitleBg() {
		return true;
	}

	@OnClick(R.id.left)
	public void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ToastUtils.dismissProgress();
	}

	private void init() {
		userAdapter = new UserAdapter(this);
		Intent intent = getIntent();
		if (intent != null) {
			// The type comes from the data URI's query string, not from intent extras, so callers
			// open this screen with a URI carrying extra_type=extra_sina_friends or
			// extra_type=extra_contact_friends.
			type = intent.getData().getQueryParameter(EXTRA_TYPE);
			if (EXTRA_SINA_FRIENDS.equals(type)) {
				tvTitle.setText(getResources().getString(R.string.sina_friends));
				authWeibo();
			} else if (EXTRA_CONTACT_FRIENDS.equals(type)) {
				tvTitle.setText(getResources().getString(R.string.contacts_friends));
				loadContactFriends();
			}
			// Registering the adapter lets UserController call notifyDataChange to redraw the
			// rows; onDestroy unregisters it.
			UserController.getInstance().addDataNotifier(userAdapter);
			friendsListView.setAdapter(userAdapter);
		}
	}

	private void authWeibo() {
		authHelper = new AuthorizationHelper(this);
		authHelper.startAuthorization("weibo", new AuthorizationHelper.AuthorizationListener() {

			@Override
			public void onStartGetPlatformInfo() {

			}

			@Override
			public void onSuccess(Map<String, String> params) {
				// String.valueOf turns a missing entry into the text "null" rather than a null
				// reference.
				String access_token = String.valueOf(params.get("token"));
				String uid = String.valueOf(params.get("uid"));
				loadSinaFriends(access_token, uid);
			}

			@Override
			public void onFailed(int status, String des) {
			}
		});
	}

	private void loadSinaFriends(String access_token, String uid) {
		ToastUtils.showProgress();
		UserController.getInstance().getSinaUids(access_token, uid, mContext, new ClientUtils.RequestCallback<List<UserExtInfo>>() {

			@Override
			public void onSuccess(List<UserExtInfo> data) {
				ToastUtils.dismissProgress();
				userAdapter.setData(data);
				// An empty result only reveals the no-data view; the adapter still receives the
				// empty list, and nothing here hides the view again.
				if (data.size() == 0) {
					noDataView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed(int status, String des) {
				ToastUtils.dismissProgress();
				noDataView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void loadContactFriends() {
		ToastUtils.showProgress();
		// Reading the contacts happens off the UI thread
		new Thread() {
			@Override
			public void run() {

				// getPhoneNums runs on this worker thread and returns a single string; an empty
				// string is treated below as having no contacts.
				final String phoneNums = ContactUtils.getInstance(FindFriendsActivity.this).getPhoneNums();
				// Everything after reading the contacts, including view changes and the network
				// call, is posted back to the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// isDestroyed is checked here and again in each callback, so nothing
						// touches the views once it is set while work was pending.
						if (!isDestroyed){
							if (phoneNums.length() == 0) {
								ToastUtils.dismissProgress();
								noDataView.setVisibility(View.VISIBLE);
							} else {
								UserController.getInstance().getFindByContacts(phoneNums, new ClientUtils.RequestCallback<List<UserExtInfo>>() {
									@Override
									public void onSuccess(List<UserExtInfo> data) {
										if (!isDestroyed) {
											ToastUtils.dismissProgress();
											userAdapter.setData(data);
											if (data.size() == 0) {
												noDataView.setVisibility(View.VISIBLE);
											}
										}
									}

									@Override
									public void onFailed(int status, String des) {
										if (!isDestroyed) {
											ToastUtils.dismissProgress();
											noDataView.setVisibility(View.VISIBLE);
										}
									}
								});
							}
						}
					}
				});

			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded to authHelper, the helper that authWeibo created.
		authHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UserController.getInstance().removeDataNotifier(userAdapter);
	}

	/**
	 * Row adapter for UserExtInfo items: each row inflates find_user_item, and a ViewHolder passes
	 * the item to its FindUserItem view. As a DataNotifier it reacts only to notifyDataChange, by
	 * redrawing the current rows.
	 */
	class UserAdapter extends BaseAdapterInject<UserExtInfo> implements DataNotifier {

		public UserAdapter(Context context) {
			super(context);
		}

		@Override
		public int getConvertViewId(int position) {
			return R.layout.find_user_item;
		}

		@Override
		public BaseHolderInject<UserExtInfo> getNewHolder(int position) {
			return new ViewHolder();
		}

		class ViewHolder extends BaseHolderInject<UserExtInfo> {
			@ViewInject(R.id.find_user_item)
			FindUserItem userItem;

			@Override
			public void loadData(UserExtInfo data, int position) {
				userItem.setData(data);
			}
		}

		@Override
		public void notifyDataChange() {
			notifyDataSetChanged();
		}

		@Override
		public void deleteData(int type, long... userIds) {

		}

		@Override
		public void addData(int type, long... userIds) {

		}
	}
}
