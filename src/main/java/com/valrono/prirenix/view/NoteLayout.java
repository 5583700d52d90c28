/*
 * Shows a paged feed of notes in two pull-to-refresh views, a detailed list and a picture grid,
 * which share one page counter. Construction reads the feed type, inflates the children and fills
 * both adapters from the cache; onFinishInflate then wires the pull handlers, load-more paging and
 * the offline view. A pull sets isRefresh and requests page 1, and reaching the end of either view
 * requests the next page. Each response is converted on a worker thread and posted back, where it
 * replaces or appends adapter data, is cached on a refresh, and is closed by setComplete. Row taps
 * change praise, hate, collection and danmu state locally and send requests, while NoteHelper
 * callbacks record one pending change that the matching list row applies on its next bind.
 */
package com.valrono.prirenix.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.prirenix.pulltorefresh.PtrClassicFrameLayout;
import com.prirenix.pulltorefresh.PtrDefaultHandler;
import com.prirenix.pulltorefresh.PtrFrameLayout;
import com.lidroid.xutils.HttpUtils;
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

/**
 * 动态展示类
 */
public class NoteLayout extends FrameLayout implements NoteHelper.NoteStateChangeListener{
    /**
     * Page size that getUrl passes with every page number.
     */
    private static final int NOTE_PAGESIZE = 20;
    private static String TAG = "NoteLayout";
    /**
     * 动态类型，最新动态
     */
    public static int NOTE_TYPE_NEW = 0;
    /**
     * 动态类型，热门动态
     */
    public static int NOTE_TYPE_HOT = 1;
    /**
     * 动态类型，好友动态
     */
    public static int NOTE_TYPE_FRIEND = 2;
    /**
     * 动态类型，圈子动态
     */
    public static int NOTE_TYPE_CIRCLE = 3;

    /**
     * 动态类型，游戏动态
     */
    public static int NOTE_TYPE_GAME = 4;
    /**
     * 动态类型，话题动态
     */
    public static int NOTE_TYPE_TOPIC = 5;

    /**
     * Feed type read from the noteLayoutType attribute; it picks the URL in getUrl and the cache
     * table in initData and putToCache. When attrs are given but the attribute is absent, the
     * value is -1, which matches no type: nothing is read from or written to the cache, and getUrl
     * falls back to the recent-notes URL.
     */
    private int noteType;
    /**
     * gameId and topicId reach only getUrl, for NOTE_TYPE_GAME and NOTE_TYPE_TOPIC; each request
     * reads them at call time, so set them before the first load.
     */
    private long gameId;
    private long topicId;
    private long userId;

    private HttpUtils httpUtils;
    /**
     * Set only by the offline view's refresh button. While it is true, a successful load shows a
     * success HUD, and a failed one may show the offline view even outside a refresh. setComplete
     * clears it.
     */
    private boolean shouldShowLoading;

    private PtrClassicFrameLayout listPtrView;
    private PtrClassicFrameLayout gridPtrView;
    private LoadMoreListView loadMoreListView;
    private GridView gridView;
    private View offLineView;
    private View ptrLayout;
    private NoteAdapter listAdapter;
    private GridAdapter gridAdapter;
    /**
     * Filled once by initData from the cache; server pages go straight to the adapters. The
     * emptiness checks in setViewShow and setComplete therefore depend on what the cache held at
     * construction.
     */
    private List<NoteData> noteDatas = new ArrayList<NoteData>();
    /**
     * Each DanmuView bound by NoteHolder.loadData is kept here so danmu can start, resume or stop
     * them together; because this is a set, rebinding the same recycled view adds nothing.
     */
    private HashSet<DanmuView> danmuViews = new HashSet<DanmuView>();
    /**
     * Game names by id, copied once from GameCache in init; setGameFrom reads it.
     */
    private Map<Long, Game> gameMap = new HashMap<Long, Game>();
    /**
     * One page counter shared by list and grid. A refresh sets it to 1, paging pre-increments it,
     * and a failed paging load steps it back.
     */
    private int notePageNum;
    /**
     * True from the start of a pull refresh until setComplete. It stops the second pull handler
     * from loading when each view triggers the other's autoRefresh, and it tells changeData to
     * replace rather than append.
     */
    private boolean isRefresh;
    /**
     * Codes passed to danmu to choose start, resume-or-start, or stop for every bound view.
     */
    private int danmuStart = 0;
    private int danmuReStart = 1;
    private int danmuStop = 2;
    private boolean isDanmuRunning = false;
    private boolean isDanmuStarted = false;
    private onRefreshListener refreshListener;

    private NoteCache noteCache;
    private NoteHelper helper;

    /**
     * zanAdd through collectionType hold one pending change for note changeNoteId, reported by the
     * NoteHelper callbacks. The next bind of that note's row applies it in setDataChange, and
     * resetChangeData clears it. Each callback overwrites changeNoteId, so only one note's change
     * is pending at a time.
     */
    private int zanAdd;
    private int caiAdd;
    private long changeNoteId;
    private boolean isCommentAdd = false;
    private boolean post = false;
    private int collectionType = 0;
    private CommentData changedCommentData;
    private NoteClickListener listener;
    private DanmuToggleManager toggleManager;
    private CollectionNoteManager collectionManager;
    private PraisedNoteManager manager;
    /**
     * Set at the end of onFinishInflate. The grid's scroll listener checks it, so scroll callbacks
     * that arrive while the views are still being wired start no load.
     */
    private boolean isFinishInflate;
    private boolean isAttached;
    private boolean isGridCanLoadMore = true;
    private int currentFirstVisiblePosition;
    /**
     * Size argument given to getScaleNotePicUrl for each grid thumbnail.
     */
    private int picSize = 200;

