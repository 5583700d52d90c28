/*
 * A RelativeLayout that shows two paged note feeds, hot and newest, in a pull-to-refresh list with
 * load-more, one row per note with a danmu view, like and hate buttons, comment and collection
 * controls. Feeds start from the local note cache. A refresh asks the server for page 1 and
 * load-more asks for the next page of the current type. Responses are converted on a worker thread
 * and applied on the UI thread, and refreshed pages also rewrite the cache. While attached it
 * listens to NoteHelper broadcasts and keeps one pending change in fields that the adapter applies
 * when that note's row is next bound. Overlay header views supplied through setStickViews are
 * shown and hidden as the list scrolls.
 */
package com.valrono.prirenix.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.prirenix.pulltorefresh.PtrClassicFrameLayout;
import com.prirenix.pulltorefresh.PtrDefaultHandler;
import com.prirenix.pulltorefresh.PtrFrameLayout;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.bean.note.NoteInfoListBean;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.data.CommentData;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.database.GameCache;
import com.valrono.prirenix.database.NoteCache;
import com.valrono.prirenix.device.Identify;
import com.valrono.prirenix.manager.CollectionNoteManager;
import com.valrono.prirenix.manager.DanmuToggleManager;
import com.valrono.prirenix.manager.PraisedNoteManager;
import com.valrono.prirenix.utlis.BeanUtils;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.NoteHelper;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.http.HttpCode;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.view.danmu.DanmuView;
import com.valrono.prirenix.view.shapeimageview.CustomShapeImageView;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NoteLayout2 extends RelativeLayout implements
		NoteHelper.NoteStateChangeListener {
	private static String TAG = "NoteLayout";
	/**
	 * Type codes that choose which in-memory list, URL builder, page counter and cache table a
	 * load uses; currentNoteType always holds one of them.
	 */
	public static int NOTE_TYPE_NEW = 1;
	public static int NOTE_TYPE_HOT = 0;
	/**
	 * Page size passed to both URL builders in getUrl.
	 */
	private static final int NOTE_PAGESIZE = 20;
	private int currentNoteType = NOTE_TYPE_HOT;
	private NoteAdapter adapter;
	private PtrClassicFrameLayout ptrView;
	private LoadMoreListView loadMoreListView;
	private View offLineView;
	/**
	 * Set when a pull-to-refresh begins; setComplete reads it to decide whether to finish the
	 * refresh header or the load-more footer, then clears it.
	 */
	private boolean isRefreshState;
	/**
	 * Changed only through setAttached, not by the window attach callbacks; while false,
	 * changeData drops server results.
	 */
	private boolean isAttached;
	private NoteCache noteCache;
	private long gameId, userId;
	/**
	 * Every DanmuView bound by a row is added here. Being a set, a recycled row view is held once,
	 * and danmu() walks this set to start or stop them all.
	 */
	private HashSet<DanmuView> danmuViews = new HashSet<DanmuView>();
	private Map<Long, Game> gameMap = new HashMap<Long, Game>();
	private onRefreshListener refreshListener;
	/**
	 * Command codes passed to danmu(); only compared there, never shown.
	 */
	private int danmuStart = 0;
	private int danmuReStart = 1;
	private int danmuStop = 2;
	private boolean isDanmuRunning = false;
	private boolean isDanmuStarted = false;
	/**
	 * These fields hold the one pending change from a NoteHelper broadcast. changeNoteId picks the
	 * note, loadData applies the rest when that note's row is bound, and resetChangeData clears
	 * them. A second broadcast before that rebind overwrites the first.
	 */
	private boolean isCommentAdd = false;
	private boolean post = false;
	private long changeNoteId;
	private CommentData changedCommentData;
	private int zanAdd, caiAdd, collectionType = 0;
	/**
	 * Both feeds stay in memory, so switching type only hands the other list to the adapter
	 * without a network request.
	 */
	private List<NoteData> hotDatas = new ArrayList<NoteData>(), newDatas = new ArrayList<NoteData>();
	private NoteClickListener listener;
	private CollectionNoteManager collectionManager;
	private PraisedNoteManager manager;
	private DanmuToggleManager toggleManager;
	private NoteHelper helper;// 笔记状态变换代理类
	private boolean isStickHeaderAdd;
	/**
	 * stickIds and stickViews are read by the same index: stickIds[i] is an anchor view inside the
	 * list's first child, and stickViews[i] is the overlay shown once that anchor scrolls above
	 * the top.
	 */
	private int[] stickIds;
	private View[] stickViews;
	private int willStickPos = 1;// 下一个要吸顶的view
	/**
	 * Both counters start at 0 and are set to 1 by a successful refresh. Load-more increments
	 * before requesting, so after a refresh the first load-more asks for page 2, and with only
	 * cached data it asks for page 1.
	 */
	private int newestPageNum;// 最新笔记页码
	private int hotPageNum;// 热门笔记页码

	public NoteLayout2(Context context) {
		super(context);
		init(context, null, 0);
	}

	public NoteLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public NoteLayout2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	public NoteLayout2(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs, defStyleAttr);
	}

	/**
	 * init runs inside the constructor, so the adapter and the cached lists already exist when
	 * onFinishInflate hands them to the list view.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		collectionManager = CollectionNoteManager.getInstance();
		manager = PraisedNoteManager.getInstance();
		toggleManager = DanmuToggleManager.getInstance();
		noteCache = new NoteCache(getContext());
		adapter = new NoteAdapter(getContext());
		helper = NoteHelper.getInstance();
		// 加载布局
		inflate(context, R.layout.note_layout2, this);
		// 初始化游戏缓存数据
		initGames();
		// 初始化数据
		initData();
	}

	/**
	 * setPtrView runs before setListView because the load-more listener set there uses ptrView to
	 * block pull-to-refresh during a load.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 初始化view
		ptrView = (PtrClassicFrameLayout) findViewById(R.id.ptrview);
		loadMoreListView = (LoadMoreListView) findViewById(R.id.listview);
		offLineView = findViewById(R.id.note_offline_view);
		// 设置下拉刷新view
		setPtrView();
		// 设置listview
		setListView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration is paired with onDetachedFromWindow, so broadcasts reach this layout only
		// while it is on a window.
		helper.addNoteStateChangeListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		helper.removeNoteStateChangeListener(this);
	}

	/**
	 * Only acts when the offline placeholder is visible, then swaps it for the refresh view.
	 */
	private void hideOffLineView() {
		if (offLineView.getVisibility() == View.VISIBLE) {
			offLineView.setVisibility(View.GONE);
			ptrView.setVisibility(View.VISIBLE);
		}
	}

	private void setPtrView() {
		ptrView.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Load-more is turned off and reset first, so no page request can start while page
				// 1 is loading; setComplete turns it back on.
				isRefreshState = true;
				loadMoreListView.setLoadMoreEnable(false);
				loadMoreListView.loadMoreReset();
				// Only the feed on screen is refreshed; the other keeps its current list and page
				// counter.
				if (currentNoteType == NOTE_TYPE_HOT) {
					refreshHotData();
				} else if (currentNoteType == NOTE_TYPE_NEW) {
					refreshNewestData();
				}
				// The listener is told when the refresh starts, before any response has arrived.
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
		});
		ptrView.setPinContent(false);
	}

	private void setListView() {
		// 设置上啦加载更多监听
		loadMoreListView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore(ImageView noMoreDataImageView,
					TextView loadMoreTextView) {
				// Pull-to-refresh is blocked until setComplete runs, so a refresh can't reset the
				// list in the middle of a page load.
				ptrView.setPtrEnable(false);
				if (currentNoteType == NOTE_TYPE_HOT) {
					loadMoreHotData();
				} else if (currentNoteType == NOTE_TYPE_NEW) {
					loadMoreNewestData();
				}
			}
		});
		// 设置适配器
		loadMoreListView.setAdapter(adapter);
		// Gives the adapter the cached list for the current type right after it is attached.
		setCurrentData();
		loadMoreListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 显示吸顶的view
				checkStickHeader(firstVisibleItem);
			}
		});
	}

	/**
	 * Hands over the list object for the type; any other type value leaves the adapter's data as
	 * it was.
	 */
	private void setCurrentData() {
		if (currentNoteType == NOTE_TYPE_HOT) {
			adapter.setData(hotDatas);
		} else if (currentNoteType == NOTE_TYPE_NEW) {
			adapter.setData(newDatas);
		}
	}

	/**
	 * 手动检测吸顶图片，只处理顶部和吸顶保持在顶端状态
	 */
	private void checkStickHeader(int firstVisibleItem) {
		// The first scroll callback only adds the overlays, hidden, and checks no positions.
		// setStickViews must have been called before that first callback, since addAllStickView
		// iterates stickViews.
		if (!isStickHeaderAdd) {
			addAllStickView();
			isStickHeaderAdd = true;
		} else {
			// Once the first list item is off screen only the last overlay should show, so that
			// case is handled apart from the anchor checks.
			if (stickIds != null && stickViews != null) {
				if (firstVisibleItem == 0) {// 可以显示header
					checkStickWhenFirstItemShow();
				} else {// 当头item不显示时候检测
					checkStickWhenOtherItemShow();
				}
			}
		}
	}

	/**
	 * Moves willStickPos at most one step per scroll callback, comparing a single anchor each
	 * time.
	 */
	private void checkStickWhenFirstItemShow() {
		View header = loadMoreListView.getChildAt(0);
		// willStickPos can equal the length after the last overlay was shown, so it is pulled back
		// to the last index before indexing stickIds.
		if (willStickPos == stickIds.length) {// 当处于末位时
			willStickPos = stickIds.length - 1;
		}
		View stickView = header.findViewById(stickIds[willStickPos]);
		// Adds the anchor's top to the header's top; a negative sum means the anchor has scrolled
		// above the list's top edge.
		int relaTop = header.getTop() + stickView.getTop();
		// Example with three anchors and willStickPos 1: header top -120 and anchor top 80 give
		// -40, so overlays 0 and 1 become visible and willStickPos becomes 2.
		if (relaTop < 0 && willStickPos < stickIds.length) {// 向上滚动，显示吸顶view
			if (willStickPos > 0) {
				stickViews[willStickPos - 1].setVisibility(View.VISIBLE);
			}
			stickViews[willStickPos].setVisibility(View.VISIBLE);
			willStickPos++;
		} else {
			// The anchor is still below the top, so its overlay is hidden and the previous one
			// shown. At position 0 it only hides overlay 0 and stays at 0.
			stickViews[willStickPos].setVisibility(View.GONE);
			if (willStickPos > 0) {
				willStickPos--;
				stickViews[willStickPos].setVisibility(View.VISIBLE);
			}
		}
	}

	// 如果是最后一个view
	private void checkStickWhenOtherItemShow() {
		// Example with three overlays: willStickPos becomes 2, overlay 2 is shown and overlays 0
		// and 1 hidden; if that is already the state nothing is touched.
		if (willStickPos != stickIds.length - 1
				|| stickViews[willStickPos].getVisibility() != View.VISIBLE) {
			willStickPos = stickIds.length - 1;
			stickViews[willStickPos].setVisibility(View.VISIBLE);
			for (int i = 0; i < willStickPos; i++) {
				stickViews[i].setVisibility(View.GONE);
			}
		}
	}

	// 开始播放动画
	public void startDanmu() {
		// Both flags are set, but danmu() only affects views whose bound note has danmu open.
		isDanmuStarted = true;
		isDanmuRunning = true;
		danmu(danmuStart);
	}

	// 停止
	public void stopDanmu() {
		isDanmuRunning = false;
		danmu(danmuStop);
	}

	public void reStartDanmu() {
		isDanmuRunning = true;
		danmu(danmuReStart);
	}

	public void setNoteClickListener(NoteClickListener listener) {
		this.listener = listener;
	}

	public boolean isDanmuRunning() {
		return isDanmuRunning;
	}

	public boolean isDanmuStarted() {
		return isDanmuStarted;
	}

	/**
	 * Each view's tag is the NoteData last bound to it, so recycled views act for the note they
	 * now show.
	 */
	private void danmu(int type) {
		Iterator<DanmuView> iterator = danmuViews.iterator();
		while (iterator.hasNext()) {
			DanmuView danmuView = iterator.next();
			NoteData data = (NoteData) danmuView.getTag();
			// Views whose note is missing or has danmu closed are skipped.
			if (data == null || !data.getDanmuOpen()) {
				continue;
			}
			if (type == danmuStart) {// 开始动画
				danmuView.startDanmu();
			} else if (type == danmuReStart) {
				startDanmu(danmuView);
			} else if (type == danmuStop) {
				danmuView.stopDanmu();
			}
		}
	}

	/**
	 * Views that were started before are restarted; others get a first start.
	 */
	private void startDanmu(DanmuView view) {
		if (view.isStarted()) {
			view.reStart();
		} else {
			view.startDanmu();
		}
	}

	public void setAttached(boolean isAttached) {
		this.isAttached = isAttached;
	}

	public LoadMoreListView getListView() {
		return loadMoreListView;
	}

	public PtrFrameLayout getPtrFrameLayout() {
		return ptrView;
	}

	public void setOnRefreshListener(onRefreshListener listener) {
		this.refreshListener = listener;
	}

	public interface onRefreshListener {
		void onRefresh();
	}

	/**
	 * Switching type does not reset either page counter, so a later load-more continues that feed
	 * where it stopped.
	 */
	public void setCurrentNoteType(int noteType) {
		this.currentNoteType = noteType;
		setCurrentData();
	}

	/**
	 * Both arrays are indexed together and need the same length and at least one entry; with one
	 * entry the starting willStickPos of 1 is pulled back to 0 on the first check.
	 */
	public void setStickViews(int[] stickIds, View[] stickVews) {
		this.stickIds = stickIds;
		this.stickViews = stickVews;
	}

	/**
	 * Overlays are added after the inflated list, so RelativeLayout draws them above it.
	 */
	private void addAllStickView() {
		for (View view : stickViews) {
			view.setVisibility(View.GONE);
			addView(view);
		}
	}

	/**
	 * Reads both cache tables on the constructing thread and copies them into the in-memory lists.
	 */
	private void initData() {
		List<NoteData> hotNotes = noteCache.getHotNotes();
		hotDatas.addAll(hotNotes);
		List<NoteData> newNotes = noteCache.getNewNotes();
		newDatas.addAll(newNotes);
	}

	/**
	 * Callbacks fired from row taps; several row handlers log their event only when a listener is
	 * set.
	 */
	public interface NoteClickListener {
		void onDanmuViewClick(int matchState, int isYAxisReversal, NoteData data);

		void onCommentViewClick(NoteData data);

		void onPraiseViewClick(NoteData data, boolean isPraise);

		void onUserClick(NoteData data);

		void onGameViewClick(NoteData data);
	}

	/**
	 * 初始化游戏
	 */
	private void initGames() {
		// The game map is copied once at construction; games missing from it show "..." as their
		// name in setGameFrom.
		Map<Long, Game> games = GameCache.getInstance(getContext()).getGames();
		gameMap.putAll(games);
	}

	/**
	 * 如果不需要头部刷新
	 */
	public void refreshDataWhitNoHeader() {
		// Refreshes both feeds without setting isRefreshState, so each completion goes through the
		// load-more branch of setComplete, which re-enables pull-to-refresh and finishes the
		// footer.
		refreshHotData();
		refreshNewestData();
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 刷新热门数据
	 */
	private void refreshHotData() {
		// A refresh always asks for page 1; hotPageNum is set to 1 only once the response is
		// applied in changeRefreshData.
		loadDataFromServer(1, NOTE_TYPE_HOT, true);
	}

	private void loadMoreHotData() {
		// Example: hotPageNum 1 becomes 2 and page 2 is requested; if that request fails onFailed
		// brings it back to 1.
		hotPageNum++;
		loadDataFromServer(hotPageNum, NOTE_TYPE_HOT, false);
	}

	/**
	 * 刷新最新数据
	 */
	private void refreshNewestData() {
		loadDataFromServer(1, NOTE_TYPE_NEW, true);
	}

	private void loadMoreNewestData() {
		newestPageNum++;
		loadDataFromServer(newestPageNum, NOTE_TYPE_NEW, false);
	}

	private void loadDataFromServer(int pageNum, final int type,
			final boolean isRefresh) {
		// Without network, completion is reported with no toast, and a separate info HUD explains
		// the cause.
		if (!CommonUtils.isNetworkCanUse(getContext())) {// 网络不可用的情况下
			setComplete(false, getResources().getString(R.string.network_instability), false);
			SVProgressHUD.showInfoWithStatus(getContext(), R.string.network_instability);
		} else {
			String url = getUrl(pageNum, type);
			ClientUtils.get(getContext(), url, new ClientUtils.RequestCallback<NoteInfoListBean>() {

				@Override
				public void onSuccess(NoteInfoListBean noteInfoListBean) {
					// Success only hands the bean on; list updates and completion happen in
					// changeData.
					changeData(noteInfoListBean, type, isRefresh);
				}

				@Override
				public void onFailed(int code, String msg) {
					setComplete(false, msg, true);
					// This undoes the page increment from loadMore, so the next load-more asks for
					// the same page again. A failed refresh leaves the counter as it was.
					if (!isRefresh) {
						decreasePageNum(type);
					}
				}
			}, NoteInfoListBean.class);
		}

	}

	/**
	 * Any type other than the two codes falls back to the recent notes URL.
	 */
	private String getUrl(int pageNum, int type) {
		String url = null;
		if (type == NOTE_TYPE_NEW) {
			url = CommonUrl.getRecentNotesUrl(pageNum, NOTE_PAGESIZE);
		} else if (type == NOTE_TYPE_HOT) {
			url = CommonUrl.getHotNoteUrl(pageNum, NOTE_PAGESIZE);
		} else {
			url = CommonUrl.getRecentNotesUrl(pageNum, NOTE_PAGESIZE);
		}
		return url;
	}

	private void changeData(final NoteInfoListBean bean, final int type,
			final boolean isRefresh) {
		// With a null bean or isAttached false nothing further runs, setComplete included.
		if (bean != null && isAttached) {
			// BeanUtils.getNoteData converts the bean on a new thread; post() moves the list
			// changes and adapter updates back to the UI thread.
			new Thread() {
				public void run() {
					final List<NoteData> list = BeanUtils.getNoteData(bean);
					post(new Runnable() {

						@Override
						public void run() {
							if (isRefresh) {
								changeRefreshData(list, type);
							} else {
								changeLoadMoreData(list, type);
							}
							setComplete(true, "", true);
						}
					});
				};
			}.start();
		}
	}

	/**
	 * The refreshed page replaces the whole feed and resets its counter to 1. The adapter only
	 * gets the list when that feed is the one on screen.
	 */
	private void changeRefreshData(List<NoteData> list, int type) {
		if (type == NOTE_TYPE_HOT) {
			hotDatas.clear();
			hotDatas.addAll(list);
			hotPageNum = 1;
		} else if (type == NOTE_TYPE_NEW) {
			newDatas.clear();
			newDatas.addAll(list);
			newestPageNum = 1;
		}
		if (type == currentNoteType) {
			adapter.setData(list);
		}
		// The cache is rewritten only on refresh, so it always holds a first page rather than
		// pages added by load-more.
		putToCache(list, type);
	}

	private void changeLoadMoreData(List<NoteData> list, int type) {
		// An empty page leaves the lists as they were, and the page counter is not rolled back, so
		// the next load-more asks for the following page.
		if (!list.isEmpty()) {
			if (type == NOTE_TYPE_HOT) {
				hotDatas.addAll(list);
			} else if (type == NOTE_TYPE_NEW) {
				newDatas.addAll(list);
			}
			if (type == currentNoteType) {
				adapter.addData(list);
			}
		}
	}

	/**
	 * Each refresh starts its own thread that deletes the type's cached notes and then writes the
	 * new list.
	 */
	private void putToCache(final List<NoteData> list, final int type) {
		new Thread() {
			public void run() {
				if (type == NOTE_TYPE_HOT) {
					noteCache.deleteHotNotes();
					noteCache.addHotNotes(list);
				} else if (type == NOTE_TYPE_NEW) {
					noteCache.deleteNewNotes();
					noteCache.addNewNotes(list);
				}
			};
		}.start();
	}

	/**
	 * A toast appears only when shouldToast is true and success is false; an empty message falls
	 * back to the data_failed string.
	 */
	private void setComplete(boolean success, String msg, boolean shouldToast) {
		if (shouldToast && !success) {
			String s = TextUtils.isEmpty(msg) ? getResources().getString(
					R.string.data_failed) : msg;
			SVProgressHUD.showErrorWithStatus(getContext(), s);
		}
		// A pull-to-refresh completion closes the header and re-enables load-more; any other
		// completion re-enables pull-to-refresh and finishes the footer.
		if (isRefreshState) {// 刷新状态
			ptrView.refreshComplete();
			loadMoreListView.setLoadMoreEnable(true);
			isRefreshState = false;
		} else {
			ptrView.setPtrEnable(true);
			loadMoreListView.setLoadMoreComplete();
		}
	}

	/**
	 * Undoes the pre-increment from loadMoreHotData or loadMoreNewestData; other type codes change
	 * nothing.
	 */
	private void decreasePageNum(int type) {
		if (type == NOTE_TYPE_HOT) {
			hotPageNum--;
		} else if (type == NOTE_TYPE_NEW) {
			newestPageNum--;
		}
	}

	public void setGameId(long gameId) {
		this.gameId = gameId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * Each row inflates note_layout2_item and is bound by a NoteHolder, whose ViewInject fields
	 * and OnClick methods refer to ids in that row layout.
	 */
	class NoteAdapter extends BaseAdapterInject<NoteData> {

		public NoteAdapter(Context context) {
			super(context);
		}

		@Override
		public int getConvertViewId(int position) {
			return R.layout.note_layout2_item;
		}

		@Override
		public BaseHolderInject<NoteData> getNewHolder(int position) {
			return new NoteHolder();
		}

		class NoteHolder extends BaseHolderInject<NoteData> {
			@ViewInject(R.id.item_user_icon)
			private CustomShapeImageView userIcon;
			@ViewInject(R.id.item_user_name)
			private TextView userName;
			@ViewInject(R.id.user)
			private View userView;
			@ViewInject(R.id.danmu_view)
			private DanmuView danmuView;
			@ViewInject(R.id.danmu_toggle_btn)
			private ToggleButton danmuToggle;
			@ViewInject(R.id.praise)
			private View praiseView;
			@ViewInject(R.id.unpraised)
			private View unpraiseView;
			@ViewInject(R.id.comment)
			private View commentView;
			@ViewInject(R.id.praise_text)
			private TextView praiseText;
			@ViewInject(R.id.unpraised_text)
			private TextView unpraiseText;
			@ViewInject(R.id.comment_text)
			private TextView commentText;
			@ViewInject(R.id.image_content)
			private TextView imageContent;
			@ViewInject(R.id.send_time)
			private TextView sendTime;
			@ViewInject(R.id.from)
			private TextView from;
			@ViewInject(R.id.collection)
			private View collectionView;

			/**
			 * Rows are recycled, so every view that can hold an old note's image, text or tag is
			 * set again here. Click handlers read the note back from view tags at click time.
			 */
			public void loadData(NoteData data, int position) {
				final UserExtInfo info = data.getExtInfo();
				data.getGeoInfo();
				NoteInfo noteBean = data.getNoteInfo();
				// The default avatar is set before the async load so a recycled row doesn't show
				// the previous user's picture.
				userIcon.setImageResource(R.drawable.default_icon);
				if (info != null) {
					final String bucket = info.getBucket();
					final String photo = info.getHeadPhoto();
					String url = CommonUtils.getScaleCircleAvatarUrl(bucket, photo, 100);
					userIcon.setOnlyDrawBorder(!CommonUtils.isHttpUrl(photo));
					loadImage(userIcon, url);
					userName.setText(CommonUtils.decode(info.getNickName()));
					userView.setTag(data);
				}
				// 弹幕部分
				danmuView.setBackgroundResource(R.drawable.note_default_icon);
				if (noteBean != null) {
					// 首先判断是否有数据变化
					if (noteBean.getNoteId() == changeNoteId) {
						setDataChange(data);
						resetChangeData();
					}
					imageContent.setText(CommonUtils.decode(noteBean
							.getContent()));
					sendTime.setText(CommonUtils.getTime(getContext(),
							noteBean.getTime()));
					praiseText.setText("" + noteBean.getLikeCount());
					praiseView.setTag(data);
					unpraiseText.setText("" + noteBean.getHateCount());
					unpraiseView.setTag(data);
					setCaiAndZanShou(data, (View) praiseView.getParent());
					commentText.setText("" + noteBean.getCommentCount());
					commentView.setTag(data);
					commentText.setTag(1);
					danmuView.setNoteId(noteBean.getNoteId());
					danmuView.setTag(data);
					String bucket = noteBean.getBucket();
					String note = noteBean.getAttachmentUrl();
					// Only picture attachments load an image into the danmu view; others keep the
					// placeholder.
					if (CommonUtils.noteIsPic(noteBean.getAttachmentUrl())) {
						loadImage(danmuView,
								CommonUtils.getNotePicUrl(bucket, note));
					}
					danmuView
							.setOnCilckListenner(new DanmuView.OnCilckListenner() {

								@Override
								public void onClick(int matchState,
										int isYAxisReversal, View view) {
									if (view.getTag() != null) {
										NoteData bean = (NoteData) view.getTag();
										if (listener != null) {
											listener.onDanmuViewClick(
													matchState, isYAxisReversal,
													bean);
											handleEvent(
													null,
													1,
													"note_img_click_show_detail");
										}
									}
								}
							});
					setGameFrom(data);
				}
				danmuViews.add(danmuView);
				// The toggle is set to match the note's flag after the danmu has been started or
				// stopped.
				danmuToggle.setTag(null);
				if (data.getDanmuOpen()) {// 如果打开
					danmuView.startDanmu();
					danmuToggle.setChecked(true);
				} else {// 关闭
					danmuView.stopDanmu();
					danmuToggle.setChecked(false);
				}
				danmuToggle.setTag(danmuView);
				collectionView.setTag(data);
				setCollection(collectionView, data);
			}

			/**
			 * Applies the pending deltas and clamps them at zero. Example: like count 5 with
			 * zanAdd -1 gives 4; like count 0 with zanAdd -1 gives 0.
			 */
			private void setDataChange(NoteData data) {
				NoteInfo noteBean = data.getNoteInfo();
				int zan = noteBean.getLikeCount() + zanAdd;
				int cai = noteBean.getHateCount() + caiAdd;
				noteBean.setLikeCount(zan <= 0 ? 0 : zan);
				noteBean.setHateCount(cai <= 0 ? 0 : cai);
				// A comment change updates the count and this row's danmu view. An added comment
				// is pushed into the danmu only when the broadcast's post flag was true.
				if (changedCommentData != null) {
					int count = noteBean.getCommentCount();
					if (isCommentAdd) {
						count++;
						if (post) {
							danmuView.postSuccess(changedCommentData);
						}
					} else {
						danmuView.deleteComment(changedCommentData);
						count--;
					}
					noteBean.setCommentCount(count <= 0 ? 0 : count);
				}
				// collectionType 1 marks the note collected and adds one to its collection count;
				// any other value leaves both alone.
				if (collectionType == 1) {
					data.setCollection(NoteData.COLLECTED);
					noteBean.setCollectionCount(noteBean.getCollectionCount() + 1);
				}
			}

			/**
			 * Zeroing changeNoteId makes later binds skip setDataChange unless a note id is 0.
			 */
			private void resetChangeData() {
				changeNoteId = 0;
				zanAdd = 0;
				caiAdd = 0;
				isCommentAdd = false;
				changedCommentData = null;
				post = false;
				collectionType = 0;
			}

			/**
			 * Ignored while the button's tag is null, which is the case during loadData. Otherwise
			 * it stores the flag on the note, starts or stops the danmu, and records the closed id
			 * in toggleManager.
			 */
			@OnCompoundButtonCheckedChange(R.id.danmu_toggle_btn)
			private void onDanmuToggleChange(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView.getTag() != null) {
					DanmuView danmuView = (DanmuView) buttonView.getTag();
					NoteData data = null;
					if (danmuView.getTag() != null) {
						data = (NoteData) danmuView.getTag();
						data.setDanmuOpen(isChecked ? NoteData.DANMU_OPENED : NoteData.DANMU_CLOSED);
					}
					if (isChecked) {// 打开
						danmuView.startDanmu();
						if (data != null) {
							toggleManager.removeClosedDanmuNoteId(data
									.getNoteInfo().getNoteId());
						}
					} else {
						danmuView.stopDanmu();
						if (data != null) {
							toggleManager.addClosedDanmuNoteId(data
									.getNoteInfo().getNoteId());
						}
					}
					// 通知其它页面状态
					if (data != null) {
						changeDanmuToggleState(data.getNoteInfo().getNoteId());
					}
					NoteHelper.getInstance().sendToggleChange(
							data.getNoteInfo().getNoteId());
				}
			}

			/**
			 * A game id missing from gameMap shows "..." inside the game_from string.
			 */
			private void setGameFrom(NoteData data) {
				Game game = gameMap.get(data.getNoteInfo().getGameId());
				String gameName = "...";
				if (game != null) {
					gameName = game.getName();
				}
				gameName = getResources().getString(R.string.game_from,
						gameName);
				from.setTag(data);
				from.setText(gameName);
			}

			@OnClick(R.id.item_user_name)
			private void onUserNameClick(View v) {
				// Name and icon share a parent whose tag must carry the NoteData for the tap to do
				// anything.
				onUserClick((View) v.getParent());
			}

			@OnClick(R.id.item_user_icon)
			private void onUserIconClick(View v) {
				onUserClick((View) v.getParent());
			}

			/**
			 * The user page opens and the event is logged whether or not a listener is set.
			 */
			private void onUserClick(View v) {
				if (v.getTag() != null) {
					NoteData data = (NoteData) v.getTag();
					CommonUtils.showUserInfo(getContext(),
							data.getExtInfo().getUserId());
					if (listener != null) {
						listener.onUserClick(data);
					}
					handleEvent(null, EventHandler.LEVEL_NECESSARY, "user_info_detail");
				}
			}

			@OnClick(R.id.from)
			private void onGameClick(View view) {
				// 游戏点击之前，先查看是否已经登陆了
				if (!AccountManager.getInsatnce().getAccountInfo()
						.isAvailable()) {
					SVProgressHUD.showInfoWithStatus(getContext(), R.string.please_login);
				} else {
					if (view.getTag() != null) {
						NoteData data = (NoteData) view.getTag();
						if (listener != null) {
							listener.onGameViewClick(data);
							handleEvent(data, EventHandler.LEVEL_POSSIBLE, "game_from");
						}
					}
				}
			}

			@OnClick(R.id.praise)
			private void onPraiseClick(View v) {
				if (v.getTag() != null) {
					NoteData data = (NoteData) v.getTag();
					View zan_shou = v.findViewById(R.id.zan_shou);
					// The animation plays before the self check, so it also runs on the user's own
					// note.
					zan_shou.startAnimation(getScaleAnimation());
					// 首先判断是否是自己，在判断是否有其它状态
					long userId = AccountManager.getInsatnce().getAccountInfo()
							.getUserId();
					if (data.getExtInfo().getUserId() == userId) {
						SVProgressHUD.showInfoWithStatus(getContext(), R.string.can_not_praise_self_note);
					} else {
						// The parent is passed because setPraised and setCaiAndZanShou look up the
						// like and hate views as its children.
						setPraised(data, (View) v.getParent(), NoteData.STATE_LIKE);
						if (listener != null) {
							listener.onPraiseViewClick(data, true);
						}
					}
				}
			}

			@OnClick(R.id.collection)
			private void onCollectionClick(View view) {
				sendCollection(view);
			}

			@OnClick(R.id.comment)
			private void onCommentClick(View v) {
				if (v.getTag() != null) {
					NoteData data = (NoteData) v.getTag();
					if (listener != null) {
						handleEvent(null, EventHandler.LEVEL_POSSIBLE, "comment_click_show_detail");
						listener.onCommentViewClick(data);
					}
				}
			}

			@OnClick(R.id.unpraised)
			private void onUnpraisedClick(View v) {
				if (v.getTag() != null) {
					NoteData data = (NoteData) v.getTag();
					View cai_shou = v.findViewById(R.id.cai_shou);
					cai_shou.startAnimation(getScaleAnimation());
					// 首先判断是否是自己，在判断是否有其它状态
					long userId = AccountManager.getInsatnce().getAccountInfo()
							.getUserId();
					if (data.getExtInfo().getUserId() == userId) {
						SVProgressHUD.showInfoWithStatus(getContext(), R.string.can_not_hate_self_note);
					} else {
						// Same path as onPraiseClick with STATE_HATE; the listener gets false for
						// a hate.
						setPraised(data, (View) v.getParent(), NoteData.STATE_HATE);
						if (listener != null) {
							listener.onPraiseViewClick(data, false);
						}
					}
				}
			}
		}
	}

	/**
	 * 设置点赞
	 * 
	 * @param state
	 *            1 表示赞，0表示踩
	 */
	private void setPraised(NoteData data, View v, int state) {
		// state is STATE_LIKE for a like and STATE_HATE for a hate. Repeating the current state does nothing, so a
		// second tap sends no request and no broadcast.
		int oldState = data.getState();
		if (oldState != state) {// 不是这种情况返回
			NoteInfo noteBean = data.getNoteInfo();
			TextView praisedTextView = (TextView) v
					.findViewById(R.id.praise_text);
			TextView unpraisedTextView = (TextView) v
					.findViewById(R.id.unpraised_text);
			// These deltas are only broadcast; the counts shown are not changed here. Example:
			// from STATE_HATE with hate count 3, a like gives zan_add 1 and cai_add -1; with hate
			// count 0, cai_add stays 0.
			int zan_add = 0;
			int cai_add = 0;
			if (state == NoteData.STATE_LIKE) {
				zan_add = 1;
				manager.addPraisedNoteId(noteBean.getNoteId());
				if (oldState == NoteData.STATE_HATE && noteBean.getHateCount() > 0) {
					cai_add = -1;
				}
			} else if (state == NoteData.STATE_HATE) {
				cai_add = 1;
				manager.addHateNoteId(noteBean.getNoteId());
				if (oldState == NoteData.STATE_LIKE && noteBean.getLikeCount() > 0) {
					zan_add = -1;
				}
			}
			// The new state is stored before the icons are redrawn and before sendPraised reads it
			// for the request.
			data.setState(state);
			// 改变UI
			praisedTextView.setText("" + noteBean.getLikeCount());
			unpraisedTextView.setText("" + noteBean.getHateCount());
			setCaiAndZanShou(data, v);
			// 发送数据到服务器
			sendPraised(data, oldState);
			// 通知其它页面做出更改
			NoteHelper.getInstance().sendNoteStateChange(
					noteBean.getNoteId(), zan_add, cai_add);
		}
	}

	/**
	 * 设置彩手和赞手的状态
	 */
	private void setCaiAndZanShou(NoteData data, View v) {
		// Any state other than like or hate shows both icons in their normal image.
		ImageView cai_shou = (ImageView) v.findViewById(R.id.cai_shou);
		ImageView zan_shou = (ImageView) v.findViewById(R.id.zan_shou);
		if (data.getState() == NoteData.STATE_LIKE) {
			zan_shou.setImageResource(R.drawable.zan_btn_selected);
			cai_shou.setImageResource(R.drawable.cai_btn_nor);
		} else if (data.getState() == NoteData.STATE_HATE) {
			zan_shou.setImageResource(R.drawable.zan_btn_nor);
			cai_shou.setImageResource(R.drawable.cai_btn_selected);
		} else {
			zan_shou.setImageResource(R.drawable.zan_btn_nor);
			cai_shou.setImageResource(R.drawable.cai_btn_nor);
		}
	}

	private Animation getScaleAnimation() {
		return AnimationUtils.loadAnimation(getContext(),
				R.anim.zan_anim);
	}

	/**
	 * The server gets the new state. Success only logs an event, and failure is ignored, so the
	 * local state and icons stay as set.
	 */
	private void sendPraised(final NoteData noteData, final int oldState) {
		NoteInfo noteBean = noteData.getNoteInfo();
		if (noteBean != null) {
			final int state = noteData.getState();
			RequestParams params = ParameterUtils.getLikeNoteParams(
					noteBean.getNoteId(), state);
			String url = CommonUrl.getLikeNoteUrl();
			ClientUtils.post(getContext(), url, params, new ClientUtils.RequestCallback<CommonBean>() {

				@Override
				public void onSuccess(CommonBean bean) {
					// A hate (STATE_HATE) is reported under the "cancel_praise" event code.
					if (state == NoteData.STATE_LIKE) {
						handleNotePraisedEvent(noteData, EventHandler.LEVEL_NECESSARY, "praise_click", oldState);
					} else if (state == NoteData.STATE_HATE) {
						handleNotePraisedEvent(noteData, EventHandler.LEVEL_NECESSARY, "cancel_praise", oldState);
					}
				}

				@Override
				public void onFailed(int code, String msg) {
				}
			}, CommonBean.class);
		}
	}

	private void sendCollection(final View view) {
		if (view.getTag() != null) {
			final NoteData noteData = (NoteData) view.getTag();
			// Checks run in order: already collected, then login, then network; only after all
			// three is a request sent.
			if (noteData.isCollection()) {// 已经收藏了
				SVProgressHUD.showInfoWithStatus(getContext(), R.string.already_collected);
			} else {
				if (!AccountManager.getInsatnce().getAccountInfo().isAvailable()) {
					SVProgressHUD.showInfoWithStatus(getContext(), R.string.please_login);
				} else {
					if (!CommonUtils.isNetworkCanUse(getContext())) {
						SVProgressHUD.showInfoWithStatus(getContext(), R.string.network_instability);
					} else {
						SVProgressHUD.showWithStatus(getContext(), R.string.collectioning);
						// The view stays disabled until the request ends, so repeated taps can't
						// send duplicate requests.
						view.setEnabled(false);
						final long noteid = noteData.getNoteInfo().getNoteId();
						RequestParams params = ParameterUtils
								.getCollectionNoteParams(noteid, "", "1");
						String url = CommonUrl.getCollectionNoteUrl();
						ClientUtils.post(getContext(), url, params, new ClientUtils.RequestCallback<CommonBean>() {

							@Override
							public void onSuccess(CommonBean bean) {
								SVProgressHUD.showSuccessWithStatus(getContext(), R.string.collection_success);
								collectionManager.addNote(noteid);
								view.setEnabled(true);
								collectionManager.addCollectionNote(noteData);
								// 通知其它页面
								NoteHelper.getInstance().sendNoteCollectionChange(noteid, 1);
							}

							@Override
							public void onFailed(int code, String msg) {
								// 该错误码按收藏成功处理
								if (code == HttpCode.CODE_COLLECTION_NOTE_REPEAT) {
									SVProgressHUD.showSuccessWithStatus(getContext(), R.string.collection_success);
									collectionManager.addNote(noteid);
									view.setEnabled(true);
									// 通知其它页面
									NoteHelper.getInstance().sendNoteCollectionChange(noteid, 1);
								} else if (code == HttpCode.CODE_COLLECTION_SELF_NOTE) {
									SVProgressHUD.showInfoWithStatus(getContext(), msg);
								} else {
									SVProgressHUD.showErrorWithStatus(getContext(), getResources().getString(R.string.collection_failed));
								}
								// This runs on every failure path, so the button is always enabled
								// again.
								view.setEnabled(true);
							}
						}, CommonBean.class);
						
					}
				}
			}
		}
	}

	/**
	 * The count comes from the note info and the icon from isCollection, so a rebind after
	 * setDataChange shows both updated.
	 */
	private void setCollection(View view, NoteData data) {
		NoteInfo bean = data.getNoteInfo();
		TextView collectionText = (TextView) view
				.findViewById(R.id.collection_text);
		ImageView collectionImg = (ImageView) view
				.findViewById(R.id.collection_img);
		collectionText.setText("" + bean.getCollectionCount());
		if (data.isCollection()) {// 被收藏了
			collectionImg.setImageResource(R.drawable.shoucang_btn_sel);
		} else {
			collectionImg.setImageResource(R.drawable.shoucang_btn_nor);
		}
	}

	/**
	 * The map holds gameId only when the note and its info are present; otherwise a null map is
	 * passed.
	 */
	private void handleEvent(NoteData noteData, int level, String eventCode) {
		Map<String, Object> map = null;
		if (noteData != null) {
			NoteInfo noteBeanInfo = noteData.getNoteInfo();
			if (noteBeanInfo != null) {
				map = new HashMap<String, Object>();
				map.put("gameId", noteBeanInfo.getGameId());
			}
		}
		EventHandler.instance.handleEvent(level, eventCode, map);
	}

	/**
	 * 统计点赞 事件
	 */
	private void handleNotePraisedEvent(NoteData noteData, int level,
			String eventCode, int oldState) {
		Map<String, Object> map = null;
		if (noteData != null) {
			NoteInfo noteBeanInfo = noteData.getNoteInfo();
			if (noteBeanInfo != null) {
				map = new HashMap<String, Object>();
				map.put("gameId", noteBeanInfo.getGameId());
				// Example: from STATE_HATE a praise_click logs likeCount 1 and hateCount -1; from
				// STATE_NORMAL it logs 1 and 0. Other codes swap the two keys.
				int addCount = 1, decreaseCount = 0;
				// decreaseCount is 0 only when oldState is STATE_NORMAL. Any other previous state reports -1
				// for the opposite counter.
				if (oldState != NoteData.STATE_NORMAL) {
					decreaseCount = -1;
				}
				if ("praise_click".equals(eventCode)) {
					map.put("likeCount", addCount);
					map.put("hateCount", decreaseCount);
				} else {
					map.put("likeCount", decreaseCount);
					map.put("hateCount", addCount);
				}
			}
		}
		EventHandler.instance.handleEvent(level, eventCode, map);
	}

	private void loadImage(View view, String url) {
		// Null or empty URLs are skipped, so the view keeps its placeholder.
		if (!TextUtils.isEmpty(url)) {
			ImageGetter.fetchBitmap(getContext(), view, url);
		}
	}

	@Override
	public void onToggleChange(long noteId) {
		// Only the note id is set; the other pending fields hold their reset values, so the rebind
		// redraws the toggle from the note's flag.
		changeNoteId = noteId;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only the feed not on screen is changed; the shown one was already updated by the toggle
	 * handler.
	 */
	private void changeDanmuToggleState(long noteId) {
		if (currentNoteType == NOTE_TYPE_HOT) {
			changeNoShowDataDanmuState(newDatas, noteId);
		} else if (currentNoteType == NOTE_TYPE_NEW) {
			changeNoShowDataDanmuState(hotDatas, noteId);
		}
	}

	/**
	 * Flips the first note with a matching id and stops there.
	 */
	private void changeNoShowDataDanmuState(List<NoteData> list, long noteId) {
		for (int i = 0; i < list.size(); i++) {
			NoteData data = list.get(i);
			if (data.getNoteInfo().getNoteId() == noteId) {
				data.setDanmuOpen(data.getDanmuOpen() ? NoteData.DANMU_CLOSED : NoteData.DANMU_OPENED);
				break;
			}
		}
	}

	@Override
	public void onStateChange(long noteId, int zan, int cai) {
		// The deltas are held until the note's row is rebound, where setDataChange adds and clamps
		// them.
		changeNoteId = noteId;
		this.zanAdd = zan;
		this.caiAdd = cai;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Applies like and hate deltas to the matching note in the feed not on screen, clamping each
	 * count at zero; for example like 0 with delta -1 stays 0.
	 */
	private void changeState(long noteId, int zan_add, int cai_add) {
		if (currentNoteType == NOTE_TYPE_HOT) {
			changeNoshowDataState(newDatas, noteId, zan_add, cai_add);
		} else if (currentNoteType == NOTE_TYPE_NEW) {
			changeNoshowDataState(hotDatas, noteId, zan_add, cai_add);
		}
	}

	private void changeNoshowDataState(List<NoteData> list, long noteId,
			int zan_add, int cai_add) {
		for (int i = 0; i < list.size(); i++) {
			NoteInfo noteBean = list.get(i).getNoteInfo();
			if (noteBean.getNoteId() == noteId) {
				int like = noteBean.getLikeCount() + zan_add;
				int hate = noteBean.getHateCount() + cai_add;
				noteBean.setLikeCount(like <= 0 ? 0 : like);
				noteBean.setHateCount(hate <= 0 ? 0 : hate);
				break;
			}
		}
	}

	@Override
	public void onCommentAdd(long noteId, CommentData data, boolean post) {
		// post is only read in setDataChange, where it decides whether the new comment is pushed
		// into the danmu view.
		this.post = post;
		isCommentAdd = true;
		changeNoteId = noteId;
		changedCommentData = data;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCommentDelete(long noteId, CommentData data) {
		// changedCommentData set with isCommentAdd false makes setDataChange delete the comment
		// from the danmu and lower the count.
		isCommentAdd = false;
		changeNoteId = noteId;
		changedCommentData = data;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCollectionChange(long noteId, int type) {
		changeNoteId = noteId;
		// The type is read by setDataChange, where only the value 1 marks the note collected.
		collectionType = type;
		adapter.notifyDataSetChanged();
	}

}
