/*
 * Shows the discovery "hot" feed: a HotHeader sits on top of a recycler list of note ids, drawn
 * either as a two-column staggered list or as a three-column grid. Loading waits on the parent
 * DiscoveryFragment's join. joinFinish stores the result, and once the fragment is attached it
 * requests the app config, the header's recommendation sections and the bucket diagram title. Only
 * after the recommendation map arrives does it fetch the first page of notes. Later pages come
 * through the load-more listener, which uses the last id of the previous page as the cursor.
 * Switching mode swaps the adapter type and layout manager, then restores the scroll position
 * before the next draw.
 */
package com.valrono.prirenix.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.prirenix.common.familiarrecyclerview.ExStaggeredGridLayoutManager;
import com.prirenix.common.familiarrecyclerview.RecyclerViewUtils;
import com.prirenix.common.familiarrecyclerview.Utils;
import com.prirenix.pulltorefresh.loadmore.LoadMoreRecyclerView;
import com.prirenix.pulltorefresh.loadmore.OnLoadMoreListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.fightpic.BucketDiagramTitleBean;
import com.valrono.prirenix.component.HotHeader;
import com.valrono.prirenix.component.MoreTab;
import com.valrono.prirenix.component.NoteTab;
import com.valrono.prirenix.component.note.PictureNoteItem;
import com.valrono.prirenix.component.note.RankListNoteItem;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DiscoveryHotFragment2 extends DiscoveryBaseFragment implements NoteTab.OnModeClickListener {

  /**
   * Filled by ViewUtils.inject in getContentView, which must run before initTab and init because
   * both use these views.
   */
  @ViewInject(R.id.load_more_recycler)
  private LoadMoreRecyclerView recyclerView;
  @ViewInject(R.id.topic_tab)
  private MoreTab topicTab;
  @ViewInject(R.id.raiders_tab)
  private MoreTab raidersTab;
  @ViewInject(R.id.active_tab)
  private MoreTab activeTab;
  @ViewInject(R.id.note_tab)
  private NoteTab noteTab;
  @ViewInject(R.id.float_tab_parent)
  private ViewGroup tabParent;

  /**
   * Created in initTab; init then registers it as the recycler's header and uses its scroll
   * listener, so initTab must come first.
   */
  private HotHeader hotHeader;
  /**
   * Both managers are kept for the fragment's life and swapped in onModeClick, so each keeps its
   * own state across switches.
   */
  private GridLayoutManager gridLayoutManager;
  private ExStaggeredGridLayoutManager staggeredGridLayoutManager;

  /**
   * Parallel to limits: limits[i] is the count sent for types[i], for example 9 for
   * RECOMMEND_HOT_GAME and 0 for RECOMMEND_TOPIC.
   */
  private int[] types = {CommonController.RECOMMEND_BANNER, CommonController.RECOMMEND_ACTIVE,
      CommonController.RECOMMEND_TOPIC, CommonController.RECOMMEND_HOT_GAME, CommonController.RECOMMEND_HOT_RAIDERS};
  private int[] limits = {4, 4, 0, 9, 3};

  /**
   * Cursor for the note list: 0 asks for the first page and makes loadData replace the adapter
   * data instead of appending to it.
   */
  private long pageNextId;

  /**
   * Saved by onModeClick and read by scrollToPos once the new layout manager is in place.
   */
  private int visiblePos;
  private int offSet;
  private DataAdapter adapter;

  /**
   * Used both as the adapter's type field and as the view type of every item.
   */
  public static int TYPE_STAGGER = 0, TYPE_GRID = 1;

  /**
   * Kept for DataAdapter.onCreateViewHolder, which inflates item layouts outside getContentView.
   */
  private LayoutInflater inflater;

  /**
   * Result of the last join; decides whether a refresh reloads data directly or asks the parent to
   * join again.
   */
  private boolean joinFinishSuccess;

  @Override
  public View getContentView(LayoutInflater inflater, ViewGroup container) {
    View contentView = inflater.inflate(R.layout.discovery_hot_fragment_layout2, container);
    ViewUtils.inject(this, contentView);

    this.inflater = inflater;
    // initTab must run before init, because init reads hotHeader.
    initTab();
    init();

    // The load-more listener switches the flag to FLAG_UNABLE, and setFinish sets it back to FLAG_CHECK.
    setRefreshFlag(FLAG_CHECK);
    setNodataPromptText(R.string.no_data_and_click_retry);

    return contentView;
  }

  /**
   * The header's tab and the floating noteTab both report to onModeClick, so a mode click from
   * either one is handled the same way.
   */
  private void initTab() {
    noteTab.setTitle(R.string.casual_look);
    hotHeader = new HotHeader(getActivity());
    hotHeader.setFloatBars(topicTab, activeTab, raidersTab, noteTab, tabParent);
    hotHeader.setOnModeClickListener(this);
    noteTab.setOnModeClickListener(this);
  }

  /**
   * Starts in staggered mode with the two-column manager. The three-column grid manager is only
   * attached when mode 1 is chosen.
   */
  private void init() {
    adapter = new DataAdapter();
    adapter.setType(TYPE_STAGGER);
    recyclerView.setAdapter(adapter);
    gridLayoutManager = new GridLayoutManager(getActivity(), 3);
    staggeredGridLayoutManager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(staggeredGridLayoutManager);
    RecyclerViewUtils.setHeaderView(recyclerView, hotHeader);
    recyclerView.setOnScrollListener(hotHeader.getOnScrollListener());
    recyclerView.setLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        // Pairs with setFinish, which is called on every load outcome and restores FLAG_CHECK.
        setRefreshFlag(FLAG_UNABLE);
        loadData();
      }
    });
  }

  @Override
  public void onModeClick(int mode) {
    setTabMode(mode);

    visiblePos = Utils.getFirstVisiblePos(recyclerView);
    if (visiblePos == 0) {
      offSet = hotHeader.getCurrentY();
    } else {
      offSet = 0;
    }

    boolean shouldChange = false;
    if (mode == 2) {
      if (adapter.getType() != TYPE_STAGGER) {
        adapter.setType(TYPE_STAGGER);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        shouldChange = true;
      }
    } else if (mode == 1) {
      if (adapter.getType() != TYPE_GRID) {
        adapter.setType(TYPE_GRID);
        recyclerView.setLayoutManager(gridLayoutManager);
        shouldChange = true;
      }
    }

    // The new manager has not laid out yet, so the scroll waits for a one-shot pre-draw listener.
    // It removes itself first and returns false to cancel this frame, so the restored position is
    // what gets drawn.
    if (shouldChange) {
      recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
          scrollToPos();
          return false;
        }
      });
    }
  }

  /**
   * Keeps the header's tab and the floating tab showing the same mode.
   */
  private void setTabMode(int mode) {
    hotHeader.setNoteTabCurrentMode(mode);
    noteTab.setCureentMode(mode);
  }

  /**
   * Picks the branch by the manager now attached. The negative offset shifts the item up by offSet
   * pixels, which puts a partly scrolled header back where it was.
   */
  private void scrollToPos() {
    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
    if (manager instanceof GridLayoutManager) {
      GridLayoutManager layoutManager = (GridLayoutManager) manager;
      layoutManager.scrollToPositionWithOffset(visiblePos, -offSet);
    } else if (manager instanceof StaggeredGridLayoutManager) {
      StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) manager;
      staggeredGridLayoutManager.scrollToPositionWithOffset(visiblePos, -offSet);
    }
  }

  @Override
  public void onRefreshStart() {
    if (joinFinishSuccess) {
      recyclerView.setLoadMoreEnable(false);
      pageNextId = 0;
      initData();
    } else {
      ((DiscoveryFragment) getParentFragment()).join();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // If joinFinish arrived before the view existed, the load skipped there runs here.
    if (joinFinishSuccess) {
      doJoinFinish();
    }
  }

  @Override
  public void joinFinish(boolean success) {
    joinFinishSuccess = success;
    doJoinFinish();
  }

  /**
   * Returns without effect when not attached. On a failed join it shows the no-data view, ends the
   * refresh and dismisses the progress toast.
   */
  private void doJoinFinish() {
    if (!isAttached) {
      return;
    }
    if (joinFinishSuccess) {
      initAppConfig();
      pageNextId = 0;
      initData();
    } else {
      showNoDataView(true);
      setRefreshFinish();
      ToastUtils.dismissProgress();
    }
  }

  private void initAppConfig() {
    // Only an exact "0" turns the raiders layout flag off. "1", any other string, null and a
    // failed request all set it on.
    CommonController.getInstance().getAppConfig(getActivity(), new ClientUtils.RequestCallback<String>() {
      @Override
      public void onSuccess(String hotGlFlag) {
        if ("1".equals(hotGlFlag)) {
          hotHeader.setRaidersLayoutFlag(true);
        } else if ("0".equals(hotGlFlag)) {
          hotHeader.setRaidersLayoutFlag(false);
        } else {
          hotHeader.setRaidersLayoutFlag(true);
        }
      }

      @Override
      public void onFailed(int code, String msg) {
        hotHeader.setRaidersLayoutFlag(true);
      }
    });
  }

  private void initData() {
    // On success the header gets the map, the no-data view shows only for an empty map, and the
    // first note page is requested, so the list never loads before the header data. On failure the
    // refresh ends with hasMore true.
    CommonController.getInstance().getRecommend(types, limits, new OnDataCallback<Map<String, List<Long>>>() {
      @Override
      public void onSuccess(Map<String, List<Long>> map) {
        super.onSuccess(map);
        if (!isAttached) {
          return;
        }
        hotHeader.setData(map);
        showNoDataView(map.isEmpty());
        loadData();
      }

      @Override
      public void onFailed(int code, String msg) {
        super.onFailed(code, msg);
        if (!isAttached) {
          return;
        }
        setFinish(false, true);
        showNoDataView(true);
        ToastUtils.dismissProgress();
      }
    });

    // Runs alongside the recommendation request and does not depend on it. A failure leaves the
    // header title as it was.
    CommonController.getInstance().getBucketDiagram(new OnDataCallback<BucketDiagramTitleBean>() {
      @Override
      public void onSuccess(BucketDiagramTitleBean bucketDiagramTitleBean) {
        super.onSuccess(bucketDiagramTitleBean);
        hotHeader.setBucketDiagramTitle(bucketDiagramTitleBean);
      }

      @Override
      public void onFailed(int code, String msg) {
        super.onFailed(code, msg);
      }
    });
  }

  @Override
  public View getScrollableView() {
    return recyclerView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The banner auto-turns with 5000 as its interval while the fragment is resumed, and onPause
    // stops it.
    hotHeader.getBanner().startTurning(5000);
  }

  @Override
  public void onPause() {
    super.onPause();
    hotHeader.getBanner().stopTurning();
  }

  @Override
  public void onTabDoubleClick() {
    gridLayoutManager.scrollToPositionWithOffset(0, 0);
    staggeredGridLayoutManager.scrollToPositionWithOffset(0, 0);
    hotHeader.fastToTop();
    autoRefresh();
  }

  @Override
  public void onShow() {
    // Refreshes only when the view exists and the no-data view is up, that is after a failed or
    // empty load.
    if (isViewCreated && isNoDataViewShow()) {
      onRefreshStart();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  protected void onNoDataClick() {
    if (joinFinishSuccess) {
      doJoinFinish();
    } else {
      onRefreshStart();
    }
  }

  /**
   * Ends a refresh or load-more. It restores FLAG_CHECK and turns load-more back on, which
   * onRefreshStart had turned off.
   */
  private void setFinish(boolean success, boolean hasMore) {
    setRefreshFlag(FLAG_CHECK);
    setRefreshFinish();
    recyclerView.setLoadMoreEnable(true);
    // Failures pass hasMore true, so load-more stays available after an error.
    recyclerView.onLoadMoreCompleted(success, hasMore);
  }

  private void loadData() {
    // Requests the "topicLookNote" list from pageNextId; both callbacks end in setFinish.
    NoteController.getInstance().getServerData("topicLookNote", pageNextId, new OnDataCallback<List<Long>>() {
      @Override
      public void onSuccess(List<Long> list) {
        super.onSuccess(list);
        if (!isAttached) {
          return;
        }
        // A cursor of 0 means this is the first page after a refresh, so existing items are
        // replaced.
        if (pageNextId == 0) {
          adapter.setDatas(list);
        } else {
          adapter.addDatas(list);
        }
        // the last id of a page is the cursor for the next request
        if (!list.isEmpty()) {
          pageNextId = list.get(list.size() - 1);
        }
        // A page of at least 21 ids means more may follow: 21 ids report hasMore, 20 ids report
        // the end. An empty page leaves the cursor unchanged and reports no more.
        setFinish(true, 21 <= list.size());
        ToastUtils.dismissProgress();
      }

      @Override
      public void onFailed(int code, String msg) {
        super.onFailed(code, msg);
        if (!isAttached) {
          return;
        }
        setFinish(false, true);
        ToastUtils.dismissProgress();
      }
    });
  }

  /**
   * Holds note ids only; each NoteData is looked up through NoteController at bind time. Every
   * item reports the adapter-wide type, so setType changes the view type of all items at once.
   */
  class DataAdapter extends RecyclerView.Adapter<DataHolder> {

    private LinkedList<Long> datas;
    private int type;

    public DataAdapter() {
      this.datas = new LinkedList<Long>();
    }

    public void setType(int type) {
      this.type = type;
    }

    public int getType() {
      return this.type;
    }

    @Override
    public int getItemViewType(int position) {
      return type;
    }

    /**
     * Replaces the ids. Like addDatas, it rebinds the whole list with notifyDataSetChanged.
     */
    public void setDatas(List<Long> datas) {
      this.datas.clear();
      this.datas.addAll(datas);
      notifyDataSetChanged();
    }

    public void addDatas(List<Long> datas) {
      this.datas.addAll(datas);
      notifyDataSetChanged();
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = null;
      // Reads the type field rather than viewType; the two are equal because getItemViewType
      // returns type.
      if (type == TYPE_GRID) {
        view = inflater.inflate(R.layout.hot_note_picture_item, null);
      } else {
        view = inflater.inflate(R.layout.note_look_list_item, null);
      }
      return new DataHolder(view);
    }

    @Override
    public void onBindViewHolder(DataHolder holder, int position) {
      long data = datas.get(position);
      NoteData noteData = NoteController.getInstance().getNoteData(data);
      // The branch must match the layout inflated in onCreateViewHolder: pic_note_item exists only
      // in the grid layout and rank_item only in the staggered one.
      if (type == TYPE_GRID) {
        PictureNoteItem noteItem = (PictureNoteItem) holder.itemView.findViewById(R.id.pic_note_item);
        noteItem.setData(noteData);
        noteItem.loadImage();
      } else {
        RankListNoteItem noteItem = (RankListNoteItem) holder.itemView.findViewById(R.id.rank_item);
        noteItem.setData(noteData);
        noteItem.loadImage();
      }
    }

    @Override
    public int getItemCount() {
      return datas.size();
    }

  }

  /**
   * A bare holder; onBindViewHolder looks up its child views by id on each bind.
   */
  class DataHolder extends RecyclerView.ViewHolder {

    public DataHolder(View itemView) {
      super(itemView);
    }
  }

}
