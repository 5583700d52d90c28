/*
 * Shows paged game search results in a load-more list and opens a game's detail screen when a row
 * is tapped. startSearch or a refresh sets pageNum to 1 and calls doSearch, which asks
 * SearchController for 20 games. A success replaces the adapter's data on page 1, appends it on
 * later pages and then advances pageNum, so the next load-more fetches the following page. Each
 * request takes a new requestSeq value, and a success is applied only if its value is still the
 * latest. The adapter stays registered with SearchController and GameController from init until
 * onDestroy.
 */
package com.valrono.prirenix.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.GameDetailActivity;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.search.Game;
import com.valrono.prirenix.bean.search.GameQueryResult;
import com.valrono.prirenix.component.game.GameInfoItem;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.controllor.SearchController;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索 游戏圈子 fragment
 */
public class SearchGameFragment extends BaseSearchFragment {

    /** 游戏查询适配器 */
    private GameAdapter gameAdapter;

    @ViewInject(R.id.search_listview)
    private LoadMoreListView gameListView;
    private boolean topOverScrollEnable = true;
    /** 查询页码 */
    private int pageNum = 1;
    /** 查询关键词 */
    private String keyWords;

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.search_fragment, container);
        // Fills the @ViewInject fields from the inflated layout; init reads gameListView, so this
        // must run before init.
        ViewUtils.inject(this, view);

        setRefreshFlag(FLAG_UNABLE);

        init();
        return view;
    }


    private void init() {
        // If an adapter already exists, it is taken off both controllers before a new one replaces
        // it, so building the view again leaves only the current adapter registered.
        if (gameAdapter != null) {
            SearchController.getInstance().removeDataNotifier(gameAdapter);
            GameController.getInstance().removeDataNotifier(gameAdapter);
        }
        gameAdapter = new GameAdapter(getActivity());
        gameListView.setAdapter(gameAdapter);

        SearchController.getInstance().addDataNotifier(gameAdapter);
        GameController.getInstance().addDataNotifier(gameAdapter);

        gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the Game at the tapped position; its id and name go into the
                // data_id and data_name parameters of the action string built for
                // GameDetailActivity, which ActionUtils then runs.
                Game game = (Game) gameAdapter.getItem(position);

                Map<String, String> params = new HashMap<String, String>();
                params.put("data_id", String.valueOf(game.getId()));
                params.put("data_name", game.getName());
                String action = ActivityOperateAction.getActivityActionUrl(GameDetailActivity.class.getName(), params);

                ActionUtils.runAction(getActivity(), action);
            }
        });

        gameListView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                // Uses the stored keyword with the current pageNum, which the last success already
                // advanced; after page 1 succeeds, pageNum is 2 and this asks for page 2.
                doSearch(keyWords);
            }
        });

        gameListView.setTopOverScrollEnable(topOverScrollEnable);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both addDataNotifier calls made in init.
        SearchController.getInstance().removeDataNotifier(gameAdapter);
        GameController.getInstance().removeDataNotifier(gameAdapter);
    }

    @Override
    public View getScrollableView() {
        return gameListView;
    }

    @Override
    public void onRefreshStart() {
        // With pageNum back at 1, the response replaces the list instead of being appended.
        pageNum = 1;
        doSearch(keyWords);
    }

    /**
     * 根据 关键词进行数据搜索
     *
     * @param keyword 关键词
     */
    public void startSearch(String keyword) {
        // The keyword is kept so that later load-more and refresh calls repeat the same search.
        keyWords = keyword;
        pageNum = 1;
        doSearch(keyWords);
    }

    @Override
    public void doSearch(String keyWords) {
        // Each search takes a new sequence number; onSuccess applies its result only if no newer
        // search has started since, so a slow earlier response cannot overwrite newer results.
        final int seq = ++requestSeq;
        SearchController.getInstance().getSearchGame(keyWords, pageNum, 20, new ClientUtils.RequestCallback<GameQueryResult>() {
            @Override
            public void onSuccess(GameQueryResult gameResult) {
                if (isAttached && seq == requestSeq) {
                    if (pageNum == 1) {
                        gameAdapter.setData(gameResult.getList());
                    } else {
                        gameAdapter.addData(gameResult.getList());
                    }

                    // The first argument is true only for a full page of 20; a page of 13 passes
                    // false.
                    gameListView.setLoadMoreComplete(20 == gameResult.getList().size(), true);
                    setRefreshFinish();

                    // The label shows the total from getCount, not this page's size; a total of 57
                    // reads 圈子(57) while only 20 rows are loaded.
                    textView.setText("圈子(" + gameResult.getCount() + ")");

                    if (gameResult.getCount() == 0) {
                        showNoDataView(true);
                        setNodataPromptText(R.string.nothing_to_show);
                    } else {
                        showNoDataView(false);
                    }

                    // Advanced only after an applied success, so a failed or superseded request
                    // leaves the page number unchanged for the next load-more.
                    pageNum++;
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (isAttached) {
                    gameListView.setLoadMoreComplete(true, false);
                    setRefreshFinish();
                    // The no-data view is shown only when nothing is loaded, so rows from earlier
                    // pages stay visible after a failed load-more.
                    if (gameAdapter.getCount() == 0) {
                        showNoDataView(true);
                    }
                }
            }
        });
    }

    /** 搜索结果适配器 */
    class GameAdapter extends BaseAdapterInject<Game> implements DataNotifier {
        public GameAdapter(Context context) {
            super(context);
        }

        @Override
        public int getConvertViewId(int position) {
            return R.layout.home_game_list_item;
        }

        @Override
        public void notifyDataChange() {
            // Called by either controller through DataNotifier; it redraws the rows from the data
            // the adapter already holds.
            notifyDataSetChanged();
        }

        @Override
        public void deleteData(int type, long... ids) {

        }

        /**
         * This (type, ids) overload belongs to DataNotifier; the addData(list) call in doSearch
         * takes a List, so it resolves to BaseAdapterInject's method instead.
         */
        @Override
        public void addData(int type, long... ids) {

        }

        @Override
        public BaseHolderInject getNewHolder(int position) {
            return new ViewHolder();
        }

        /**
         * Created for each row by getNewHolder; game_info_item is injected from
         * home_game_list_item, and loadData passes the row's Game to it.
         */
        class ViewHolder extends BaseHolderInject<Game> {
            @ViewInject(R.id.game_info_item)
            GameInfoItem gameInfoItem;

            @Override
            public void loadData(Game data, int position) {
                gameInfoItem.setData(data);
            }
        }
    }
}
