/*
 * Shows a paged list of note ids fetched through NoteController, where the type string chooses the
 * request form, the row views, the empty-state text and whether pull-to-refresh stays enabled.
 * getContentView builds the adapter and registers it, and the fragment itself, as DataNotifier
 * listeners, and onDestroyView removes them. load() picks a request, and the shared callback
 * replaces or appends ids and then moves the pageNextId cursor to the last id received. Follow and
 * subscribe notifications set flags that onShow later consumes, and onResume and notifyDataChange
 * restart from the first page and scroll to the top.
 */
package com.valrono.prirenix.fragment;

import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.valrono.prirenix.component.note.HomeNoteImageGroupItem;
import com.valrono.prirenix.component.note.HomeNoteItem;
import com.valrono.prirenix.component.note.NoteImageGroupItem;
import com.valrono.prirenix.component.note.NoteItem;
import com.valrono.prirenix.component.note.PublishImageGroupNoteItem;
import com.valrono.prirenix.component.note.PublishNoteItem;
import com.valrono.prirenix.component.note.TopicHotNoteItem;
import com.valrono.prirenix.component.note.TopicNoDataInfo;
import com.valrono.prirenix.component.note.VideoNoteItem;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.TopicController;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.jlog.JLog;
import com.valrono.prirenix.video.XYMediaController;
import com.valrono.prirenix.view.scrollable.ScrollableHelper;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * 笔记列表页面
 */
