/*
 * Searches guides by keyword, optionally limited to one game, and pages through the results in a
 * load-more list. Each request sends RaidersController four parameters: the keyword, a related
 * game id, a page number and max_id, which is the absId of the last item received. A success
 * replaces the list on page 1 and appends it on later pages. The page number advances only after a
 * full page of 20, while max_id is updated from every non-empty page. A success is ignored if a
 * newer request has started since.
 */
package com.valrono.prirenix.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.gl.Raiders;
import com.valrono.prirenix.bean.gl.RaidersResult;
import com.valrono.prirenix.component.raiders.SearchRaidersItem;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.RaidersController;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchRaidersFragment extends BaseSearchFragment{
    @ViewInject(R.id.search_listview)
    private LoadMoreListView raidersListView;
    private RaidersAdapter raidersAdapter;

    private int page = 1;
    private String keyword;
    private String glGameId;
    /**
     * Null at the start of each search, because both startSearch methods clear it; after that it
     * holds the absId of the last item of the latest non-empty page.
     */
    private String max_id;

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.search_fragment, container);
        ViewUtils.inject(this, view);
        init();
        return view;
    }

    private void init() {
        raidersAdapter = new RaidersAdapter(getActivity());
        raidersListView.setAdapter(raidersAdapter);

        // Registered with the controller so its change notifications redraw the list, and removed
        // in onDestroyView.
        RaidersController.getInstance().addDataNotifier(raidersAdapter);

        raidersListView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                // Load-more repeats the stored keyword and game id; page and max_id come from the
                // fields that the last success updated.
                doSearch(keyword, glGameId);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RaidersController.getInstance().removeDataNotifier(raidersAdapter);
    }

    /**
     * Reads page and max_id from the fields, so a new search must reset them first, as both
     * startSearch methods do.
     */
    public void doSearch(String keyWord, String glGameId) {
        loadRaidersData(getRaiderParams(keyWord, glGameId, page, max_id));
    }
        /**
         * 根据 关键词进行攻略的搜索
         *
         * @param keyword 关键词
         * @param glGameId 游戏ID
         */
    public void startSearch(String keyword, String glGameId) {
        this.keyword = keyword;
        this.glGameId = glGameId;
        page = 1;
        // Clearing max_id with page 1 makes the first request carry no cursor from an earlier
        // search.
        max_id = null;
        doSearch(keyword, glGameId);
    }

    public void startSearch(String keyword) {
        this.keyword = keyword;
        // Resets the game id so that a game from an earlier two-argument search is not reused.
        glGameId = "";
        page = 1;
        max_id = null;
        doSearch(keyword, glGameId);
    }

    private Map<String, String> getRaiderParams(String keyword, String relatedGame, int page, String maxId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("extra_keyword", keyword);
        params.put("extra_related_game", relatedGame);
        params.put("extra_page",String.valueOf(page));
        // maxId is null on the first request of a search; HashMap stores it as a null value under
        // extra_max_id.
        params.put("extra_max_id",maxId);

        return params;
    }

    private void loadRaidersData(Map<String, String> params) {
        final int seq = ++requestSeq;
        RaidersController.getInstance().getSearchRaiders(params, new ClientUtils.RequestCallback<RaidersResult>() {
            @Override
            public void onSuccess(RaidersResult result) {
                // A newer request has raised requestSeq, so this result is dropped.
                if (seq != requestSeq) {
                    return;
                }
                List<Raiders> raiderses = result.getResultList();
                // The count label is set only when textView exists; it shows the total from
                // getCount.
                if (textView != null) textView.setText("攻略(" + result.getCount() + ")");
                if (page == 1) {
                    raidersAdapter.setData(raiderses);
                } else {
                    raidersAdapter.addData(raiderses);
                }

                // The first argument is true only when 20 items came back; 7 items passes false.
                raidersListView.setLoadMoreComplete(20 == raiderses.size(), true);

                // An empty page leaves max_id as it was; 20 items whose last absId is A make A the
                // max_id of the next request.
                if (raiderses.size() > 0)
                    max_id = raiderses.get(raiderses.size() - 1).getAbsId();

                // Here the no-data view follows whether the list holds any items, so an empty
                // later page leaves earlier items visible.
                if (raidersAdapter.getCount() == 0) {
                    showNoDataView(true);
                    setNodataPromptText(R.string.nothing_to_show);
                } else {
                    showNoDataView(false);
                }

                // With 20 items page 1 becomes page 2; if page 2 then returns 7, page stays 2 and
                // the next load-more asks for page 2 again with the newer max_id.
                if (20 == raiderses.size()) page++;
            }

            @Override
            public void onFailed(int code, String msg) {
                // Load-more state is reset; the no-data prompt appears only when the list is still
                // empty, so loaded rows stay visible.
                raidersListView.setLoadMoreComplete(true, false);
                if (raidersAdapter.getCount() == 0) {
                    showNoDataView(true);
                    setNodataPromptText(R.string.nothing_to_show);
                }
            }
        });
    }

    /**
     * Row adapter registered with RaidersController; only notifyDataChange acts on notifications,
     * redrawing from the data it already holds.
     */
    class RaidersAdapter extends BaseAdapterInject<Raiders> implements DataNotifier {

        public RaidersAdapter(Context context) {
            super(context);
        }

        @Override
        public int getConvertViewId(int position) {
            return R.layout.search_raiders_item;
        }

        @Override
        public BaseHolderInject<Raiders> getNewHolder(int position) {
            return new ViewHolder();
        }

        @Override
        public void notifyDataChange() {
            notifyDataSetChanged();
        }

        @Override
        public void deleteData(int type, long... ids) {

        }

        @Override
        public void addData(int type, long... ids) {

        }
        /**
         * Created for each row by getNewHolder; search_raider_item is injected from
         * search_raiders_item and receives the row's Raiders.
         */
        class ViewHolder extends BaseHolderInject<Raiders> {
            @ViewInject(R.id.search_raider_item)
            SearchRaidersItem item;

            @Override
            public void loadData(Raiders data, int position) {
                item.setData(data);
            }
        }
    }
}
