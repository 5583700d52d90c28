/*
 * Runs a search over one game's guides: the game id and guide game id come from the launching
 * Intent's data URI, and the list first shows the stored search history. Submitting a query
 * records it as a history entry, hides the history list and shows the fragment in root_view, which
 * runs the search. The history adapter is registered with RaidersController as a DataNotifier, so
 * delete and re-search events for history entries come back through it. The static historyMap,
 * filled when history loads, lets a re-search event find an entry's text from its id.
 */
package com.valrono.prirenix.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.gl.RaidersHistory;
import com.valrono.prirenix.component.note.SearchNoteItem;
import com.valrono.prirenix.component.raiders.SearchRaidersHeader;
import com.valrono.prirenix.component.seach.SearchFooterView;
import com.valrono.prirenix.component.seach.SearchView;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.controllor.RaidersController;
import com.valrono.prirenix.fragment.SearchRaidersFragment;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 描述：游戏攻略搜索Activity
 */
public class SearchRaidersActivity extends BaseActivity implements SearchView.OnSearchListener {

    private static final String TAG = "SearchRaidersActivity";
    @ViewInject(R.id.root_view)
    private FrameLayout rootView;
    @ViewInject(R.id.search_view)
    private SearchView searchView;
    @ViewInject(R.id.tv_circle_name)
    private TextView tvCircleName;
    @ViewInject(R.id.llyt_no_data_view)
    private LinearLayout llytNoDataView;
    @ViewInject(R.id.history_lv)
    private LoadMoreListView historyListView;
    private SearchRaidersFragment raidersFragment;
    private long gameId;
    /**
     * Static, so it is shared by every instance of this activity and outlives each one; it holds
     * only the entries from the last successful history load, keyed by entry id.
     */
    public static HashMap<Long,RaidersHistory> historyMap=new HashMap<>();
    private SearchFooterView footerView;
    private HistoryAdapter historyAdapter;
    private SearchRaidersHeader histroyHeader;
    private Context mContext=this;
    private String glGameId;
    private String gameName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_gl);
        ViewUtils.inject(this);
        init();
        loadHistory();

    }

    private void init() {
        // If the URI, the id query parameter or the game lookup fails, the exception is only
        // logged: gameId stays 0, gameName and glGameId stay null, and setup below still runs.
        try {
            Uri uri=getIntent().getData();
            gameId = Long.parseLong(uri.getQueryParameter("extra_game_id"));
            Game game= GameController.getInstance().getData(gameId);
            gameName=game.getName();
            glGameId = uri.getQueryParameter("extra_gl_game_id");

        } catch (Exception e) {
            Log.e(TAG, SearchRaidersActivity.class.getName() + "initData error", e);
        } finally {
            System.gc();
        }
        searchView.setOnSearchListener(this);
        searchView.setSearchInputTextHint(R.string.search_game_gl);
        searchView.setSearchInputDefaultShow(true);
        tvCircleName.setText(gameName);
        histroyHeader = new SearchRaidersHeader(this);
        histroyHeader.setTitle(R.string.search_history);
        footerView=new SearchFooterView(this);
        footerView.setClearText(R.string.clear_all_search_history);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored history and the adapter together, then hides the header and
                // footer so no empty "history" block is left on screen.
                RaidersController.getInstance().deleteAllRaidersHistory(mContext);
                historyAdapter.deleteAll();
                footerView.setVisibility(View.GONE);
                histroyHeader.setVisibility(View.GONE);
            }
        });
        historyAdapter=new HistoryAdapter(this);
        // Registering lets the controller push delete and search events into the adapter;
        // onDestroy unregisters it so the controller does not keep calling a dead activity.
        RaidersController.getInstance().addDataNotifier(historyAdapter);
        historyListView.addHeaderView(histroyHeader);
        historyListView.addFooterView(footerView);
        historyListView.setAdapter(historyAdapter);
        historyListView.setLoadMoreEnable(false);
        // Reuses a fragment already attached to root_view (for example after the activity is
        // recreated) so a second one is not added on top of it.
        raidersFragment = (SearchRaidersFragment) getSupportFragmentManager().findFragmentById(R.id.root_view);
        if (raidersFragment == null) {
            raidersFragment = new SearchRaidersFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.root_view, raidersFragment).commit();
        }
        // The result container stays hidden until the first search; until then only the history
        // list shows.
        rootView.setVisibility(View.GONE);
    }
    private void loadHistory() {
        RaidersController.getInstance().getSearchHistory(this, new ClientUtils.RequestCallback<List<RaidersHistory>>() {
            @Override
            public void onSuccess(List<RaidersHistory> data) {
                // With no history the adapter is left untouched and only the header and footer are
                // hidden, so the list shows nothing.
                if (data.size()==0){
                    footerView.setVisibility(View.GONE);
                    histroyHeader.setVisibility(View.GONE);
                }else {
                    historyAdapter.setData(data);
                    // Cleared before refilling so the map mirrors exactly this load; a list of
                    // entries with ids 3 and 7 leaves just keys 3 and 7.
                    historyMap.clear();
                    for(int x=0;x<data.size();x++){
                        RaidersHistory trendsHistory=data.get(x);
                        historyMap.put(trendsHistory.getId(),trendsHistory);
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, String error) {

            }
        });
    }

    /**
     * Each search is saved as a history entry tagged with this game's name and id, then the view
     * switches from history to results and the fragment runs the query with glGameId, which may be
     * null if init failed.
     */
    private void doSearch(String key) {
        RaidersHistory trendsHistory=new RaidersHistory();
        trendsHistory.setSearchContent(key);
        trendsHistory.setRaidersCircleName(gameName);
        trendsHistory.setRaidersCircleId(gameId);
        RaidersController.getInstance().insertRaidersHistroy(this,trendsHistory);
        historyListView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        raidersFragment.startSearch(key, glGameId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
       RaidersController.getInstance().removeDataNotifier(historyAdapter);
    }

    @Override
    public void onSearch(String key) {
        // Null or empty input is ignored, so blank queries never reach the history store or the
        // fragment.
        if (!TextUtils.isEmpty(key)) {
            doSearch(key);
        }
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public boolean onSearchInputClick() {
        return true;
    }

    @Override
    public void onDelete() {

    }

    class HistoryAdapter extends BaseAdapterInject<RaidersHistory> implements DataNotifier{

        public HistoryAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public int getConvertViewId(int position) {
            return R.layout.search_history_item;
        }

        @Override
        public BaseHolderInject<RaidersHistory> getNewHolder(int position) {
            return new ViewHolder();
        }

        @Override
        public void notifyDataChange() {

        }

        @Override
        public void deleteData(int dataType, long... ids) {
            // TYPE_DELETE_RAIDERS: a raiders search history entry was deleted
            if (dataType==TYPE_DELETE_RAIDERS){
                // Only ids[0] is compared; any further ids passed in are ignored.
                for (int x=0;x<getDatas().size();x++){
                    RaidersHistory raidersHistory=getDatas().get(x);
                    if (raidersHistory.getId()==ids[0]){
                        getDatas().remove(x);
                    }
                }
                // Once the last entry is gone, the header and footer are hidden just as when
                // history loads empty.
                if (isEmpty()){
                    footerView.setVisibility(View.GONE);
                    histroyHeader.setVisibility(View.GONE);
                }
            }
            // Runs for every dataType, not only deletions, so the list redraws on any delete
            // event.
            notifyDataSetChanged();
            notifyDataSetInvalidated();
        }

        @Override
        public void addData(int dataType, long... id) {
            // TYPE_SEARCH_RAIDERS: a raiders search history entry was chosen, search it again
            if (dataType==TYPE_SEARCH_RAIDERS){
               // The entry must be in historyMap, which holds only what the last history load
               // returned; its stored text is searched again through doSearch, which also records
               // it again.
               RaidersHistory raidersHistory=historyMap.get(id[0]);
                doSearch(raidersHistory.getSearchContent());
            }
        }

        /**
         * Binds each history entry to the SearchNoteItem view in search_history_item.
         */
        class ViewHolder extends BaseHolderInject<RaidersHistory> {
            @ViewInject(R.id.search_card_item)
            SearchNoteItem item;

            @Override
            public void loadData(RaidersHistory data, int position) {
                item.setData(data);
            }
        }
    }
}
