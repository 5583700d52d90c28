/*
 * Shows hot topics as three recommended topics in a list header above a paged list of topic ids.
 * loadData asks CommonController for recommendations, fills the header from them, and only then
 * requests list pages with getMoreTopic, while load-more requests list pages directly. The adapter
 * registers with TopicController and the fragment with CommonController as data notifiers in
 * setupView, and onDestroyView removes both. When notified, the adapter redraws its rows and the
 * fragment redraws the header from the cached recommendation map. Pull-to-refresh is turned off
 * (FLAG_UNABLE) for each load-more and turned back on (FLAG_CHECK) when a later page returns or
 * any list request fails.
 */
package com.valrono.prirenix.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.bean.topic.RecommendTopicInfo;
import com.valrono.prirenix.component.topic.TopicItem;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.TopicController;

import java.util.List;
import java.util.Map;

/*
 * 类描述：热点主题
 */
public class HotTopicFagment extends BaseNoDataRefreshFragment implements DataNotifier{

    @ViewInject(R.id.topic_list)
    private LoadMoreListView topicListView;

    @ViewInject(R.id.recommend_topic1)
    private TopicItem recommendTopic1;
    @ViewInject(R.id.recommend_topic2)
    private TopicItem recommendTopic2;
    @ViewInject(R.id.recommend_topic3)
    private TopicItem recommendTopic3;

    private TopicAdapter adapter;
    /**
     * Together with limit, this array is sent to getRecommend, and the response is read under the
     * "recommend_4" key.
     */
    private int[] type={CommonController.RECOMMEND_TOPIC};//热点主题类
    private int[] limit={6};//加载前六条推荐数据
    private int pageNum=1;
    private int pageSize=15;
    /**
     * Passed to getMoreTopic alongside pageNum and pageSize on every list request.
     */
    private int limits=4;


    @Override
    public View getContentView(LayoutInflater inflater) {
        View view=inflater.inflate(R.layout.hot_topic_fragment_layout,null);
        ViewUtils.inject(this, view);
        // The header is added before setupView calls setAdapter, because ListView before Android
        // 4.4 rejects header views added after an adapter is set.
        addHeader(inflater);
        setupView();
        loadData();
        return view;
    }

    private void addHeader(LayoutInflater inflater) {
        View view=inflater.inflate(R.layout.hot_topic_fragment_header,null);
        // Injecting on the header view fills the three recommendTopic fields from the header
        // layout.
        ViewUtils.inject(this, view);

        topicListView.addHeaderView(view);
    }