    /**
     * Every constructor ends in init, so the cached data, the adapters and the inflated children
     * exist before onFinishInflate runs.
     */
    public NoteLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public NoteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public NoteLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NoteLayout(Context context, AttributeSet attrs, int defStyle, int defResStyle) {
        super(context, attrs, defStyle, defResStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        collectionManager = CollectionNoteManager.getInstance();
        manager = PraisedNoteManager.getInstance();
        toggleManager = DanmuToggleManager.getInstance();
        noteCache = new NoteCache(getContext());
        listAdapter = new NoteAdapter(getContext());
        gridAdapter = new GridAdapter(getContext());
        helper = NoteHelper.getInstance();
        if(attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.NoteLayout, defStyle, 0);
            // Without attrs, noteType stays at its field default 0, which is NOTE_TYPE_NEW.
            noteType = array.getInt(R.styleable.NoteLayout_noteLayoutType, -1);
            array.recycle();
        }
        // The children come from note_layout; their views are looked up in onFinishInflate, not
        // here.
        inflate(context, R.layout.note_layout, this);
        initGames();
        // initData runs after noteType is known because it picks the cache table by type, and
        // after the adapters exist because it fills them.
        initData();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listPtrView = (PtrClassicFrameLayout) this.findViewById(R.id.list_ptrview);
        gridPtrView = (PtrClassicFrameLayout) this.findViewById(R.id.grid_ptrview);
        loadMoreListView = (LoadMoreListView) this.findViewById(R.id.listview);
        gridView = (GridView) this.findViewById(R.id.grid_view);
        offLineView = this.findViewById(R.id.note_offline_view);
        ptrLayout = this.findViewById(R.id.ptr_layout);
        // Handlers are installed before setViewShow, which may show the offline view and attach
        // its buttons.
        setListPtrView();
        setGridPtrView();
        setListView();
        setGridView();
        setViewShow();
        isFinishInflate = true;
    }

    /**
     * 显示listview布局,隐藏gridview布局
     */
    public void showListView(){
        // INVISIBLE rather than GONE keeps the hidden pull view laid out, and both adapters keep
        // receiving data either way.
        listPtrView.setVisibility(VISIBLE);
        gridPtrView.setVisibility(INVISIBLE);
    }

