/*
 * Shows a paged list of raider items below a header of hot raiders, with all data fetched through
 * CommonController. Loading is chained: the header request runs first, and only its success
 * requests list page 1. Later pages come from the list's load-more callback. pageNum is advanced
 * after each successful page and decides whether a result replaces or extends the adapter's ids.
 * Each row resolves its id to details from CommonController when it is bound.
 */
package com.valrono.prirenix.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.gl.RecommendRaiderInfo;
import com.valrono.prirenix.bean.recommend.RecommendBean;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.component.raiders.HotRaidersItem;
import com.valrono.prirenix.component.raiders.HotRaidersView;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.OnDataCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoreRaidersActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.raiders_list)
    private LoadMoreListView raidersListView;

    /** 热门攻略 */
    @ViewInject(R.id.hot_raiders_view)
    private HotRaidersView hotRaidersView;

    private RaiderAdpater raiderAdpater;

    /**
     * Paired arrays passed to getRecommend: one recommend type, the hot raiders, with a limit of
     * 6.
     */
    private int[] type = {CommonController.RECOMMEND_HOT_RAIDERS};

    private int[] limit = {6};

    /**
     * The page to request next, starting at 1. It rises by one only after a successful list load.
     */
    private int pageNum = 1;

    private int pageSize = 15;

    private int limits = 4;

    /**
     * Set to true when the response holds no hot-raider ids.
     */
    private boolean isHeaderEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_raiders);
        ViewUtils.inject(this);
        // addHeader must come before init. hotRaidersView lives in the header and is bound only by
        // the header injection, and init calls setLineFlag on it.
        addHeader();
        init();
    }

    private void addHeader() {
        View header = View.inflate(this, R.layout.more_raiders_header, null);
        // Injecting against the inflated header binds the fields whose ids are in the header
        // rather than in the activity layout.
        ViewUtils.inject(this, header);
        raidersListView.addHeaderView(header);
    }

    private void init() {
        title.setText(R.string.more_raiders);
        hotRaidersView.setLineFlag(true);
        raiderAdpater = new RaiderAdpater(this);
        raidersListView.setAdapter(raiderAdpater);
        // Registered here and removed in onDestroy. The DataNotifier methods below have empty
        // bodies, so these notifications change nothing.
        CommonController.getInstance().addDataNotifier(raiderAdpater);
        loadData();
        raidersListView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                // Load more asks for whatever page pageNum currently holds.
                loadListData();
            }
        });
    }

    @OnClick(R.id.goback_btn)
    public void onBackClick(View v) {
        finish();
    }

    private void loadData() {
        loadHeaderData();
    }

    private void loadHeaderData() {
        CommonController.getInstance().getRecommend(type, limit,
                new OnDataCallback<Map<String, List<Long>>>() {
                    @Override
                    public void onSuccess(Map<String, List<Long>> data) {
                        super.onSuccess(data);
                        setHeaderData(data);
                        // The list waits on the header: a failed header request means page 1 is
                        // never asked for.
                        loadListData();
                    }

                    @Override
                    public void onFailed(int errorNo, String errorMsg) {
                        super.onFailed(errorNo, errorMsg);
                    }
                });
    }

    private void setHeaderData(Map<String, List<Long>> data) {
        // Null data leaves the header untouched and isHeaderEmpty false.
        if (data != null) {
            List<Long> raiderInfos = data.get(RecommendBean.HOT_RAIDERS_KEY);
            if (raiderInfos == null || raiderInfos.isEmpty()) {
                isHeaderEmpty = true;
            } else {
                // Takes the last three ids, or all of a shorter list. For ids [a, b, c, d] the
                // view gets b, c, d in that order.
                List<RecommendInfo> infos = new ArrayList<RecommendInfo>();
                for (int i = Math.max(0, raiderInfos.size() - 3); i < raiderInfos.size(); i++) {
                    infos.add(CommonController.getInstance().getRecommendInfo(RecommendBean.HOT_RAIDERS_KEY, raiderInfos.get(i)));
                }
                hotRaidersView.setData(infos);
            }
        }
    }

    private void loadListData() {
        CommonController.getInstance().getMoreRaiders(pageNum, pageSize, limits, new OnDataCallback<List<Long>>() {
            @Override
            public void onSuccess(List<Long> data) {
                super.onSuccess(data);
                // Page 1 replaces the ids and turns load-more on. Later pages append and pass
                // whether the page was full: 15 ids give true, 9 give false.
                if (pageNum == 1) {
                    raidersListView.setLoadMoreEnable(true);
                    raiderAdpater.setData(data);
                } else {
                    raidersListView.setLoadMoreComplete(data.size() == pageSize, true);
                    raiderAdpater.addData(data);
                }
                // Because the page advances only on success, a failed page is requested again on
                // the next load more.
                pageNum++;
            }

            @Override
            public void onFailed(int errorNo, String errorMsg) {
                super.onFailed(errorNo, errorMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonController.getInstance().removeDataNotifier(raiderAdpater);
    }

    /**
     * Adapter over raider ids. It holds only the ids and leaves the details to each row's bind.
     */
    class RaiderAdpater extends BaseAdapterInject<Long> implements DataNotifier {

        public RaiderAdpater(Context contex) {
            super(contex);
        }

        @Override
        public int getConvertViewId(int type) {
            return R.layout.recommend_raider_item;
        }

        @Override
        public BaseHolderInject<Long> getNewHolder(int type) {
            return new ViewHolder();
        }

        @Override
        public void notifyDataChange() {
        }

        @Override
        public void addData(int type, long... noteIdStr) {
        }

        @Override
        public void deleteData(int type, long... entityIds) {
        }

        class ViewHolder extends BaseHolderInject<Long> {

            @ViewInject(R.id.raider_item)
            HotRaidersItem item;

            @Override
            public void loadData(final Long id, int position) {
                // Looked up on every bind, so a row shows what CommonController holds for the id
                // when the row is drawn.
                RecommendRaiderInfo raiderInfo = CommonController.getInstance().getRecommendRaiderInfo(id);
                item.setData(raiderInfo);
            }
        }

    }

}