    /*
    初始化listview
     */
    private void setupView() {

        adapter=new TopicAdapter(getActivity());
        topicListView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                // Set before each load-more request. Later pages set FLAG_CHECK when they return.
                setRefreshFlag(FLAG_UNABLE);
                loadListData();
            }
        });
        topicListView.setAdapter(adapter);
        //添加数据回调
        TopicController.getInstance().addDataNotifier(adapter);
        CommonController.getInstance().addDataNotifier(this);


    }
    /*
    下拉刷新时回调
     */
    @Override
    public void onRefreshStart() {
        // Resetting pageNum makes the list request that follows the recommendations replace the
        // rows instead of appending.
        pageNum=1;
        // Load-more stays off during a refresh until the first page returns, on either success or
        // failure, or until the recommendations fail.
        topicListView.setLoadMoreEnable(false);
        loadData();
    }
    /*
        界面销毁时，取消数据回调
         */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both removals pair with the registrations in setupView, so neither controller keeps
        // notifying this view after it is gone.
        TopicController.getInstance().removeDataNotifier(adapter);
        CommonController.getInstance().removeDataNotifier(this);
    }
    /*
    返回可滚动的列表
     */
    @Override
    public View getScrollableView() {
        return topicListView;
    }
    /**
     * Holds the last recommendation map that had ids, so notifyDataChange can redraw the header
     * without a new request.
     */
    private Map<String, List<Long>> recommendDatas;
    /**
     * This flag, together with an empty adapter, decides whether a successful list load shows the
     * no-data view.
     */
    private boolean isTopsEmpty;//热点推荐是否为空
    private void loadData() {
        loadTopData();
    }

    private void loadTopData() {
        // The list loads only after the recommendations succeed; if they fail, no list request is
        // made and the refresh ends here.
        CommonController.getInstance().getRecommend(type, limit, new OnDataCallback<Map<String, List<Long>>>() {
            @Override
            public void onSuccess(Map<String, List<Long>> data) {
                super.onSuccess(data);
                if (isAttached){
                    // The header is filled before the list request, so the header's emptiness flag
                    // is set by the time the list result is checked.
                    setRecommendTops(data);
                    loadListData();
                }

            }

            @Override
            public void onFailed(int errorCode, String msg) {
                super.onFailed(errorCode, msg);
                if (isAttached){
                    setRefreshFinish();
                    topicListView.setLoadMoreEnable(true);
                    //显示没有数据的布局
                    showNoDataView(adapter.isEmpty() );
                }
            }
        });
    }
    private void setRecommendTops(Map<String, List<Long>> data){
        // A null map leaves the header and the cached map untouched.
        if (data==null){
            return;
        }
        List<Long> topicInfos=data.get("recommend_4");
        // A missing or empty id list leaves the header as it was and marks it empty for the
        // no-data check.
        if (topicInfos==null||topicInfos.isEmpty()){
            isTopsEmpty=true;
            return;
        }
        recommendDatas=data;
        // Fills the header slots from the end of the id list. The last id goes to topic 3, the one
        // before it to topic 2, and the third from last to topic 1. With six ids, positions 5, 4
        // and 3 are shown. With one or two ids, a slot left without an id keeps what it showed.
        int maxPos=topicInfos.size()-1;
        RecommendInfo info1= CommonController.getInstance().getRecommendInfo("recommend_4", topicInfos.get(maxPos));
        recommendTopic3.setData(info1);

        maxPos--;
        RecommendInfo info2= maxPos<0?null:CommonController.getInstance().getRecommendInfo("recommend_4", topicInfos.get(maxPos));
        recommendTopic2.setData(info2);

        maxPos--;
        RecommendInfo info3= maxPos<0?null:CommonController.getInstance().getRecommendInfo("recommend_4", topicInfos.get(maxPos));
        recommendTopic1.setData(info3);
    }

    private void loadListData() {
        CommonController.getInstance().getMoreTopic(pageNum, limits, pageSize, new OnDataCallback<List<Long>>() {
            @Override
            public void onSuccess(List<Long> data) {
                super.onSuccess(data);
                if (isAttached){
                    // Page 1 ends the refresh, re-enables the load-more that onRefreshStart turned
                    // off, and replaces all rows.
                    if (pageNum==1){
                        setRefreshFinish();
                        topicListView.setLoadMoreEnable(true);
                        adapter.setData(data);
                    }else{
                        // The first argument is true only for a full page of 15 ids, and
                        // FLAG_CHECK turns pull-to-refresh back on after the load-more set it off.
                        topicListView.setLoadMoreComplete(data.size()==pageSize,true);
                        setRefreshFlag(FLAG_CHECK);
                        adapter.addData(data);
                    }
                    // After page 1, pageNum becomes 2. The no-data view then needs both an empty
                    // list and an empty header.
                    pageNum++;
                    //显示没有数据的布局
                    showNoDataView(adapter.isEmpty()&&isTopsEmpty);
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                super.onFailed(errorCode, msg);
                if (isAttached){
                    // Failure undoes both earlier switches, ending the refresh and re-enabling
                    // load-more and pull-to-refresh, without advancing pageNum.
                    setRefreshFinish();
                    topicListView.setLoadMoreEnable(true);
                    setRefreshFlag(FLAG_CHECK);
                    topicListView.setLoadMoreComplete(true, true);
                    //显示没有数据的布局
                    showNoDataView(adapter.isEmpty());
                }
            }
        });
    }
    //加载listview热点数据
    class TopicAdapter extends BaseAdapterInject<Long> implements DataNotifier{
        public TopicAdapter(Context context) {
            super(context);
        }


        @Override
        public int getConvertViewId(int pos) {
            return R.layout.topic_info_item_view;
        }

        @Override
        public BaseHolderInject<Long> getNewHolder(int pos) {
            return new Holder();
        }

        @Override
        public void notifyDataChange() {
            // Redraws the rows when TopicController reports a change, and each row fetches its
            // topic info again while binding.
            notifyDataSetChanged();
        }

        @Override
        public void deleteData(int type,long... ids) {
        }

        @Override
        public void addData(int type, long... ids) {
        }

        class Holder extends BaseHolderInject<Long>{
            @ViewInject(R.id.topic_item)
            TopicItem topicItem;

            @Override
            public void loadData(Long id, int pos) {
                // Topic details are looked up by id at bind time, so the adapter stores only ids
                // and each redraw shows current data.
                RecommendTopicInfo topicInfo= CommonController.getInstance().getRecommendTopic(id);
                topicItem.setData(topicInfo);
            }
        }
    }

    @Override
    public void notifyDataChange() {
        // Redraws the header from the cached map. If no recommendation with ids has arrived yet,
        // the map is null and nothing changes.
        setRecommendTops(recommendDatas);
    }

    @Override
    public void deleteData(int type,long... ids) {

    }

    @Override
    public void addData(int type, long... ids) {

    }
}
