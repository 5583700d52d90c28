/*
 * Loads a friend list from UserController. On a worker thread it turns the list into a sorted
 * sequence of section title rows and friend rows, then shows that sequence with an alphabet index
 * and a search box. Row clicks add users to or remove them from checkedDatas, and the count is
 * reported to the host, which must be a FriendsListActivity. Searches filter allFriendsDatas on a
 * worker thread and apply the result only if the search text is still the same when the filter
 * finishes.
 */
package com.valrono.prirenix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.activity.FriendsListActivity;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.user.RelationBean;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.seach.SearchView;
import com.valrono.prirenix.component.user.FriendsCheckItem;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.data.RelationData;
import com.valrono.prirenix.utlis.BeanUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.pinyin.Cn2Spell;
import com.valrono.prirenix.view.IndexView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FriendListFragment extends BaseNoDataFragment {

	@ViewInject(R.id.friend_list)
	private LoadMoreListView listView;
	@ViewInject(R.id.search_view)
	private SearchView searchView;
	@ViewInject(R.id.index_view)
	private IndexView indexView;
	/**
	 * Users ticked so far; getCheckedDatas returns this live list, not a copy.
	 */
	private ArrayList<UserExtInfo> checkedDatas = new ArrayList<UserExtInfo>();
	private FriendsAdapter adapter;
	/**
	 * The full sorted list. It is replaced as a whole on the UI thread in changeData and read by
	 * the search thread in filterDatas, hence volatile; search always filters from this list,
	 * never from the shown results.
	 */
	private volatile List<RelationData> allFriendsDatas = new ArrayList<RelationData>();
	/**
	 * Maps each section title to the position of its title row in the sorted list; filled by
	 * initIndexMap.
	 */
	private Map<String, Integer> mapIndex = new HashMap<String, Integer>();
	private int pageNum = 1;

	private int historySize = 3;
	private File historyFile;
	private LinkedList<Long> historyIds = new LinkedList<Long>();
	private LinkedList<RelationData> historyDatas = new LinkedList<RelationData>();
	private String name = ".history";
	/**
	 * Index entry that jumps to the top of the list instead of looking up mapIndex.
	 */
	private String firstIndex = "☆";
	private List<String> indexArray = new ArrayList<String>();
	/**
	 * Bound to the Looper of the thread that creates the fragment; initIndexMap uses it to move
	 * setIndexView off the worker thread.
	 */
	private Handler handler = new Handler();

	@Override
	public View getContentView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.friend_list_fragment_layout, null);
		ViewUtils.inject(this, view);
		setSearchView();
		setListView();
		loadData();
		return view;
	}

	private void initCheckedDatas() {
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			List<UserExtInfo> list = intent.getParcelableArrayListExtra("checkedUser");
			checkedDatas.addAll(list);
		}
	}

	private void setSearchView() {
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {

			@Override
			public void onSearch(String text) {

			}

			@Override
			public boolean onSearchInputClick() {
				return true;
			}

			@Override
			public void onDelete() {

			}

			@Override
			public void onCancel() {
				searchView.clearText();
			}
		});
		searchView.setSearchInputTextHint(R.string.search_friend);
		searchView.setTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit triggers a search with trimmed text; an empty result from trimming
				// restores the full list.
				String text = s.toString().trim();
				doSearch(text);
			}
		});
		searchView.setSearchBackgroundResource(R.drawable.friend_list_search_input_bg);
	}

	private void setIndexView() {
		indexView.setOnIndexTouchedListenner(new IndexView.OnIndexTouchedListener() {

			@Override
			public void onIndexTouched(int index, String text) {
				if (text.equals(firstIndex)) {
					listView.setSelection(0);
				} else {
					Integer pos = mapIndex.get(text);
					// Index letters with no title row in the list are ignored.
					if (pos != null) {
						listView.setSelection(pos);
					}
				}
			}

		});

		indexView.addIndex(indexArray);
		indexView.setVisibility(View.VISIBLE);

	}

	private void setListView() {
		// The whole list arrives in one request, so paging is turned off here.
		listView.setLoadMoreEnable(false);
		adapter = new FriendsAdapter(getActivity());
		listView.setAdapter(adapter);
	}

	private void loadData() {
		ToastUtils.showProgress();
		UserController.getInstance().getFriends(this.pageNum, new OnDataCallback<RelationBean>() {

			@Override
			public void onSuccess(final RelationBean relationBean) {
				super.onSuccess(relationBean);
				ToastUtils.dismissProgress();
				// The response can arrive after the fragment has detached, when the activity and
				// views may be gone.
				if (isAttached) {

					// A null bean or a null or empty user list counts as having no friends and
					// shows the follow prompt.
					if (relationBean != null && relationBean.getUserExts() != null && relationBean.getUserExts().size() > 0) {
					    prepareData(relationBean.getUserExts());
					} else {
						showNoDataView(true);
						showPromptView();
					}

				}
			}

			@Override
			public void onFailed(int code, String msg) {
				super.onFailed(code, msg);
				ToastUtils.dismissProgress();
				if (isAttached) {
					showNoDataView(true);
					listView.setLoadMoreComplete(true, false);
				}
			}

		});
	}

	private void prepareData(final List<UserExtInfo> userExtInfos) {

		// Building, sorting and indexing the rows run off the main thread; the results return
		// through handler and runOnUiThread.
		new Thread() {

			@Override
			public void run() {
				List<RelationData> list = BeanUtils.getFriendList(userExtInfos, checkedDatas);
				sort(list);
				initIndexMap(list);
				changeData(list);

			}

		}.start();

	}

	private void sort(List<RelationData> list) {

		// Orders rows by title, and within one title puts the title row before its members and
		// orders members by pinyin name; for titles A, A, B this gives title A, the A friends by
		// pinyin, then title B.
		Collections.sort(list, new Comparator<RelationData>() {

			@Override
			public int compare(RelationData lhs, RelationData rhs) {
				int result = lhs.getTitle().compareTo(rhs.getTitle());
				if (result == 0) {
					if (lhs.isTitle() && rhs.isTitle()) {
						return 0;
					} else if (lhs.isTitle() && !rhs.isTitle()) {
						return -1;
					} else if (!lhs.isTitle() && rhs.isTitle()) {
						return 1;
					} else {
						return lhs.getPinyinNamae().compareTo(rhs.getPinyinNamae());
					}
				}
				return result;
			}
		});
	}

	/**
	 * Must run after sort, because the recorded positions are positions in the sorted list that
	 * the adapter will show.
	 */
	private void initIndexMap(List<RelationData> list) {
		for (int i = 0; i < list.size(); i++) {
			RelationData data = list.get(i);
			if (data.isTitle()) {
				mapIndex.put(data.getTitle(), i);
				indexArray.add(data.getTitle());
			}
		}

		handler.post(new Runnable() {

			@Override
			public void run() {
				setIndexView();
			}

		});
	}

	/**
	 * Copies the list and swaps allFriendsDatas on the UI thread, so a search running at the same
	 * time sees either the old list or the new one, never a half-built list.
	 */
	private void changeData(final List<RelationData> list) {
		if (isAttached) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					allFriendsDatas = new ArrayList<RelationData>(list);

					setAdapterData(allFriendsDatas);

					// The first argument is true only for exactly 100 rows, title rows included.
					listView.setLoadMoreComplete(allFriendsDatas.size() == 100, true);

				}
			});
		}
	}

	private void setAdapterData(List<RelationData> list) {

		adapter.setData(list);

	}

	private void addHistory(List<UserExtInfo> datas) {

		for (int i = 0; i < datas.size(); i++) {
			UserExtInfo extInfo = datas.get(i);
			if (historyIds.size() > historySize) {
				historyIds.removeLast();
			}
			if (!historyIds.contains(extInfo)) {
				historyIds.addFirst(extInfo.getUserId());
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the progress dialog in case the load callback never ran before destruction.
		ToastUtils.dismissProgress();
	}

	public ArrayList<UserExtInfo> getCheckedDatas() {
		return checkedDatas;
	}

	/**
	 * Title rows use type 0 with the title layout and friend rows use type 1 with the item layout;
	 * getViewTypeCount returns 2, so recycled views always match their row type.
	 */
	class FriendsAdapter extends BaseAdapterInject<RelationData> {
		final int TYPE_TILTE = 0;
		final int TYPE_ITEM = 1;

		public FriendsAdapter(Context context) {
			super(context);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return ((RelationData) getItem(position)).isTitle() ? TYPE_TILTE : TYPE_ITEM;
		}

		@Override
		public int getConvertViewId(int position) {
			return ((RelationData) getItem(position)).isTitle() ? R.layout.friend_list_title_item : R.layout.friend_list_item;
		}

		@Override
		public BaseHolderInject<RelationData> getNewHolder(int position) {
			return new Holder();
		}

		class Holder extends BaseHolderInject<RelationData> {
			@ViewInject(R.id.check_item)
			FriendsCheckItem checkItem;
			@ViewInject(R.id.friend_index)
			TextView indexTv;

			@Override
			public void loadData(RelationData data, int position) {
				// Each layout has only one of the two injected views, so only the field for this
				// row type is used.
				if (FriendsAdapter.this.getItemViewType(position) == TYPE_ITEM) {
					checkItem.setData(data);
					// The tag lets doItemClick recover the row data from the clicked view.
					checkItem.setTag(data);
				} else {
					indexTv.setText(data.getTitle());
				}
			}

			@OnClick(R.id.check_item)
			public void onCheckItemClick(View view) {
				doItemClick(view);

			}

		}

	}

	/**
	 * Toggles the row's checked flag, the view's state and the user's membership in checkedDatas;
	 * adding skips users already present, and the count is refreshed even when the tag is not
	 * RelationData.
	 */
	private void doItemClick(View view) {
		if (view.getTag() != null && view.getTag() instanceof RelationData) {
			RelationData data = (RelationData) view.getTag();
			if (data.isChecked()) {
				data.setIsChecked(false);
				((FriendsCheckItem) view).setItenIsChecked(false);
				checkedDatas.remove(data.getUserExtInfo());
			} else {
				data.setIsChecked(true);
				((FriendsCheckItem) view).setItenIsChecked(true);
				if (!checkedDatas.contains(data.getUserExtInfo())) {
					checkedDatas.add(data.getUserExtInfo());
				}

			}

		}
		setCheckCount();

	}

	private void setCheckCount() {
		// The cast fails unless the host activity is a FriendsListActivity.
		FriendsListActivity activity = (FriendsListActivity) getActivity();
		activity.setChooseCount(checkedDatas.size());
	}

	/**
	 * 搜索
	 * 
	 * @param oldText
	 */
	private void doSearch(final String oldText) {
		if (TextUtils.isEmpty(oldText)) {
			setAdapterData(allFriendsDatas);
		} else {
			new Thread() {
				@Override
				public void run() {
					final List<RelationData> results = filterDatas(oldText);
					if (isAttached) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								String currentText = searchView.getText();
								// Results that arrive late are dropped: if "ab" finishes filtering
								// after the box already reads "abc", the "ab" results are never
								// shown.
								if (currentText.equals(oldText)) {
									setAdapterData(results);
								}

							}
						});
					}
				}

			}.start();

		}

	}

	private List<RelationData> filterDatas(String text) {
		// A row matches when its nickname contains the uppercased text or its pinyin name contains
		// the pinyin of that text.
		String s = text.toUpperCase();
		String pinyinText = getPinyin(s);
		List<RelationData> results = new ArrayList<RelationData>();
		List<RelationData> datas = allFriendsDatas;
		for (int i = 0; i < datas.size(); i++) {
			RelationData data = datas.get(i);
			UserExtInfo extInfo = data.getUserExtInfo();
			// Rows without a UserExtInfo are never part of the results.
			if (extInfo != null) {
				String nickName = extInfo.getDecodeNickName();
				String pinyinName = data.getPinyinNamae();

				if ((nickName.indexOf(s) >= 0) || (pinyinName.indexOf(pinyinText) >= 0)) {
					results.add(data);
				}
			}

		}

		return results;
	}

	private String getPinyin(String text) {
		return Cn2Spell.getPinYin(text);
	}

	/**
	 * Shows a pop-up asking the user to follow someone first, placed at offset 0, 0.
	 */
	private void showPromptView() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.prompt_view, null);
		TextView texView = (TextView) view.findViewById(R.id.content_text);
		texView.setText(R.string.please_first_follow);
		ToastUtils.showPromptWindow(view, 0, 0);
	}
}
