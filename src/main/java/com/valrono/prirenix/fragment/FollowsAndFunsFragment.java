/*
 * Shows a paged list of user ids, either the users a given user follows or that user's followers,
 * chosen by type "follows" or "funs". setType and setUserId must be called before the view is
 * built, because getContentView runs init, initView and load straight away and each of them reads
 * type and userId. Each successful load appends one page of ids to the inner adapter and advances
 * pageNum. The adapter looks up each id's user details from UserController when a row is drawn. It
 * is also registered with UserController as a DataNotifier, so changes from outside redraw rows or
 * add ids, and it is unregistered when the fragment detaches or the view is rebuilt.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.StarUserActivity;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.user.UserInfoItem;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.ArrayList;
import java.util.List;

public class FollowsAndFunsFragment extends BaseNoDataFragment {
	/**
	 * Expected to be "follows" or "funs"; any other value leaves the empty-state text unset and
	 * the text unstyled, yet the list still loads with this value passed to UserController.
	 */
	private String type;
	@ViewInject(R.id.listview)
	private LoadMoreListView listView;
	/**
	 * Next page to request, starting at 1; it is raised only after a successful response, so a
	 * failed page is asked for again on the next load-more.
	 */
	private int pageNum = 1;
	private ListAdapter adapter;
	private Activity activity;
	private long userId;
	/**
	 * Set in init from the account; when it equals userId the fragment shows the viewer's own-list
	 * texts and, for follows, the add-follow button.
	 */
	private long loginUserId;

	@Override
	public View getContentView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.funs_follows_list_layout, null);
		ViewUtils.inject(this, view);
		init();
		initView();
		load();
		return view;
	}

	private void init() {
		// Must be read before the branches below, which compare it with userId.
		loginUserId = AccountManager.getInsatnce().getAccountInfo().getUserId();

		if ("follows".equals(this.type)) {
			if (this.userId == this.loginUserId) {
				setNodataPromptText(getNoDataText(getActivity().getString(R.string.no_follow_new)));

			} else {
				setNodataPromptText(getNoDataText(getActivity().getString(R.string.other_no_follow_new)));
			}
			// 关注列表
			EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "seeFollows");
		} else if ("funs".equals(this.type)) {
			if (this.userId == this.loginUserId) {
				setNodataPromptText(getNoDataText(getActivity().getString(R.string.no_funs_new)));

			} else {
				setNodataPromptText(getNoDataText(getActivity().getString(R.string.other_no_funs_new)));
			}
			// 粉丝列表
			EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "seeFuns");
		}
	}

	/**
	 * Splits txt into a style2 run followed by a style3 run at fixed character offsets picked per
	 * list type and per own or other list; for example, the own follows text is styled 0-11 with
	 * style2 and 11-23 with style3. The offsets match the length of the chosen string resource, so
	 * editing that text means changing these numbers, and an end past the text length makes
	 * setSpan throw.
	 */
	private SpannableString getNoDataText(String txt) {

		SpannableString styledText = new SpannableString(txt);
		if ("follows".equals(this.type)) {
			if (this.userId == this.loginUserId) {
				styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style2), 0, 11,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style3), 11, 23,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style2), 0, 12,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style3), 12, 25,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else if ("funs".equals(this.type)) {
			if (this.userId == this.loginUserId) {
				styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style2),
						0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style3), 12, 20,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			} else {
				styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style2),
						0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style3), 10, 23,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

		}
		return styledText;

	}

	private void load() {
		UserController.getInstance().getFollowsOrFuns(this.type, this.pageNum, this.userId,
				new ClientUtils.RequestCallback<List<Long>>() {

					@Override
					public void onSuccess(List<Long> datas) {
						// Advanced first so the next load-more asks for the following page.
						pageNum++;

						adapter.addData(datas);

						// The first argument is true only when exactly 20 ids came back; a page of
						// 20 gives true and a page of 13 gives false.
						listView.setLoadMoreComplete(datas.size() == 20, true);
						showNoDataView(adapter.isEmpty());
						listView.setFooterAlwaysShow(true);
					}

					@Override
					public void onFailed(int code, String msg) {
						// pageNum is left alone here, so a retry fetches the same page.
						listView.setLoadMoreComplete(true, false);
						showNoDataView(adapter.isEmpty());
					}
				});
	}

	private void initView() {
		if (adapter != null) {
			UserController.getInstance().removeDataNotifier(adapter);
		}
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
		// Each load-more request calls load with the current pageNum.
		listView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
				load();
			}
		});

		// Registered here. A previous adapter is removed above when the view is recreated, and the
		// current one is removed in onDetach.
		UserController.getInstance().addDataNotifier(adapter);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for inflating row layouts in the adapter's getView.
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		UserController.getInstance().removeDataNotifier(adapter);

	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * listView is injected only in getContentView, so this must not be called before the view
	 * exists.
	 */
	public void setOverScrollEnable(boolean is) {
		this.listView.setTopOverScrollEnable(is);
	}

	/**
	 * The adapter of funs and follows.
	 */

	private class ListAdapter extends BaseAdapter implements DataNotifier {

		/**
		 * User ids in display order; row details are looked up by id each time a row is drawn.
		 */
		private List<Long> dataList = new ArrayList<Long>();

		public void setData(List<Long> datas) {
			dataList.clear();
			addData(datas);
		}

		public void addData(List<Long> datas) {
			dataList.addAll(datas);
			notifyDataSetChanged();
			// Called after every change to the list, so the empty view stays in step with the list
			// contents.
			showNoData();
		}

		public void deleteDatas(List<Long> datas) {
			dataList.removeAll(datas);
			notifyDataSetChanged();
			showNoData();
		}

		/**
		 * When the list is empty, shows the no-data view, and only for the viewer's own follows
		 * list adds a button whose target is the action URL for StarUserActivity.
		 */
		private void showNoData() {
			if (dataList.size() == 0) {
				showNoDataView(true);
				if (loginUserId == userId && "follows".equals(type)) {
					setNodataClickBtnVisible(
							true,
							ActivityOperateAction.getActivityActionUrl(StarUserActivity.class.getName(), null),
							R.string.add_follow_core_new);
				}
			} else {
				showNoDataView(false);
			}

		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Details come from UserController's data at draw time, so a row shows whatever that
			// controller holds when it is drawn.
			long userId = dataList.get(position);
			UserExtInfo userExtInfo = UserController.getInstance().getData(userId);

			ViewHolder holder = null;
			// Rows are recycled: a layout is inflated only when no view is passed in, and its
			// holder is kept as the view tag so later reuse skips findViewById.
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.funs_follow_item_layout, null);
				holder = new ViewHolder();

				holder.userInfoItem = (UserInfoItem) convertView.findViewById(R.id.user_info_item);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.userInfoItem.setData(userExtInfo);
			return convertView;
		}

		@Override
		public void notifyDataChange() {
			// Called by UserController through DataNotifier; redraws rows without changing the id
			// list.
			notifyDataSetChanged();
		}

		@Override
		public void deleteData(int type, long... id) {

		}

		/**
		 * The type argument is not used; an id is added only if dataList does not already hold it,
		 * so with dataList [5, 7] and ids (7, 9), only 9 is appended.
		 */
		@Override
		public void addData(int type, long... id) {
			List<Long> list = new ArrayList<Long>();

			for (long id2 : id) {
				if (!dataList.contains(id2)) {
					list.add(id2);
				}
			}
			addData(list);
		}

		private class ViewHolder {
			UserInfoItem userInfoItem;
		}
	}

}
