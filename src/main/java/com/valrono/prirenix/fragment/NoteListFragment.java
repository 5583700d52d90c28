/*
 * Shows a paged list of notes held as long ids, with request method, paging style, row layouts and
 * empty-state text all chosen by the type string. getContentView injects the list, builds the
 * adapter and registers it as a DataNotifier with four controllers; load() picks a NoteController
 * request, and the shared callback fills the adapter, advances the paging cursor and updates
 * refresh and empty-state views. Controller notifications either edit the id list directly or set
 * flags that onShow, onResume or the attention branch turn into a reload. setPadding and
 * setOverScrollEnable only take effect if called before the view is created, and lists loaded with
 * an id wait for setInfoLoadFinish.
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
import com.valrono.prirenix.component.note.VideoNoteItem;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.TopicController;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.video.XYMediaController;
import com.valrono.prirenix.view.scrollable.ScrollableHelper;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class NoteListFragment extends BaseNoDataRefreshFragment implements ScrollableHelper.ScrollableContainer {

	@ViewInject(R.id.listview)
	private LoadMoreListView listView;

	/**
	 * Cursor for lists other than "topicHotNote" and "collectionNote": the last id of the previous
	 * page, with 0 meaning the first page.
	 */
	private long pageNextId = 0;
	/**
	 * Page counter for "topicHotNote" and "collectionNote"; starts at 1 and goes up by one after
	 * each successful page.
	 */
	private int pageNo = 1;
	private MyListAdapter adapter;

	/**
	 * Read only in initView, so later changes don't reach an already created list.
	 */
	private boolean topOverScrollEnable = true;
	private long id;
	private boolean loadWithId;
	private String type;

	/**
	 * Set by adapter notifications and cleared in onShow, which then reloads from the first page.
	 */
	private boolean isUserFollowChange;
	private boolean isSubscribeChange;
	private boolean isTopicFollowChange;
	/**
	 * True between onResume and onPause; lets a follow-user change on an "attentionNote" list
	 * reload at once instead of waiting for onShow.
	 */
	private boolean isResumed;

	/**
	 * Held until initView applies them to the list.
	 */
	private int leftPadding;
	private int topPadding;
	private int rightPadding;
	private int bottomPadding;

	/**
	 * Makes the subscribe progress dialog appear only on this fragment's first subscribe load.
	 */
	private boolean showLoading = true;

	/**
	 * Set when the attention empty-state button is shown; the next onResume resets paging, scrolls
	 * to top and reloads.
	 */
	private boolean shouldChangeOnResume;
	private int refreshType = FLAG_CHECK;

	public static NoteListFragment getFragment(String type, boolean loadWithId) {

		NoteListFragment fragment = new NoteListFragment();

		fragment.setTypeAndUserNote(type, loadWithId);

		return fragment;

	}

	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container) {

		View view = inflater.inflate(R.layout.note_list_layout, container);
		ViewUtils.inject(this, view);

		initView();

		// Lists without an id load right away; id-based lists start loading from setInfoLoadFinish
		// once the id is known.
		if (!loadWithId)
			loadOtherNote();

		setRefreshEnableByType();
		
		return view;
	}

	private void setRefreshEnableByType() {
		// gameNote lists pass FLAG_UNABLE to setRefreshFlag after each load, all others FLAG_CHECK.
		if ("gameNote".equals(type))
			refreshType = FLAG_UNABLE;
	}

	/**
	 * Picks the request by type: id-based lists use the id with either pageNo or the pageNextId
	 * cursor, other lists use only the cursor.
	 */
	private void load() {

		if (loadWithId) {
			if ("topicHotNote".equals(type))
				loadHotNote();
			else if ("collectionNote".equals(type))
				loadCollectionNote();
			else
				loadUserNote();
		} else
			loadOtherNote();
	}

	private void loadUserNote() {

		OnDataCallback<List<Long>> callback = getCallBack();

		NoteController.getInstance().getServerData(type, pageNextId, id, callback);

	}

	private void loadHotNote() {

		OnDataCallback<List<Long>> callback = getCallBack();

		NoteController.getInstance().getServerData(type, pageNo, id, callback);

	}

	private void loadOtherNote() {

		OnDataCallback<List<Long>> callback = getCallBack();

		checkShowProgress();

		NoteController.getInstance().getServerData(type, pageNextId, callback);
	}

	private void loadCollectionNote() {

		OnDataCallback<List<Long>> callback = getCallBack();

		checkShowProgress();

		NoteController.getInstance().getServerData(type, pageNo, id, callback);
	}

	/**
	 * Both loads and load-more share this callback, so whether a page replaces or extends the list
	 * depends on the paging state when the response arrives.
	 */
	private OnDataCallback<List<Long>> getCallBack() {

		return new OnDataCallback<List<Long>>() {

			@Override
			public void onSuccess(List<Long> datas) {
				super.onSuccess(datas);

				// A response arriving after detach is dropped, so the adapter and views of a
				// detached fragment are left alone.
				if (!isAttached)
					return;

				// First page replaces the list, later pages append; e.g. pageNo 2 of a
				// "collectionNote" list appends, while pageNextId 0 on any cursor list replaces.
				if ("topicHotNote".equals(type) || "collectionNote".equals(type)) {
					if (pageNo == 1)
						adapter.setData(datas);
					else
						adapter.addData(datas);
				} else {
					if (pageNextId == 0)
						adapter.setData(datas);
					else
						adapter.addData(datas);
				}

				// A page of exactly 21 ids is read as a full page, so load-more stays available;
				// 15 ids ends it.
				listView.setLoadMoreComplete(datas.size() == 21, true);

				setRefreshFlag(refreshType);
				setRefreshFinish();
				checkShowNoData();

				// Advanced only after the branches above have read the old value. E.g. ids [...,
				// 880] set pageNextId to 880 for the next request; an empty page sets it back to
				// 0.
				if ("topicHotNote".equals(type) || "collectionNote".equals(type))
					pageNo++;
				else
					pageNextId = (datas.size() != 0) ? (datas.get(datas.size() - 1)) : 0;

				ToastUtils.dismissProgress();
				showNoData(true);

			}

			@Override
			public void onFailed(int code, String msg) {
				super.onFailed(code, msg);

				if (!isAttached)
					return;

				// Paging state is untouched on failure, so the next load-more asks for the same
				// page again.
				listView.setLoadMoreComplete(true, false);
				checkShowNoData();
				setRefreshFlag(refreshType);
				setRefreshFinish();
				showNoData(false);

				ToastUtils.dismissProgress();

			}
		};
	}

	/**
	 * Only "subscribeNote" shows a progress dialog, and only once, because showLoading is cleared
	 * here.
	 */
	private void checkShowProgress() {
		if ("subscribeNote".equals(type) && showLoading) {
			ToastUtils.showProgress();
			showLoading = false;
		}
	}

	private void checkShowNoData() {

		showNoDataView(adapter.isEmpty());
	}

	private void initView() {

		// The adapter is registered with four controllers here and removed from the same four in
		// onDestroyView; the two lists must stay matched.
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

	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		NoteController.getInstance().removeDataNotifier(adapter);
		UserController.getInstance().removeDataNotifier(adapter);
		GameController.getInstance().removeDataNotifier(adapter);
		TopicController.getInstance().removeDataNotifier(adapter);
	}

	@Override
	public View getScrollableView() {
		return listView;
	}

	@Override
	public void onRefreshStart() {

		// Pull-to-refresh resets both paging styles so the callback replaces the list.
		pageNextId = 0;
		pageNo = 1;
		load();
	}

	/**
	 * Holds only note ids; each row looks up its NoteData from NoteController when bound, so
	 * controller changes show after notifyDataSetChanged.
	 */
	private class MyListAdapter extends BaseAdapter implements DataNotifier, XYMediaController.VideoStopHandler {

		private LinkedList<Long> dataList = new LinkedList<Long>();
		/**
		 * Collects each VideoNoteItem bound, so handleStop can reach every video row created so
		 * far.
		 */
		private HashSet<VideoNoteItem> videoItemSet = new HashSet<VideoNoteItem>();

		// view types for the home lists (subscribe, attention, game)
		private final int TYPE_VIDEO_NOTE = 0;
		/**
		 * The two numberings overlap at 0 and 1; a list uses only one of them, chosen by type, and
		 * getViewTypeCount returns 3 or 2 to match.
		 */
		private final int TYPE_SINGLE_IMAGE_NOTE = 1;
		private final int TYPE_IMAGE_GROUP_NOTE = 2;
		// view types for the publish and collection lists
		private final int TYPE_SINGLE_IMAGE = 0;
		private final int TYPE_IMAGE_GROUP = 1;

		public void setData(List<Long> datas) {
			dataList.clear();
			addData(datas);
		}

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
			return ("subscribeNote".equals(type) || "attentionNote".equals(type) || "gameNote".equals(type)) ? 3 : 2;
		}

		@Override
		public int getItemViewType(int position) {

			// Ids with no NoteData report type 0, which in the publish and collection numbering is
			// TYPE_SINGLE_IMAGE.
			NoteData noteData = NoteController.getInstance().getNoteData(dataList.get(position));
			if (noteData == null)
				return TYPE_VIDEO_NOTE;

			// Publish and collection lists split on single versus multi image; home lists put
			// multi-image first (2), then video (0) or plain single image (1). E.g. a
			// single-image, non-video note in "gameNote" gives 1.
			return ("publishNote".equals(type) || "collectionNote".equals(type)) ? (noteData.isSingleImage() ? TYPE_SINGLE_IMAGE
					: TYPE_IMAGE_GROUP) : !noteData.isSingleImage() ? TYPE_IMAGE_GROUP_NOTE
					: (noteData.getNoteInfo().isVideo() ? TYPE_VIDEO_NOTE : TYPE_SINGLE_IMAGE_NOTE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			long noteId = dataList.get(position);
			NoteData noteData = NoteController.getInstance().getNoteData(noteId);

			if ("publishNote".equals(type)) {
				// The casts below rely on the ListView giving back a recycled view only for a
				// position of the same view type.
				int typeTag = getItemViewType(position);
				if (convertView == null) {
					convertView = (TYPE_IMAGE_GROUP == typeTag) ? new PublishImageGroupNoteItem(getActivity())
							: new PublishNoteItem(getActivity());
				}

				if (TYPE_IMAGE_GROUP == typeTag) {
					PublishImageGroupNoteItem groupNoteItem = (PublishImageGroupNoteItem) convertView;

					groupNoteItem.setData(noteData);

				} else
					((PublishNoteItem) convertView).setData(noteData);

			} else if ("collectionNote".equals(type)) {

				int typeTag = getItemViewType(position);

				if (convertView == null) {
					convertView = (TYPE_IMAGE_GROUP == typeTag) ? new NoteImageGroupItem(getActivity()) : new NoteItem(
							getActivity());
				}

				if (TYPE_IMAGE_GROUP == typeTag)
					((NoteImageGroupItem) convertView).setData(noteData);
				else
					((NoteItem) convertView).setData(noteData);

			} else if (("subscribeNote").equals(type) || ("attentionNote").equals(type) || ("gameNote").equals(type)) {
				int typeTag = getItemViewType(position);

				if (convertView == null) {
					convertView = (typeTag == TYPE_VIDEO_NOTE) ? new VideoNoteItem(getActivity())
							: (TYPE_SINGLE_IMAGE_NOTE == typeTag) ? new HomeNoteItem(getActivity())
									: new HomeNoteImageGroupItem(getActivity());

				}

				if (typeTag == TYPE_VIDEO_NOTE) {
					VideoNoteItem videoNoteItem = (VideoNoteItem) convertView;
					videoNoteItem.setData(noteData);
					// Each video row gets this adapter as its stop handler, so a stop reaches
					// every collected video row through handleStop.
					videoItemSet.add(videoNoteItem);
					((VideoNoteItem) convertView).setVideoStopHandler(this);
				} else if (TYPE_SINGLE_IMAGE_NOTE == typeTag)
					((HomeNoteItem) convertView).setData(noteData);
				else
					((HomeNoteImageGroupItem) convertView).setData(noteData);

			}

			return convertView;
		}

		@Override
		public void notifyDataChange() {
			notifyDataSetChanged();
		}

		/**
		 * The parameter type hides the fragment field, hence NoteListFragment.this.type below.
		 */
		@Override
		public void deleteData(int type, long... id) {

			if (type == TYPE_DELETE_NOTE) {
				// Casting to Long picks LinkedList.remove(Object), removing the note id rather
				// than the element at that index.
				dataList.remove((Long) id[0]);
				notifyDataSetChanged();
			} else if (type == TYPE_COLLECTION) {
				if ("collectionNote".equals(NoteListFragment.this.type)) {
					dataList.remove((Long) id[0]);
					notifyDataSetChanged();
				}
			} else if (type == TYPE_FOLLOW_GAME) {
				// Only flags are set; the reload happens on the next onShow.
				isSubscribeChange = true;
			}

			else if (type == TYPE_ATTENTION_USER) {
				isUserFollowChange = true;
				// An "attentionNote" list on screen reloads from the first page at once and clears
				// the flag so onShow doesn't reload again.
				if (isResumed && "attentionNote".equals(NoteListFragment.this.type)) {
					isUserFollowChange = false;
					pageNextId = 0;
					pageNo = 1;
					load();
				}

			}

			else if (type == TYPE_FOLLOW_TOPIC) {
				isTopicFollowChange = true;
			}
		}

		@Override
		public void addData(int type, long... id) {

			// An empty id array is ignored, since every branch below reads id[0].
			if (id.length < 1)
				return;

			if (type == TYPE_POST_NOTE) {
				if (("publishNote").equals(NoteListFragment.this.type) || ("gameNote").equals(NoteListFragment.this.type)) {
					// New notes go to the top of matching lists without a server reload.
					dataList.addFirst(id[0]);
					notifyDataSetChanged();
				}
			} else if (type == TYPE_POST_NOTE_WITH_ATTENTION_GAME) {
				if (("publishNote").equals(NoteListFragment.this.type) || ("subscribeNote").equals(NoteListFragment.this.type)
						|| ("gameNote").equals(NoteListFragment.this.type)) {
					dataList.addFirst(id[0]);
					notifyDataSetChanged();
				}
			} else if (type == TYPE_COLLECTION) {
				if ("collectionNote".equals(NoteListFragment.this.type)) {
					dataList.addFirst(id[0]);
					notifyDataSetChanged();
				}
			} else if (type == TYPE_FOLLOW_GAME) {
				isSubscribeChange = true;
			} else if (type == TYPE_ATTENTION_USER) {
				isUserFollowChange = true;
			} else if (type == TYPE_FOLLOW_TOPIC) {
				isTopicFollowChange = true;
			} else if (type == TYPE_COMMENT) {
				// A comment changes only row content, so the rows are redrawn without changing the
				// id list.
				if ("attentionNote".equals(NoteListFragment.this.type) || "subscribeNote".equals(NoteListFragment.this.type)) {
					notifyDataSetChanged();
				}
			}
		}

		@Override
		public void handleStop() {
			for (VideoNoteItem videoNoteItem : videoItemSet) {
				videoNoteItem.handleStop();
			}
		}

	}

	/**
	 * When empty, success chooses between type-specific prompts and the generic nothing-to-show
	 * text and button state.
	 */
	private void showNoData(boolean success) {
		if (adapter.isEmpty()) {
			showNoDataView(true);
			setNoDataBtn(success);
			setNoDataText(success);
		} else
			showNoDataView(false);
	}

	/**
	 * For other types with a logged-in user no prompt text is set here on success.
	 */
	private void setNoDataText(boolean success) {
		if (success) {
			if ("subscribeNote".equals(type))
				setNodataPromptText(getNoDataText(getActivity().getString(R.string.no_sub_new)));
			else if ("attentionNote".equals(type))
				setNodataPromptText(getNoDataText(getActivity().getString(R.string.no_follow_note_new)));
			else if ("topicNote".equals(type))
				setNodataPromptText(getNoDataText(getActivity().getString(R.string.no_topic_note)));
			else if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser())
				setNodataPromptText(R.string.empty_msg_note_text);

		} else
			setNodataPromptText(R.string.nothing_to_show);
	}

	/**
	 * Splits each prompt at fixed character offsets into style2 and style3 parts; the strings must
	 * be at least 20, 18 and 23 characters long or setSpan throws IndexOutOfBoundsException.
	 */
	private SpannableString getNoDataText(String txt) {

		SpannableString styledText = new SpannableString(txt);

		if ("subscribeNote".equals(type)) {
			styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style2), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style3), 9, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if ("attentionNote".equals(type)) {
			styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style2), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style3), 10, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if ("topicNote".equals(type)) {
			styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style2), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.style3), 9, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return styledText;

	}

	private void setNoDataBtn(boolean success) {
		if ("subscribeNote".equals(type)) {
			setNoDataBtnOnClickListener(success, new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Only works when nested in HomePageFragment, where it switches that pager to
					// page 3; otherwise the click does nothing.
					Fragment fragment = getParentFragment();
					if (fragment instanceof HomePageFragment)
						((HomePageFragment) fragment).setCurrentPager(3);

				}
			}, R.string.add_sub_new);
		} else if ("attentionNote".equals(type)) {
			// Opens StarUserActivity through an action url, and flags a reload for when this
			// fragment resumes.
			setNodataClickBtnVisible(success, ActivityOperateAction.getActivityActionUrl(StarUserActivity.class.getName(), null),
					R.string.add_follow_new);

			shouldChangeOnResume = true;

		} else if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
			setNodataClickBtnVisible(false, "", R.string.empty_msg_note_text);
			setNoDataImageViewVisible(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		isResumed = true;

		if (shouldChangeOnResume) {
			shouldChangeOnResume = false;
			pageNextId = 0;
			pageNo = 1;

			// The listener removes itself on first use and returns false, cancelling that one draw
			// while the list jumps to the top before the reload.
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
	public void onPause() {
		super.onPause();
		isResumed = false;
	}

	private void setTypeAndUserNote(String type, boolean isUserNote) {

		this.type = type;
		this.loadWithId = isUserNote;

	}

	/**
	 * The request callback writes to the adapter and list, so this must be called after the view
	 * is created; on failure only the empty view is shown.
	 */
	public void setInfoLoadFinish(long id, boolean success) {
		if (success) {
			this.id = id;
			load();
		} else
			showNoDataView(true);
	}

	/**
	 * 设置加载顶部滑动
	 */
	public void setOverScrollEnable(boolean enable) {
		topOverScrollEnable = enable;
	}

	@Override
	public void onTabDoubleClick() {
		// Jumps to the first row below any header, then starts a refresh.
		listView.setSelectionAfterHeaderView();
		autoRefresh();
	}

	@Override
	public void onShow() {
		// Reloads when the empty view is showing or any follow-related change arrived while the
		// list was hidden, clearing all three flags so one reload covers them.
		if ((isViewCreated && isNoDataViewShow()) || isUserFollowChange || isSubscribeChange || isTopicFollowChange) {

			pageNextId = 0;
			pageNo = 1;

			isUserFollowChange = false;
			isSubscribeChange = false;
			isTopicFollowChange = false;

			load();
		}
	}

	/**
	 * Only stored here; initView applies the values, so this must be called before the view is
	 * created.
	 */
	public void setPadding(int left, int top, int right, int bottom) {

		leftPadding = left;
		topPadding = top;
		rightPadding = right;
		bottomPadding = bottom;
	}

}
