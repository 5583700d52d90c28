/*
 * Shows paged topic search results in a load-more list and opens a topic's detail screen when a
 * row is tapped. startSearch or a refresh sets pageNum to 1 and calls doSearch, which asks
 * SearchController for 20 topics. A success replaces the list on page 1, appends it otherwise and
 * then increments pageNum, so the next load-more fetches the following page. A success is applied
 * only while the fragment is attached and its sequence number still equals requestSeq. The adapter
 * stays registered with SearchController from init until onDestroy.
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
import com.valrono.prirenix.activity.TopicDetailActivity;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.search.Topic;
import com.valrono.prirenix.bean.search.TopicQueryResult;
import com.valrono.prirenix.component.topic.TopicItem;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.SearchController;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索 话题 fragment
 */
public class SearchTopicFragment extends BaseSearchFragment {
    /** 话题查询适配器 */
    private TopicAdapter topicAdapter;

    @ViewInject(R.id.search_listview)
    private LoadMoreListView topicListView;
    private boolean topOverScrollEnable = true;
    /** 查询页码 */
    private int pageNum = 1;
    /** 查询关键词 */
    private String keyWords;
    /** 是否处于刷新状态 */
    private boolean isRefresh;

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.search_fragment, container);
        // Injection must come before init, which uses topicListView.
        ViewUtils.inject(this, view);

        setRefreshFlag(FLAG_UNABLE);

        init();

        return view;
    }

    private void init() {
        // A previous adapter, if any, is taken off SearchController before a new one replaces it,
        // so building the view again leaves only the current adapter registered.
        if (topicAdapter != null) {
            SearchController.getInstance().removeDataNotifier(topicAdapter);
        }
        topicAdapter = new TopicAdapter(getActivity());
        topicListView.setAdapter(topicAdapter);

        SearchController.getInstance().addDataNotifier(topicAdapter);

        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped Topic's id and creator nickname become data_id and data_name for
                // TopicDetailActivity; String.valueOf turns a null nickname into the text "null".
                Topic topic = (Topic) topicAdapter.getItem(position);

                Map<String, String> params = new HashMap<String, String>();
                params.put("data_id", String.valueOf(topic.getId()));
                params.put("data_name", String.valueOf(topic.getCreatorNickName()));
                String action = ActivityOperateAction.getActivityActionUrl(TopicDetailActivity.class.getName(), params);
                ActionUtils.runAction(getActivity(), action);
            }
        });

        topicListView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                // Uses the stored keyword with the current pageNum, which the last success already
                // advanced; after page 1 succeeds, this asks for page 2.
                doSearch(keyWords);
            }
        });

        topicListView.setTopOverScrollEnable(topOverScrollEnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the addDataNotifier call made in init.
        SearchController.getInstance().removeDataNotifier(topicAdapter);
    }

    @Override
    public View getScrollableView() {
        return topicListView;
    }

    @Override
    public void onRefreshStart() {
        isRefresh = true;
        // With pageNum back at 1, the response replaces the list instead of appending.
        pageNum = 1;
        doSearch(keyWords);
    }

    public void startSearch(String keyword) {
        // The keyword is stored so that load-more and refresh repeat this search.
        keyWords = keyword;
        pageNum = 1;
        doSearch(keyWords);
    }

    @Override
    public void doSearch(String keyWords) {
        // Each search takes a new number; a response whose seq no longer equals requestSeq comes
        // from a superseded search and is skipped in onSuccess.
        final int seq = ++requestSeq;
        SearchController.getInstance().getSearchTopic(keyWords, pageNum, 20, new ClientUtils.RequestCallback<TopicQueryResult>() {
            @Override
            public void onSuccess(TopicQueryResult topicResult) {
                if (isAttached && seq == requestSeq) {
                    if (pageNum == 1) {
                        topicAdapter.setData(topicResult.getList());
                    } else {
                        topicAdapter.addData(topicResult.getList());
                    }

                    // The first argument is true only for a full page of 20 topics; a page of 5
                    // passes false.
                    topicListView.setLoadMoreComplete(20 == topicResult.getList().size(), true);
                    setRefreshFinish();

                    // The label shows getCount, the total number of matches, not the number of
                    // rows loaded.
                    textView.setText("话题(" + topicResult.getCount() + ")");

                    if (topicResult.getCount() == 0) {
                        showNoDataView(true);
                        setNodataPromptText(R.string.nothing_to_show);
                    } else {
                        showNoDataView(false);
                    }

                    // Advanced only after an applied success, so a failed request is retried at
                    // the same page by the next load-more.
                    pageNum++;
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // Resets load-more and refresh, then shows the no-data view only when no topics
                // are loaded and hides it otherwise.
                topicListView.setLoadMoreComplete(true, false);
                setRefreshFinish();
                showNoDataView(topicAdapter.getCount() == 0);
            }
        });
    }

    /** 话题查询适配器 */
    class TopicAdapter extends BaseAdapterInject<Topic> implements DataNotifier {

        public TopicAdapter(Context context) {
            super(context);
        }

        @Override
        public int getConvertViewId(int position) {
            return R.layout.search_topic_item;
        }

        @Override
        public void notifyDataChange() {
            // SearchController notifications redraw the rows from the data the adapter already
            // holds.
            notifyDataSetChanged();
        }

        @Override
        public void deleteData(int type, long... ids) {

        }

        @Override
        public void addData(int type, long... ids) {

        }

        @Override
        public BaseHolderInject getNewHolder(int position) {
            return new ViewHolder();
        }

        /**
         * Created for each row by getNewHolder; topic_item is injected from search_topic_item and
         * receives the row's Topic.
         */
        class ViewHolder extends BaseHolderInject<Topic> {
            @ViewInject(R.id.topic_item)
            TopicItem topicItem;

            @Override
            public void loadData(Topic data, int position) {
                topicItem.setData(data);
            }
        }
    }
}