    /**
     * 显示gridview布局，隐藏listview布局
     */
    public void  showGridView(){
        listPtrView.setVisibility(INVISIBLE);
        gridPtrView.setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attachment, so NoteHelper callbacks reach this layout only
        // while it is attached; onDetachedFromWindow removes it again.
        helper.addNoteStateChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        helper.removeNoteStateChangeListener(this);
    }
    /**
     * 显示离线View
     */
    private void showOffLineView() {
        // The button listeners are installed each time the view goes from hidden to visible; a
        // call while it is already visible does nothing.
        if(offLineView.getVisibility() != VISIBLE) {
            offLineView.setVisibility(VISIBLE);
            ptrLayout.setVisibility(GONE);
            offLineView.findViewById(R.id.offline_bt_setting_network).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.openNetSettings(getContext());
                }
            });
            offLineView.findViewById(R.id.offline_bt_refresh).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network the click does nothing. isRefresh keeps its current value,
                    // so when it is false the page-1 response is appended through addData, and a
                    // failure takes setComplete's paging branch, moving notePageNum from 1 to 0.
                    if(CommonUtils.isNetworkCanUse(getContext())) {
                        shouldShowLoading = true;
                        notePageNum = 1;
                        // This blank-status HUD is replaced later, by the success HUD because
                        // shouldShowLoading is set, or by the error or info HUD from
                        // loadDataFromServer.
                        SVProgressHUD.showWithStatus(getContext(),"");
                        if(refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                        loadDataFromServer(notePageNum);
                    }
                }
            });
        }
    }

    /**
     * 隐藏离线View
     */
    private void hideOffLineView() {
        if(offLineView.getVisibility() == VISIBLE) {
            offLineView.setVisibility(GONE);
            ptrLayout.setVisibility(VISIBLE);
        }
    }

    private void setListPtrView() {
        listPtrView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The list and grid pull views trigger each other: this handler starts the grid's
                // autoRefresh, and isRefresh, set first, makes the grid handler skip its own
                // request. One pull therefore sends one page-1 request.
                if (!isRefresh) {
                    isRefresh = true;
                    gridPtrView.autoRefresh();
                    // Load more is turned off and reset so a paging request can't overlap the
                    // page-1 reload; setComplete turns it back on.
                    loadMoreListView.setLoadMoreEnable(false);
                    loadMoreListView.loadMoreReset();
                    notePageNum = 1;
                    loadDataFromServer(notePageNum);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            }
        });
    }
    private void setGridPtrView(){
        gridPtrView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Same guard as the list handler; a grid pull leaves the list's load more as it
                // is.
                if(!isRefresh) {
                    isRefresh = true;
                    listPtrView.autoRefresh();
                    notePageNum = 1;
                    loadDataFromServer(notePageNum);
                    if(refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            }
        });
    }

    private void setListView() {
        loadMoreListView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                // Clearing isRefresh makes changeData append this page. List pulling stays off
                // until setComplete turns it back on.
                isRefresh = false;
                listPtrView.setPtrEnable(false);
                loadDataFromServer(++notePageNum);
            }
        });
        loadMoreListView.setAdapter(listAdapter);
    }

    private void setGridView(){
        gridView.setAdapter(gridAdapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With an empty grid the sum is 0 + 0 == 0, so the condition also holds when there
                // are no items. With 20 items and rows 12 to 19 visible, 12 + 8 == 20 requests the
                // next page.
                if(isFinishInflate && firstVisibleItem + visibleItemCount == totalItemCount
                        && isGridCanLoadMore){
                    isRefresh = false;
                    // onScroll keeps firing while the last row is visible, so this flag allows
                    // only one request at a time. It is set back to true when the request completes.
                    isGridCanLoadMore = false;
                    loadDataFromServer(++notePageNum);
                }
            }
        });
    }

    /**
     * 这是弹幕函数
     */
    public void startDanmu() {
        // startDanmu sets both flags, while stopDanmu clears only isDanmuRunning, so
        // isDanmuStarted stays true after the first start.
        isDanmuStarted = true;
        isDanmuRunning = true;
        danmu(danmuStart);
    }

    public void stopDanmu() {
        isDanmuRunning = false;
        danmu(danmuStop);
    }

    public void reStartDanmu() {
        this.isDanmuRunning =true;
        // Unlike startDanmu, views that have already started resume through reStart instead of
        // starting over.
        danmu(danmuReStart);
    }

    /**
     * 设置NoteView点击监听器
     * @param listener NoteView点击监听器
     */
    public void setNoteClickListener(NoteClickListener listener) {
        this.listener = listener;
    }

    /**
     * 弹幕是否正在运行
     * @return true的返回值意味着弹幕正在运行
     */
    public boolean isDanmuRunning() {
        return isDanmuRunning;
    }

    public boolean isDanmuStarted() {
        return isDanmuStarted;
    }

    /**
     * 是否正在显示离线界面
     * @return true的返回值代表正在显示离线界面
     */
    public boolean isOffLineViewShow() {
        return offLineView.getVisibility() == VISIBLE;
    }

    /**
     * 弹幕调用函数
     * @param type 弹幕类型
     */
    private void danmu(int type){
        Iterator<DanmuView> iterator = danmuViews.iterator();
        while (iterator.hasNext()){
            DanmuView danmuView = iterator.next();
            NoteData data = (NoteData) danmuView.getTag();
            // Views whose bound note is missing or has danmu closed are skipped for every code, so
            // the per-note toggle overrides these layout-wide calls.
            if(data == null || !data.getDanmuOpen()) {
                continue;
            } else if(type == danmuStart) {
                danmuView.startDanmu();
            }else if(type == danmuReStart) {
                startDanmu(danmuView);
            }else if(type == danmuStop){
                danmuView.stopDanmu();
            }
        }
    }

    private void startDanmu(DanmuView view){
        // Resume when the view has already started; otherwise start it fresh.
        if(view.isStarted()) {
            view.reStart();
        } else {
            view.startDanmu();
        }
    }



    /**
     * 自动刷新动态,
     */
    public void autoRefreshNote() {
        // Both views are told to refresh; whichever handler runs first sets isRefresh, so only one
        // page-1 request results.
        listPtrView.autoRefresh();
        gridPtrView.autoRefresh();
        hideOffLineView();
    }

    /**
     * 获取数据
     */
    public void getData(){
        // Requests the page notePageNum already holds and changes neither it nor isRefresh. Before
        // any refresh or paging that is page 0, and the response is appended.
        loadDataFromServer(notePageNum);
    }

    /**
     * 设置当前标签是否处于活动状态
     *
     * @param isAttached true 表示标签处于活动状态，false 不处于活动状态
     */
    public void setAttached(boolean isAttached) {
        this.isAttached = isAttached;
    }

    /**
     * 获取装载动态的ListView
     * @return 装载动太的ListView
     */
    public LoadMoreListView getListView() {
        return loadMoreListView;
    }

    /**
     * 获取装载动态的GridView
     *
     * @return 装载动态的GridView
     */
    public GridView getGridView(){
        return gridView;
    }


    /**
     * 设置下拉刷新监听器
     * @param listener 下拉刷新后的监听器
     */
    public void setOnRefreshListener(onRefreshListener listener) {
        this.refreshListener = listener;
    }

    private void initData() {
        List<NoteData> datas = null;
        // Only the new, hot, friend and circle feeds have cache tables; game and topic feeds start
        // empty until the first load. Recent notes are sorted by time before display.
        if(noteType == NOTE_TYPE_NEW) {
            datas = noteCache.getNewNotes();
            CommonUtils.sortNoteByTime(datas);
        } else if(noteType == NOTE_TYPE_HOT) {
            datas = noteCache.getHotNotes();
        } else if(noteType == NOTE_TYPE_FRIEND) {
            datas = noteCache.getFriendNotes();
        } else if(noteType == NOTE_TYPE_CIRCLE){
            datas = noteCache.getCircleNotes();
        }
        if(datas != null) {
            noteDatas.addAll(datas);
            listAdapter.setData(datas);
            gridAdapter.setData(datas);
        }
    }

    private void initGames() {
        // The entries are copied once, so games added to GameCache later are not in gameMap.
        Map<Long, Game> games = GameCache.getInstance(getContext()).getGames();
        gameMap.putAll(games);
    }

    /**
     * 设置动态View显示状态，离线界面或者正常的界面
     */
    private void setViewShow(){
        // The offline view appears only when nothing was cached and there is no network; cached
        // notes are shown even offline.
        if(noteDatas.isEmpty() && !CommonUtils.isNetworkCanUse(getContext()))
            showOffLineView();
        else  hideOffLineView();
    }

    /**
     * 从服务器加载动态数据
     * @param pageNum 页码
     */
    private void loadDataFromServer(final int pageNum) {
        // Offline: no request is sent, and setComplete(false) closes the pending refresh or paging
        // state at once.
        if(!CommonUtils.isNetworkCanUse(getContext())){
            setComplete(false);
            SVProgressHUD.showInfoWithStatus(getContext(),R.string.network_instability);
        } else {
            String url = getUrl(pageNum);
            ClientUtils.get(getContext(), url, new ClientUtils.RequestCallback<NoteInfoListBean>() {
                @Override
                public void onSuccess(NoteInfoListBean noteInfoListBean) {
                    changeData(noteInfoListBean);
                    // changeData finishes on a later UI-thread pass, so shouldShowLoading is still
                    // set here; setComplete clears it only afterwards.
                    if(shouldShowLoading) {
                        SVProgressHUD.showSuccessWithStatus(getContext(), R.string.note_get_success);
                    }
                    isGridCanLoadMore = true;
                }

                @Override
                public void onFailed(int code, String msg) {
                    // An empty server message falls back to the local get_note_failed text.
                    msg = TextUtils.isEmpty(msg) ? getResources().getString(R.string.get_note_failed) : msg;
                    SVProgressHUD.showErrorWithStatus(getContext(), msg);
                    setComplete(false);
                }
            }, NoteInfoListBean.class);
        }
    }

    private void changeData(final NoteInfoListBean bean) {
        if(bean != null) {
            // BeanUtils.getNoteData runs on a new thread, and post hands the result back to the UI
            // thread, where the adapters may be changed.
            new Thread() {
                @Override
                public void run() {
                    final List<NoteData> list = BeanUtils.getNoteData(bean);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // isRefresh still holds its value from when the request started,
                            // because setComplete runs after this branch. A refresh replaces both
                            // adapters and the cache; paging appends.
                            if (isRefresh) {
                                listAdapter.setData(list);
                                gridAdapter.setData(list);
                                putToCache(list);
                            } else {
                                listAdapter.addData(list);
                                gridAdapter.addData(list);
                            }
                            setComplete(true);
                        }
                    });
                }
            }.start();
        }
    }

    private void putToCache(final List<NoteData> list) {
        new Thread(){
            @Override
            public void run() {
                // Each type's table is emptied and then refilled, so the cache holds just the
                // latest refresh result; game and topic feeds are never written.
                if(noteType == NOTE_TYPE_HOT) {
                    noteCache.deleteHotNotes();
                    noteCache.addHotNotes(list);
                } else if(noteType == NOTE_TYPE_NEW) {
                    noteCache.deleteNewNotes();
                    noteCache.addNewNotes(list);
                }
                else if(noteType == NOTE_TYPE_FRIEND) {
                    noteCache.deleteFriendsNotes();
                    noteCache.addFriendNotes(list);
                }
                else if(noteType == NOTE_TYPE_CIRCLE) {
                    noteCache.deleteCircleNotes();
                    noteCache.addCircleNotes(list);
                }
            }
        }.start();
    }


    /**
     * Closes the request cycle started by loadDataFromServer. A refresh only completes both pull
     * views and turns load more back on. A failed paging load moves notePageNum back by one, and
     * any paging load re-enables pulling. isRefresh and shouldShowLoading are always cleared at the
     * end, so the next request starts from a neutral state.
     */
    private void setComplete(boolean success){
        if(isRefresh){
            listPtrView.refreshComplete();
            gridPtrView.refreshComplete();
            loadMoreListView.setLoadMoreEnable(true);
        }else {
            if(!success) {
                notePageNum--;
            }
            loadMoreListView.setLoadMoreComplete();
            listPtrView.setPtrEnable(true);
            gridPtrView.setEnabled(true);
        }
        // A failed paging load never shows the offline view. For example, a failed refresh with
        // cached notes keeps the feed visible, while one with an empty noteDatas switches to the
        // offline view.
        if(!success && (isRefresh || shouldShowLoading) && noteDatas.isEmpty()) {
            showOffLineView();
        } else {
            hideOffLineView();
        }
        shouldShowLoading = false;
        isRefresh = false;
        isGridCanLoadMore = true;
    }

    /**
     * 设置动态所属的游戏Id，在动态类型为游戏动态时使用
     * @param gameId 游戏Id
     */
    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    /**
     * 设置用户Id
     * @param userId 用户Id
     */
    public void setUserId(long userId){
        this.userId = userId;
    }

    /**
     * 设置话题Id,在动态类型为话题动态时使用
     * @param topicId 话题Id
     */
    public void setTopicId(long topicId) {this.topicId = topicId;}

    /**
     * 获取从服务器加载动态的Url
     * @param pageNum 页码
     * @return 加载动态的Url
     */
    private String getUrl(int pageNum){
        // Each feed type maps to its own endpoint. Friend and circle feeds pass null as the first
        // argument, game and topic feeds add their id, and any other value, such as -1, falls back
        // to the recent-notes URL.
        return noteType == NOTE_TYPE_NEW ? CommonUrl.getRecentNotesUrl(pageNum, NOTE_PAGESIZE) :
                noteType == NOTE_TYPE_HOT ? CommonUrl.getHotNoteUrl(pageNum, NOTE_PAGESIZE) :
                        noteType == NOTE_TYPE_FRIEND ? CommonUrl.getUserFeedsNoteUrl(null, pageNum, NOTE_PAGESIZE) :
                                noteType == NOTE_TYPE_CIRCLE ? CommonUrl.getFeedsFromGameByUser(null, pageNum, NOTE_PAGESIZE) :
                                    noteType == NOTE_TYPE_GAME ? CommonUrl.getGameNoteUrl(gameId, pageNum, NOTE_PAGESIZE) :
                                            noteType == NOTE_TYPE_TOPIC ? CommonUrl.getNoteByTopicIdUrl(topicId, pageNum, NOTE_PAGESIZE) :
                                                CommonUrl.getRecentNotesUrl(pageNum, NOTE_PAGESIZE);
    }


    /**
     * STATE_LIKE is praise and STATE_HATE is hate. A click on the state the note already has does nothing, so
     * repeated taps never count twice. Switching moves one from the old side to the new. For
     * example, like 5 / hate 2 with oldState STATE_HATE, praised, becomes like 6 / hate 1. From any other
     * oldState it becomes like 6 / hate 2. A count is never lowered below 0.
     */
    private void setPraised(final NoteData data, final View v, int state) {
        int oldState = data.getState();
        if(oldState != state) {
            final NoteInfo noteBean = data.getNoteInfo();
            // v is the row container passed by the click handlers, so both counters are found
            // whichever button was tapped.
            TextView praisedTextView = (TextView) v.findViewById(R.id.praise_text);
            TextView unpraisedTextView = (TextView) v.findViewById(R.id.unpraised_text);
            if(state == NoteData.STATE_LIKE) {
                // The note id is recorded in the praised-note manager and the counts change
                // locally before any request is sent.
                manager.addPraisedNoteId(noteBean.getNoteId());
                noteBean.setLikeCount(noteBean.getLikeCount() + 1);
                if(oldState == NoteData.STATE_HATE) {
                    if(noteBean.getHateCount() > 0) {
                        noteBean.setHateCount(noteBean.getHateCount() - 1);
                    }
                }
            } else if(state == NoteData.STATE_HATE) {
                manager.addHateNoteId(noteBean.getNoteId());
                if (oldState == NoteData.STATE_LIKE) {
                    if(noteBean.getLikeCount() > 0) {
                        noteBean.setLikeCount(noteBean.getLikeCount() - 1);
                    }
                }
                noteBean.setHateCount(noteBean.getHateCount() + 1);
            }
            // The state must be set before sendPraised, which reads the new state from data.
            data.setState(state);
            praisedTextView.setText(noteBean.getLikeCount() + "");
            unpraisedTextView.setText(noteBean.getHateCount() + "");
            setCaiAndZanShou(data, v);
            sendPraised(data, oldState);
        }
    }

    private void setCaiAndZanShou(NoteData data, View v) {
        ImageView caiShou = (ImageView) v.findViewById(R.id.cai_shou);
        ImageView zanShou = (ImageView) v.findViewById(R.id.zan_shou);
        // Any state other than like or hate shows both icons unselected.
        if(data.getState() == NoteData.STATE_LIKE) {
            zanShou.setImageResource(R.drawable.zan_btn_selected);
            caiShou.setImageResource(R.drawable.cai_btn_nor);
        } else if(data.getState() == NoteData.STATE_HATE) {
            zanShou.setImageResource(R.drawable.zan_btn_nor);
            caiShou.setImageResource(R.drawable.cai_btn_selected);
        } else {
            zanShou.setImageResource(R.drawable.zan_btn_nor);
            caiShou.setImageResource(R.drawable.cai_btn_nor);
        }
    }

    private Animation getScaleAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.zan_anim);
    }

    private void sendPraised(final NoteData noteData, final int oldState) {
        NoteInfo noteBean = noteData.getNoteInfo();
        if (noteBean != null) {
            // state is the new state set by setPraised; it picks the event code, and oldState
            // decides which opposite count the event reports.
            final int state = noteData.getState();
            RequestParams params = ParameterUtils.getLikeNoteParams(noteBean.getNoteId(), state);
            String url = CommonUrl.getLikeNoteUrl();
            ClientUtils.post(getContext(), url, params, new ClientUtils.RequestCallback<CommonBean>() {
                @Override
                public void onSuccess(CommonBean bean) {
                    if(state == NoteData.STATE_LIKE) {
                        handleNotePraisedEvent(noteData, EventHandler.LEVEL_NECESSARY, "praise_click",oldState);
                    }else if(state == NoteData.STATE_HATE) {
                        handleNotePraisedEvent(noteData, EventHandler.LEVEL_NECESSARY, "cancel_praise",oldState);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                }
            }, CommonBean.class);
        }
    }

    /**
     * 向服务器端发送动态收藏信息
     * @param view 收藏信息View
     */
    private void sendCollection(final View view) {
        // The view's tag is the row's NoteData, set in loadData. The checks run in order (already
        // collected, not logged in, no network), and each ends with an info HUD.
        if(view.getTag() != null) {
            final NoteData noteData = (NoteData) view.getTag();
            if(noteData.isCollection()) {
                SVProgressHUD.showInfoWithStatus(getContext(), R.string.already_collected);
            } else {
                if(!AccountManager.getInsatnce().getAccountInfo().isAvailable()) {
                    SVProgressHUD.showInfoWithStatus(getContext(), R.string.please_login);
                } else {
                    if(CommonUtils.isNetworkCanUse(getContext())) {
                        SVProgressHUD.showWithStatus(getContext(), R.string.collectioning);
                        // Disabled so repeated taps send no second request while this one is
                        // pending; the callbacks enable it again.
                        view.setEnabled(false);
                        final long noteid = noteData.getNoteInfo().getNoteId();
                        RequestParams params = ParameterUtils.getCollectionNoteParams(noteid, "", "1");

                        String url = CommonUrl.getCollectionNoteUrl();
                        ClientUtils.post(getContext(), url, params, new ClientUtils.RequestCallback<CommonBean>() {
                            @Override
                            public void onSuccess(CommonBean bean) {
                                SVProgressHUD.showSuccessWithStatus(getContext(), R.string.collection_success);
                                // Nothing here changes noteData or the row's icon and count. In
                                // this class only setDataChange marks a note collected, after
                                // onCollectionChange delivers type 1 for it.
                                collectionManager.addNote(noteid);
                                collectionManager.addCollectionNote(noteData);
                                view.setEnabled(true);
                                noteData.getNoteInfo();
                                NoteHelper.getInstance().sendNoteCollectionChange(noteid, 1);
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                // A failure with CODE_COLLECTION_NOTE_REPEAT takes the success
                                // path, except that the note is not passed to addCollectionNote.
                                // CODE_COLLECTION_SELF_NOTE shows the server's own message.
                                if (code == HttpCode.CODE_COLLECTION_NOTE_REPEAT) {
                                    SVProgressHUD.showSuccessWithStatus(getContext(), R.string.collection_success);
                                    collectionManager.addNote(noteid);
                                    view.setEnabled(true);
                                    noteData.getNoteInfo();
                                    NoteHelper.getInstance().sendNoteCollectionChange(noteid, 1);
                                } else if (code == HttpCode.CODE_COLLECTION_SELF_NOTE) {
                                    SVProgressHUD.showInfoWithStatus(getContext(), msg);
                                } else {
                                    SVProgressHUD.showErrorWithStatus(getContext(), getResources().getString(R.string.collection_failed));
                                }
                                view.setEnabled(true);
                            }
                        }, CommonBean.class);
                    } else {
                        SVProgressHUD.showInfoWithStatus(getContext(),R.string.network_instability);
                    }
                }
            }
        }
    }

    /**
     * 将动态收藏数量转换成字符串，显示在View上
     * @param view 包含动态收藏信息的View
     * @param data 动态数据信息
     */
    private void setCollection(View view, NoteData data) {
        NoteInfo bean = data.getNoteInfo();
        TextView collectionText = (TextView) view.findViewById(R.id.collection_text);
        ImageView collectionImg = (ImageView) view.findViewById(R.id.collection_img);
        collectionText.setText(bean.getCollectionCount() + "");
        if(data.isCollection()) {
            collectionImg.setImageResource(R.drawable.shoucang_btn_sel);
        } else {
            collectionImg.setImageResource(R.drawable.shoucang_btn_nor);
        }
    }

    private void handleEvent(NoteData noteData, int eventLevel, String eventCode) {
        Map<String, Object> map = null;
        if(noteData != null && noteData.getNoteInfo() != null) {
            // gameId is added only when a note is given; callers that pass null send a null map.
            map = new HashMap<>();
            map.put("gameId", noteData.getNoteInfo().getGameId());
        }
        EventHandler.instance.handleEvent(eventLevel, eventCode, map);
    }

    private void handleNotePraisedEvent(NoteData noteData, int eventLevel, String eventCode,int oldState){
        Map<String, Object> map = null;
        if(noteData != null && noteData.getNoteInfo() != null) {
            map = new HashMap<>();
            map.put("gameId", noteData.getNoteInfo().getGameId());
            int addCount = 1;
            // oldState STATE_NORMAL is the only value for which the opposite count is reported as unchanged.
            // For example, praising from STATE_NORMAL reports likeCount +1 and hateCount 0, while praising
            // from STATE_HATE reports +1 and -1.
            int decreaseCount = oldState == NoteData.STATE_NORMAL ? 0 : -1;
            if("praise_click".equals(eventCode)) {
                map.put("likeCount",addCount);
                map.put("hateCount",decreaseCount);
            }else {
                map.put("likeCount",decreaseCount);
                map.put("hateCount",addCount);
            }
        }
        EventHandler.instance.handleEvent(eventLevel, eventCode, map);
    }

    class NoteAdapter extends BaseAdapterInject<NoteData> {

        public NoteAdapter(Context context) {
            super(context);
        }

        @Override
        public int getConvertViewId(int position) {
            return R.layout.note_layout_item2;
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
            @ViewInject(R.id.image_content)
            private TextView imageContent;
            @ViewInject(R.id.send_time)
            private TextView sendTime;
            @ViewInject(R.id.praise_text)
            private TextView praiseText;
            @ViewInject(R.id.unpraised_text)
            private TextView unpraiseText;
            @ViewInject(R.id.comment_text)
            private TextView commentText;
            @ViewInject(R.id.danmu_view)
            private DanmuView danmuView;
            @ViewInject(R.id.danmu_toggle_btn)
            private ToggleButton danmuToggle;
            @ViewInject(R.id.user)
            private View userView;
            @ViewInject(R.id.praise)
            private View praiseView;
            @ViewInject(R.id.unpraised)
            private View unpraiseView;
            @ViewInject(R.id.collection)
            private View collectionView;
            @ViewInject(R.id.comment)
            private View commentView;
            @ViewInject(R.id.from)
            private TextView from;


            @Override
            public void loadData(NoteData data, int position) {
                UserExtInfo info = data.getExtInfo();
                data.getGeoInfo();
                NoteInfo noteBean = data.getNoteInfo();
                // The default avatar is set first, so a recycled row never shows the previous
                // user's photo while the new one loads; loadImage skips empty URLs, which leaves
                // the default.
                userIcon.setImageResource(R.drawable.default_icon);
                if(info != null) {
                    String bucket = info.getBucket();
                    String photo = info.getHeadPhoto();
                    String url = CommonUtils.getScaleCircleAvatarUrl(bucket, photo, 100);
                    // Only the border is drawn when the photo is not an http URL.
                    userIcon.setOnlyDrawBorder(!CommonUtils.isHttpUrl(photo));
                    loadImage(userIcon, url);
                    userName.setText(CommonUtils.decode(info.getNickName()));
                    userView.setTag(data);
                }
                danmuView.setBackgroundResource(R.drawable.note_default_icon);
                if(noteBean != null) {
                    // The pending NoteHelper change is applied once, when this note's row is
                    // bound. The counts are written into NoteInfo, so they persist after the
                    // reset.
                    if(noteBean.getNoteId() == changeNoteId) {
                        setDataChange(data);
                        resetChangeData();
                    }
                    imageContent.setText(CommonUtils.decode(noteBean.getContent()));
                    sendTime.setText(CommonUtils.getTime(getContext(), noteBean.getTime()));
                    praiseText.setText(noteBean.getLikeCount() + "");
                    praiseView.setTag(data);
                    unpraiseText.setText(noteBean.getHateCount() + "");
                    unpraiseView.setTag(data);
                    // The praise button's parent holds both icons, the same container setPraised
                    // receives on a click.
                    setCaiAndZanShou(data, (View) praiseView.getParent());
                    commentText.setText(noteBean.getCommentCount() + "");
                    commentView.setTag(data);
                    commentText.setTag(1);
                    danmuView.setNoteId(noteBean.getNoteId());
                    danmuView.setTag(data);

                    String bucket = noteBean.getBucket();
                    String urlName = noteBean.getAttachmentUrl();

                    if(CommonUtils.noteIsPic(noteBean.getAttachmentUrl())) {
                        String url =CommonUtils.getNotePicUrl(bucket, urlName);
                        NoteLayout.this.loadImage(danmuView, url);
                    }

                    // A new listener is set on every bind and reads the note from the clicked
                    // view's tag, so a recycled view reports its current note.
                    danmuView.setOnCilckListenner(new DanmuView.OnCilckListenner() {
                        @Override
                        public void onClick(int x, int y, View view) {
                            if (view.getTag() != null) {
                                NoteData bean = (NoteData) view.getTag();
                                if (listener != null) {
                                    listener.onDanmuViewClick(x, y, bean);
                                    handleEvent(null, EventHandler.LEVEL_NECESSARY, "note_img_click_show_detail");
                                }
                            }
                        }
                    });

                    setGameFrom(data);
                }
                danmuViews.add(danmuView);
                // Each bind of an open note calls startDanmu again. The toggle is checked before
                // its tag is set, so on a first bind onDanmuToggleChange finds no tag and returns.
                if(data.getDanmuOpen()) {
                    danmuView.startDanmu();
                    danmuToggle.setChecked(true);
                }else  {
                    danmuToggle.setChecked(false);
                }
                danmuToggle.setTag(danmuView);
                collectionView.setTag(data);
                setCollection(collectionView, data);
            }

            private void setDataChange(NoteData data) {
                NoteInfo noteBean = data.getNoteInfo();
                // Example: a like count of 3 with zanAdd -1 gives 2; a count of 0 with zanAdd -1
                // gives -1, which is clamped to 0.
                int zan = noteBean.getLikeCount() + zanAdd;
                int cai = noteBean.getHateCount() + caiAdd;
                noteBean.setLikeCount(zan > 0 ? zan : 0);
                noteBean.setHateCount(cai > 0 ? cai : 0);
                // A comment change uses this holder's danmuView, which is the row being bound for
                // this note. An addition also posts the comment to the danmu when post is set; a
                // deletion removes it.
                if(changedCommentData != null) {
                    int commetCount = noteBean.getCommentCount();
                    if(isCommentAdd) {
                        commetCount += 1;
                        if(post) {
                            danmuView.postSuccess(changedCommentData);
                        }
                    } else {
                        danmuView.deleteComment(changedCommentData);
                        commetCount -= 1;
                    }
                    noteBean.setCommentCount(commetCount > 0 ? commetCount : 0);
                }
                // Only type 1 is handled; it marks the note collected and raises its count by one.
                if(collectionType == 1) {
                    data.setCollection(NoteData.COLLECTED);
                    noteBean.setCollectionCount(noteBean.getCollectionCount() + 1);
                }
            }

            private void resetChangeData() {
                changeNoteId = 0;
                zanAdd = 0;
                caiAdd = 0;
                isCommentAdd = false;
                changedCommentData = null;
                post = false;
                collectionType = 0;
            }

            @OnCompoundButtonCheckedChange(R.id.danmu_toggle_btn)
            private void onDanmuToggleChange(CompoundButton buttonView, boolean isChecked) {
                // The toggle's tag is the row's DanmuView, and that view's tag is the NoteData.
                // The data's danmu state is updated before the view is started or stopped.
                if(buttonView.getTag() != null) {
                    DanmuView danmuView = (DanmuView) buttonView.getTag();
                    NoteData data = null;
                    if(danmuView.getTag() != null) {
                        data = (NoteData) danmuView.getTag();
                        data.setDanmuOpen(isChecked ? NoteData.DANMU_OPENED : NoteData.DANMU_CLOSED);
                    }
                    if(isChecked){
                        danmuView.startDanmu();
                        if(data !=null) {
                            // Closed note ids are kept in DanmuToggleManager; opening removes the
                            // id and closing adds it.
                            toggleManager.removeClosedDanmuNoteId(data.getNoteInfo().getNoteId());
                        }
                    } else {
                        danmuView.stopDanmu();
                        if(data != null) {
                            toggleManager.addClosedDanmuNoteId(data.getNoteInfo().getNoteId());
                        }
                    }
                }
            }

            private void setGameFrom(NoteData data) {
                Game game = gameMap.get(data.getNoteInfo().getGameId());
                // "..." is shown when the game id is not in gameMap.
                String gameName = "...";
                if(game != null) {
                    gameName = game.getName();
                }
                gameName = getResources().getString(R.string.game_from, gameName);
                from.setTag(data);
                from.setText(gameName);
            }

            @OnClick(R.id.item_user_name)
            private void onUserNameClick(View v) {
                // The NoteData is on the parent's tag, which loadData sets on userView.
                onUserClick((View) v.getParent());
            }


            @OnClick(R.id.item_user_icon)
            private void onUserIconClick(View v) {
                onUserClick((View) v.getParent());
            }

            private void onUserClick(View v) {
                // User info opens whether or not a listener is set; the listener and the event
                // come on top of that.
                if (v.getTag() != null) {
                    NoteData data = (NoteData) v.getTag();
                    CommonUtils.showUserInfo(getContext(), data.getExtInfo().getUserId());
                    if(listener != null) {
                        listener.onUserClick(data);
                    }
                    handleEvent(null, EventHandler.LEVEL_NECESSARY, "user_info_detail");
                }
            }

            @OnClick(R.id.from)
            private void onGameClick(View view){
                // The listener call and the event run only when a listener is set.
                if(view.getTag() != null) {
                    NoteData data = (NoteData) view.getTag();
                    if(listener != null) {
                        listener.onGameViewClick(data);
                        handleEvent(data, EventHandler.LEVEL_POSSIBLE, "game_from");
                    }
                }
            }

            @OnClick(R.id.praise)
            private void onPraiseClick(View v) {
                if (v.getTag() != null) {
                    NoteData data = (NoteData) v.getTag();
                    v.findViewById(R.id.zan_shou).startAnimation(getScaleAnimation());
                    // The animation plays before the own-note check, so it also plays when
                    // praising is refused.
                    long currentUserId = AccountManager.getInsatnce().getAccountInfo().getUserId();
                    if(data.getExtInfo().getUserId() == currentUserId) {
                        SVProgressHUD.showInfoWithStatus(getContext(), R.string.can_not_praise_self_note);
                    }
                    else {
                        // The parent is passed so that setPraised and setCaiAndZanShou find both
                        // counters and icons.
                        setPraised(data, (View) v.getParent(), NoteData.STATE_LIKE);
                        if(listener != null) {
                            listener.onPraiseViewClick(data,true);
                        }
                    }
                }
            }

            @OnClick(R.id.comment)
            private void onCommentClick(View v) {
                if(v.getTag() != null) {
                    NoteData data = (NoteData) v.getTag();
                    if(listener != null) {
                        handleEvent(null, EventHandler.LEVEL_POSSIBLE, "comment_click_show_detail");
                        listener.onCommentViewClick(data);
                    }
                }
            }

            @OnClick(R.id.unpraised)
            private void onUnpraisedClick(View v) {
                if (v.getTag() != null) {
                    NoteData data = (NoteData) v.getTag();
                    v.findViewById(R.id.cai_shou).startAnimation(getScaleAnimation());
                    long currentUserId = AccountManager.getInsatnce().getAccountInfo().getUserId();
                    if (data.getExtInfo().getUserId() == currentUserId) {
                        SVProgressHUD.showInfoWithStatus(getContext(), R.string.can_not_hate_self_note);
                    } else {
                        setPraised(data, (View) v.getParent(), NoteData.STATE_HATE);
                        if(listener != null) {
                            listener.onPraiseViewClick(data,false);
                        }
                    }
                }
            }

            @OnClick(R.id.collection)
            private void onCollectionClick(View view) {
                sendCollection(view);
            }
        }
    }

    class GridAdapter extends BaseAdapterInject<NoteData> {

        public GridAdapter(Context context) {
            super(context);
        }

        @Override
        public int getConvertViewId(int position) {
            return R.layout.note_layout_grid_item;
        }

        @Override
        public BaseHolderInject<NoteData> getNewHolder(int position) {
            return new GridHolder();
        }

        class GridHolder extends BaseHolderInject<NoteData> {
            @ViewInject(R.id.image_view)
            private ImageView noteImage;

            @Override
            public void loadData(NoteData data, int position) {
                data.getExtInfo();
                NoteInfo noteBean = data.getNoteInfo();
                if(noteBean != null){
                    String bucket = noteBean.getBucket();
                    String urlName = noteBean.getAttachmentUrl();
                    // A default small image is set first so a recycled cell doesn't show another
                    // note's picture; only picture attachments are fetched.
                    noteImage.setImageResource(R.drawable.note_default_icon_small);
                    if(CommonUtils.noteIsPic(noteBean.getAttachmentUrl())) {
                        String url = CommonUtils.getScaleNotePicUrl (bucket,urlName,picSize,5);
                        loadImage(noteImage,url);
                    }
                    noteImage.setTag(data);
                }
            }

            @OnClick(R.id.image_view)
            private void onImageClicked(View view){
                if(view.getTag() != null) {
                    NoteData bean = (NoteData) view.getTag();
                    if (listener != null) {
                        // A grid tap opens detail through onCommentViewClick; without a listener
                        // nothing happens.
                        listener.onCommentViewClick(bean);
                        handleEvent(null, EventHandler.LEVEL_NECESSARY, "note_img_click_show_detail");
                    }
                }
            }
        }
    }

    /**
     * Callbacks for row taps. onPraiseViewClick gets true for praise and false for hate, and it is
     * called after setPraised even when the state was unchanged and setPraised did nothing.
     */
    public interface NoteClickListener {
        void onDanmuViewClick(int x, int y, NoteData noteData);
        void onPraiseViewClick(NoteData noteData,boolean isPraise);
        void onCommentViewClick(NoteData noteData);
        void onUserClick(NoteData noteData);
        void onGameViewClick(NoteData noteData);
    }

    private void loadImage(View view, String url) {
        if(!TextUtils.isEmpty(url))
            ImageGetter.fetchBitmap(getContext(), view, url);
    }

    /**
     * Called when a refresh starts from either pull view or from the offline refresh button.
     */
    public interface onRefreshListener {
        public void onRefresh();
    }

    @Override
    public void onToggleChange(long noteId) {
        // Each callback only records the change and rebinds the list; the grid shows pictures only
        // and is not notified. onToggleChange sets no deltas, so the rebind applies whatever
        // zanAdd, caiAdd and the other pending fields hold, normally their cleared values.
        changeNoteId = noteId;
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStateChange(long noteId, int zanAdd, int caiAdd) {
        this.changeNoteId = noteId;
        this.zanAdd = zanAdd;
        this.caiAdd = caiAdd;
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentAdd(long noteId, CommentData commentData, boolean post) {
        // post decides whether setDataChange also sends the comment to the row's danmu.
        this.post = post;
        isCommentAdd = true;
        changeNoteId = noteId;
        changedCommentData = commentData;
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentDelete(long noteId, CommentData commentData) {
        isCommentAdd = false;
        changeNoteId = noteId;
        changedCommentData = commentData;
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCollectionChange(long noteId, int type) {
        this.changeNoteId = noteId;
        collectionType = type;
        listAdapter.notifyDataSetChanged();
    }


}