public class NoteTopicListFragment extends BaseNoDataRefreshFragment implements
		ScrollableHelper.ScrollableContainer, DataNotifier {

	/**
	 * Filled by ViewUtils.inject in getContentView, so it is null until the view exists.
	 */
	@ViewInject(R.id.listview)
	private LoadMoreListView listView;
	private MyListAdapter adapter;
	/**
	 * Paging cursor: 0 means the first page, which makes the callback replace the list instead of
	 * appending; after a success it holds the last id of that page.
	 */
	private long pageNextId = 0;
	/**
	 * Sent only by loadCollectionNote; every restart resets it to 1 together with pageNextId.
	 */
	private int pageNo = 1;
	private String type;
	/**
	 * Supplied by setInfoLoadFinish; the requests that take an id need it when loadWithId is true.
	 */
	private long id;
	/**
	 * When true, the first load waits for setInfoLoadFinish instead of starting in getContentView.
	 */
	private boolean loadWithId;
	private boolean topOverScrollEnable = true;
	/**
	 * These three flags are set by the adapter's notifier callbacks, and onShow clears them and
	 * reloads from the first page.
	 */
	private boolean isUserFollowChange;
	private boolean isSubscribeChange;
	private boolean isTopicFollowChange;
	/**
	 * Lets the progress dialog show only on the first subscribeNote request.
	 */
	private boolean showLoading = true;
	/**
	 * Set when the attentionNote empty-state button is shown, so the next onResume reloads and
	 * scrolls to the top.
	 */
	private boolean shouldChangeOnResume;
	/**
	 * Mirrors onResume and onPause, and lets deleteData reload at once only while the page is
	 * resumed.
	 */
	private boolean isResumed;
	private int refreshType = FLAG_CHECK;
	/**
	 * Stored by setPadding and applied only in initView, so setPadding takes effect only if called
	 * before the view is created.
	 */
	private int leftPadding;
	private int topPadding;
	private int rightPadding;
	private int bottomPadding;

	/**
	 * Type and loadWithId are set before any view exists, because getContentView reads them.
	 */
	public static NoteTopicListFragment getFragment(String type, boolean loadWithId) {
		NoteTopicListFragment fragment = new NoteTopicListFragment();
		fragment.setTypeAndUserNote(type, loadWithId);
		return fragment;
	}

	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.note_list_layout, container);
		// Injection must run before initView, which uses listView.
		ViewUtils.inject(this, view);

		initView();
		// Types loaded by id start later, when setInfoLoadFinish provides the id.
		if (!loadWithId) {
			loadOtherNote();
		}
		setRefreshEnableByType();
		return view;
	}

	private void setRefreshEnableByType() {
		// Only "gameNote" passes FLAG_UNABLE to setRefreshFlag after each load; every other type passes FLAG_CHECK.
		if ("gameNote".equals(type)) {
			refreshType = FLAG_UNABLE;
		}
	}

	/**
	 * Chooses one of three requests: collectionNote pages by pageNo with the id, other id-based
	 * types page by pageNextId with the id, and the rest page by pageNextId alone.
	 */
	private void load() {
		if (loadWithId) {
			if ("collectionNote".equals(type)) {
				loadCollectionNote();
			} else {
				loadHotNote();
			}
		} else {
			loadOtherNote();
		}
	}

	private void loadUserNote() {
		OnDataCallback<List<Long>> callBack = getCallBack();
		NoteController.getInstance().getServerData(type, pageNextId, id, callBack);
		callBack.onFailed(0, "");
	}

	private void loadHotNote() {
		OnDataCallback<List<Long>> callBack = getCallBack();
		NoteController.getInstance().getServerData(type, pageNextId, id, callBack);
	}

	private void loadOtherNote() {
		OnDataCallback<List<Long>> callBack = getCallBack();
		checkShowProgress();
		NoteController.getInstance().getServerData(type, pageNextId, callBack);
	}

	private void loadCollectionNote() {
		OnDataCallback<List<Long>> callBack = getCallBack();
		checkShowProgress();
		NoteController.getInstance().getServerData(type, pageNo, id, callBack);
	}

	/**
	 * Each request gets a new callback, but all of them share the fragment's cursor fields.
	 */
	private OnDataCallback<List<Long>> getCallBack() {
		// 获取分页数据
		return new OnDataCallback<List<Long>>() {

			@Override
			public void onSuccess(List<Long> datas) {
				super.onSuccess(datas);
				// The reply can arrive after the fragment has detached, so the views are touched
				// only while it is attached.
				if (isAttached) {
					// Checked before the cursor moves below. setData adds the hot-topic
					// placeholder to a copy, so the cursor still comes from server ids only.
					if (pageNextId == 0) {
						adapter.setData(datas);
					} else {
						adapter.addData(datas);
					}
					// The first argument is true when the page held 21 or more ids.
					listView.setLoadMoreComplete(datas.size() >= 21, true);
					setRefreshFlag(refreshType);
					setRefreshFinish();
					checkShowNoData();
					// Example: a page of 21 ids ending in 9000 sets the cursor to 9000 for the
					// next load-more. An empty page sets it back to 0, so the next load replaces
					// the list.
					pageNextId = datas.size() == 0 ? 0 : datas.get(datas.size() - 1);
					ToastUtils.dismissProgress();
					// Runs after checkShowNoData, so this call decides the final empty-state view,
					// its button and its text.
					showNoData(true);
				}
			}

			@Override
			public void onFailed(int code, String msg) {
				super.onFailed(code, msg);
				if (isAttached) {
					listView.setLoadMoreComplete(true, false);
					checkShowNoData();
					setRefreshFlag(refreshType);
					setRefreshFinish();
					showNoData(false);
					ToastUtils.dismissProgress();
				}
			}

		};
	}

	private void checkShowProgress() {
		if ("subscribeNote".equals(type) && showLoading) {
			ToastUtils.showProgress();
			showLoading = false;
		}
	}

	private void checkShowNoData() {
		showNoDataView(adapter.isEmpty());
	}

	/**
	 * The adapter listens on four controllers and the fragment on TopicController. onDestroyView
	 * must remove exactly these registrations.
	 */
	private void initView() {
		adapter = new MyListAdapter();
		listView.setAdapter(adapter);
		listView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
		listView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
				load();
			}
		});

		listView.setTopOverScrollEnable(topOverScrollEnable);
		NoteController.getInstance().addDataNotifier(adapter);
		UserController.getInstance().addDataNotifier(adapter);
		GameController.getInstance().addDataNotifier(adapter);
		TopicController.getInstance().addDataNotifier(adapter);
		TopicController.getInstance().addDataNotifier(this);
	}

	@Override
	public void onDestroyView() {
		// Mirrors the registrations in initView, so the controllers stop calling into a destroyed
		// view.
		super.onDestroyView();
		NoteController.getInstance().removeDataNotifier(adapter);
		UserController.getInstance().removeDataNotifier(adapter);
		GameController.getInstance().removeDataNotifier(adapter);
		TopicController.getInstance().removeDataNotifier(adapter);
		TopicController.getInstance().removeDataNotifier(this);
	}

	@Override
	public View getScrollableView() {
		return listView;
	}

	@Override
	public void onRefreshStart() {
		// Resetting both cursors makes the callback replace the list instead of appending.
		pageNextId = 0;
		pageNo = 1;
		load();
	}

	private void showNoData(boolean success) {
		if (adapter.isEmpty()) {
			showNoDataView(true);
			setNoDataBtn(success);
			setNoDataText(success);
		} else {
			showNoDataView(false);
		}

	}

	/**
	 * A failed load always shows the generic text. A successful empty load picks text by type, and
	 * other types change the text only for a user who is not logged in.
	 */
	private void setNoDataText(boolean success) {
		if (success) {
			if ("subscribeNote".equals(type)) {
				setNodataPromptText(getNoDataText(getActivity().getString(R.string.no_sub_new)));
			} else if ("attentionNote".equals(type)) {
				setNodataPromptText(getNoDataText(getActivity().getString(
						R.string.no_follow_note_new)));
			} else if ("topicNote".equals(type)) {
				TopicNoDataInfo noDataInfo = new TopicNoDataInfo(getActivity());
				noDataInfo
						.setNodataPromptText(getNoDataText(getActivity().getString(
								R.string.no_topic_note)));
				setTopicNoDataViewVisible(noDataInfo);
			} else if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
				setNodataPromptText(R.string.empty_msg_note_text);
			}
		} else {
			setNodataPromptText(R.string.nothing_to_show);
		}
	}

	/**
	 * Style spans use fixed character ranges for each type, so each string resource must be at
	 * least as long as its last end index (20, 18 or 23), or setSpan throws
	 * IndexOutOfBoundsException.
	 */
	private SpannableString getNoDataText(String txt) {
		SpannableString styledText = new SpannableString(txt);
		if ("subscribeNote".equals(type)) {
			styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style2), 0, 9,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style3), 9, 20,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if ("attentionNote".equals(type)) {
			styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style2), 0, 10,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style3), 10, 18,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if ("topicNote".equals(type)) {
			styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style2), 0, 9,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style3), 9, 23,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return styledText;
	}

	private void setNoDataBtn(boolean success) {
		if ("subscribeNote".equals(type)) {
			setNoDataBtnOnClickListener(success, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button works only when this fragment sits inside HomePageFragment; it
					// then switches that pager to index 3.
					Fragment parent = getParentFragment();
					if (parent instanceof HomePageFragment) {
						((HomePageFragment) parent).setCurrentPager(3);
					}
				}
			}, R.string.add_sub_new);
		} else if ("attentionNote".equals(type)) {
			setNodataClickBtnVisible(
					success,
					ActivityOperateAction.getActivityActionUrl(StarUserActivity.class.getName(),
							null), R.string.add_follow_new);
			// Makes the next onResume reload and scroll to the top.
			shouldChangeOnResume = true;

		} else if ("topicNote".equals(type)) {

		} else if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
			setNodataClickBtnVisible(false, "", R.string.empty_msg_note_text);
			setNoDataImageViewVisible(false);
		}
	}

	/**
	 * Holds note ids in display order. Id 1 stands for the hot-topic row, and each row's view type
	 * comes from the NoteData cached in NoteController.
	 */
	private class MyListAdapter extends BaseAdapter implements DataNotifier,
			XYMediaController.VideoStopHandler {

		/**
		 * A LinkedList, so new posts can be inserted at the head with addFirst.
		 */
		private LinkedList<Long> dataList = new LinkedList<Long>();
		private static final int TYPE_VIDEO_NOTE = 0;
		private static final int TYPE_SINGLE_IMAGE_NOTE = 1;
		private static final int TYPE_IMAGE_GROUP_NOTE = 2;
		private static final int TYPE_HOT_TOPIC = 3;
		/**
		 * Used only by publishNote and collectionNote, which have two view types; these values
		 * overlap the four-type constants above.
		 */
		private static final int TYPE_SINGLE_IMAGE = 0;
		private static final int TYPE_IMAGE_GROUP = 1;

		/**
		 * Collects every VideoNoteItem bound in getView so handleStop can reach them all; a
		 * recycled view is the same object, so the set does not grow with it.
		 */
		private HashSet<VideoNoteItem> videoItemSet = new HashSet<VideoNoteItem>();

		public void setData(List<Long> datas) {
			dataList.clear();
			// insert the hot topic placeholder id (1) after the fifth item, or at the end
			if (datas.size() != 0 && getViewTypeCount() > TYPE_HOT_TOPIC) {
				datas = new LinkedList<Long>(datas);
				if (datas.size() > 5) {
					// This adds to a copy, so the list onSuccess reads afterwards keeps only the
					// server ids. For example, 8 ids become 9, with id 1 at index 5.
					datas.add(5, (long) 1);
				} else {
					datas.add((long) 1);
				}
			}
			addData(datas);
		}

		/**
		 * Pages after the first are appended as they come, with no placeholder.
		 */
		public void addData(List<Long> datas) {
			dataList.addAll(datas);
			notifyDataSetChanged();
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
		public int getViewTypeCount() {
			return (("subscribeNote".equals(type)
					|| "attentionNote".equals(type)
					|| "gameNote".equals(type) || "topicNote"
						.equals(type)) ? 4 : 2);
		}

		@Override
		public int getItemViewType(int position) {
			JLog.i("topictest", "getItemViewType-----position:" + position);
			if (dataList.get(position) == 1L) {
				return TYPE_HOT_TOPIC;
			}
			NoteData noteData = NoteController.getInstance().getNoteData(dataList.get(position));
			if (null == noteData) {
				return TYPE_VIDEO_NOTE;
			}
			if ("publishNote".equals(type)
					|| "collectionNote".equals(type)) {
				return noteData.isSingleImage() ? TYPE_VIDEO_NOTE : TYPE_IMAGE_GROUP;
			} else {
				return noteData.isSingleImage() ? (noteData.getNoteInfo().isVideo() ? TYPE_VIDEO_NOTE
						: TYPE_SINGLE_IMAGE_NOTE)
						: TYPE_IMAGE_GROUP_NOTE;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JLog.i("topictest", "getView-----position:" + position);
			long noteId = dataList.get(position);
			NoteData noteData = NoteController.getInstance().getNoteData(noteId);
			if ("publishNote".equals(type)) {
				int typeTag = getItemViewType(position);
				if (convertView == null) {
					if (TYPE_IMAGE_GROUP == typeTag) {
						convertView = new PublishImageGroupNoteItem(getActivity());
					} else {
						convertView = new PublishNoteItem(getActivity());
					}
				}
				if (TYPE_IMAGE_GROUP == typeTag) {
					((PublishImageGroupNoteItem) convertView).setData(noteData);
				} else {
					((PublishNoteItem) convertView).setData(noteData);
				}
			} else if ("collectionNote".equals(type)) {
				int typeTag = getItemViewType(position);
				if (convertView == null) {
					if (TYPE_IMAGE_GROUP == typeTag) {
						convertView = new NoteImageGroupItem(getActivity());
					} else {
						convertView = new NoteItem(getActivity());
					}
				}
				if (TYPE_IMAGE_GROUP == typeTag) {
					((NoteImageGroupItem) convertView).setData(noteData);
				} else {
					((NoteItem) convertView).setData(noteData);
				}
			} else if ("subscribeNote".equals(type)
					|| "attentionNote".equals(type)
					|| "gameNote".equals(type)
					|| "topicNote".equals(type)) {
				JLog.i("topictest", "item填充内容");
				int typeTag1 = getItemViewType(position);
				if (convertView == null) {
					if (typeTag1 == TYPE_VIDEO_NOTE) {
						convertView = new VideoNoteItem(getActivity());
					} else if (TYPE_SINGLE_IMAGE_NOTE == typeTag1) {
						convertView = new HomeNoteItem(getActivity());
					} else if (TYPE_HOT_TOPIC == typeTag1) {
						convertView = new TopicHotNoteItem(getActivity());
					} else {
						convertView = new HomeNoteImageGroupItem(getActivity());
					}
				}
				if (typeTag1 == TYPE_VIDEO_NOTE) {
					((VideoNoteItem) convertView).setData(noteData);
					// Registered on every bind, so handleStop can stop any playing item.
					videoItemSet.add((VideoNoteItem) convertView);
					((VideoNoteItem) convertView).setVideoStopHandler(this);
				} else if (TYPE_SINGLE_IMAGE_NOTE == typeTag1) {
					((HomeNoteItem) convertView).setData(noteData);
				} else if (TYPE_IMAGE_GROUP_NOTE == typeTag1) {
					((HomeNoteImageGroupItem) convertView).setData(noteData);
				}
			}
			return convertView;
		}

		@Override
		public void notifyDataChange() {
			notifyDataSetChanged();
		}

		@Override
		public void deleteData(int dataType, long... id) {
			if (dataType == TYPE_DELETE_NOTE) {
				dataList.remove(id[0]);
				notifyDataSetChanged();

			} else if (dataType == TYPE_COLLECTION) {
				if ("collectionNote".equals(type)) {
					dataList.remove(id[0]);
					notifyDataSetChanged();
				}
			} else if (dataType == TYPE_FOLLOW_GAME) {
				isSubscribeChange = true;
			} else if (dataType == TYPE_ATTENTION_USER) {
				isUserFollowChange = true;
				// While resumed, attentionNote and topicNote lists reload at once and clear the
				// flag; otherwise the flag waits for onShow.
				if (isResumed && "attentionNote".equals(type)) {
					isUserFollowChange = false;
					pageNextId = 0;
					pageNo = 1;
					load();
				} else if (isResumed && "topicNote".equals(type)) {
					isUserFollowChange = false;
					pageNextId = 0;
					pageNo = 1;
					load();
				}
			} else if (dataType == TYPE_FOLLOW_TOPIC) {
				isTopicFollowChange = true;
			}
		}

		@Override
		public void addData(int dataType, long... id) {
			// Empty varargs are ignored, because every branch below reads id[0].
			if (id.length < 1) {
				return;
			}
			if (dataType == TYPE_POST_NOTE) {
				if ("publishNote".equals(type)
						|| "gameNote".equals(type)) {
					// A new post goes to the top without a server reload and does not change the
					// paging cursor.
					dataList.addFirst(id[0]);
					notifyDataSetChanged();
				}
			} else if (dataType == TYPE_POST_NOTE_WITH_ATTENTION_GAME) {
				if ("publishNote".equals(type)
						|| "subscribeNote".equals(type)
						|| "gameNote".equals(type)) {
					dataList.addFirst(id[0]);
					notifyDataSetChanged();
				}
			} else if (dataType == TYPE_COLLECTION) {
				if ("collectionNote".equals(type)) {
					dataList.addFirst(id[0]);
					notifyDataSetChanged();
				}
			} else if (dataType == TYPE_FOLLOW_GAME) {
				isSubscribeChange = true;
			} else if (dataType == TYPE_ATTENTION_USER) {
				isUserFollowChange = true;
			} else if (dataType == TYPE_FOLLOW_TOPIC) {
				isTopicFollowChange = true;
			} else if (dataType == TYPE_COMMENT) {
				if ("attentionNote".equals(type)
						|| "subscribeNote".equals(type)
						|| "topicNote".equals(type)) {
					notifyDataSetChanged();
				}
			}
		}

		@Override
		public void handleStop() {
			for (VideoNoteItem item : videoItemSet) {
				item.handleStop();
			}
		}
	}

	private void setTypeAndUserNote(String type, boolean isUserNote) {
		this.type = type;
		this.loadWithId = isUserNote;
	}

	/**
	 * On failure no request is made and only the empty-state view is shown.
	 */
	public void setInfoLoadFinish(long id, boolean success) {
		if (success) {
			this.id = id;
			load();
		} else {
			showNoDataView(true);
		}
	}

	/**
	 * Read only in initView, so it must be set before the view is created.
	 */
	public void setOverScrollEnable(boolean enabled) {
		this.topOverScrollEnable = enabled;
	}

	@Override
	public void onTabDoubleClick() {
		listView.setSelectionAfterHeaderView();
		autoRefresh();
	}

	@Override
	public void onShow() {
		// && binds tighter than ||, so an empty view counts only once the view is created, while
		// any pending change flag reloads on its own.
		if (isViewCreated && isNoDataViewShow() || isUserFollowChange || isSubscribeChange
				|| isTopicFollowChange) {
			pageNextId = 0;
			pageNo = 1;
			isUserFollowChange = false;
			isSubscribeChange = false;
			isTopicFollowChange = false;
			load();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		if (shouldChangeOnResume) {
			shouldChangeOnResume = false;
			pageNextId = 0;
			pageNo = 1;
			// The listener removes itself and returns false, cancelling that one draw pass so the
			// list is scrolled to the top before it is redrawn.
			listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					listView.getViewTreeObserver().removeOnPreDrawListener(this);
					listView.scrollTo(0, 0);
					return false;
				}
			});
			load();
		}
	}

	@Override
	public void notifyDataChange() {
		shouldChangeOnResume = false;
		pageNextId = 0;
		pageNo = 1;
		listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				listView.getViewTreeObserver().removeOnPreDrawListener(this);
				listView.scrollTo(0, 0);
				return false;
			}
		});
		load();

	}

	/**
	 * Only notifyDataChange matters for the fragment's own registration; row-level changes are
	 * handled by the adapter.
	 */
	@Override
	public void deleteData(int dataType, long... id) {

	}

	@Override
	public void addData(int dataType, long... id) {

	}

	public void setPadding(int left, int top, int right, int bottom) {
		this.leftPadding = left;
		this.topPadding = top;
		this.rightPadding = right;
		this.bottomPadding = bottom;
	}
}
