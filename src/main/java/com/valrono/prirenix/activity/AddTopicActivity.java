/*
 * Lets the user pick a topic and return it to the calling screen as the "extra_TOPIC" extra with
 * RESULT_OK. Before any typing, it shows saved topic history from SearchController, mirrored by id
 * in historyMap, along with a page of recommended topics as colored chips in a FlowLayout; the
 * refresh button fetches the next page. Typing a keyword switches to a paged search list, and when
 * a search finds no match, the cancel button creates a topic from the typed text instead. One
 * pageNum counter serves both the recommendation pages and the search pages. Both adapters are
 * registered with SearchController as data notifiers and removed in onDestroy.
 */
package com.valrono.prirenix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.search.Topic;
import com.valrono.prirenix.bean.search.TopicQueryResult;
import com.valrono.prirenix.bean.topic.RecommendTopicInfo;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.component.MoreTab;
import com.valrono.prirenix.component.note.SearchNoteItem;
import com.valrono.prirenix.component.seach.SearchFooterView;
import com.valrono.prirenix.component.seach.SearchView;
import com.valrono.prirenix.component.topic.TopicItem;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.SearchController;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class AddTopicActivity extends BaseActivity implements SearchView.OnSearchListener {

    @ViewInject(R.id.topic_list_view)
    private LoadMoreListView topicListView;

    @ViewInject(R.id.search_history_lv)
    private LoadMoreListView historyListView;

    @ViewInject(R.id.search_view)
    private SearchView searchView;

    @ViewInject(R.id.llyt_no_data_view)
    private LinearLayout llytNoDataView;

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.back)
    private RelativeLayout rlytBack;

    @ViewInject(R.id.iv_refresh_bar)
    private ImageView ivRefreshBar;

    @ViewInject(R.id.tv_refresh)
    private TextView tvRefresh;

    private View headView;

    private FlowLayout flowLayout;

    /**
     * Page size for recommendations; searches use a fixed page size of 20 instead.
     */
    private static final int PAGE_SIZE = 10;

    private MoreTab moreTab;

    /**
     * 1-based page counter. It advances after each non-empty recommendation page and each non-null
     * search result, and resets to 1 on a new keyword or when the recommendations run out.
     */
    private int pageNum = 1;

    /**
     * Set by onSearch for a new keyword so that the next result replaces the list instead of
     * appending to it; it is cleared once used.
     */
    private boolean isRefresh;

    /**
     * Last searched keyword; load-more repeats it, and onSearch compares new input against it to
     * decide whether to restart paging.
     */
    private String keyWords;

    private TopicAdapter topicAdapter;

    private HistoryAdapter historyAdapter;

    private SearchFooterView footView;

    /**
     * Makes sure the header, footer and adapter are attached to historyListView only on the first
     * successful recommendation load.
     */
    private boolean firstShow = true;

    private Context mContext = this;

    /**
     * True while the last search found nothing; onCancel then creates a topic instead of going
     * back.
     */
    private boolean canaleFlag;

    /**
     * Five chip backgrounds, indexed by the values 0 to 4 that getRandom produces.
     */
    private int[] bgColor = new int[]{R.drawable.bg_hot_search1, R.drawable.bg_hot_search2, R.drawable.bg_hot_search3, R.drawable.bg_hot_search4, R.drawable.bg_hot_search5};

    /**
     * Lookup from id to Topic for history entries, filled from the loaded history and from chip
     * clicks, because HistoryAdapter's notifier callbacks receive only ids. Being static, it
     * outlives this activity instance.
     */
    public static HashMap<Long, Topic> historyMap = new HashMap<Long, Topic>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_topic);
        ViewUtils.inject(this);
        // init must run first, because it creates moreTab and footView, which the history callback
        // may hide. loadHistoryHotKeyWord must then create historyAdapter before loadHotKeyWord's
        // callback attaches it to historyListView.
        init();
        loadHistoryHotKeyWord();
        loadHotKeyWord();
    }

    @OnClick(R.id.rlyt_parent)
    public void onParentClick(View v){
        // 点击父布局 ，隐藏键盘
        CommonUtils.hideSoftInput(this, searchView.getSearchInput());
    }

    @OnClick(R.id.back)
    public void onBackClick(View v){
        finish();
    }

    private void init() {
        title.setText(R.string.add_topic);

        searchView.setOnSearchListener(this);

        searchView.setSearchInputTextHint(R.string.search_topic_hint);

        searchView.setSearchInputDefaultShow(true);
        searchView.setCursorVisible(false);


        topicAdapter = new TopicAdapter(this);

        topicListView.setAdapter(topicAdapter);

        // This header holds the hot-topic chips and the history title; it is attached to
        // historyListView later, on the first successful recommendation load.
        headView = View.inflate(this, R.layout.search_history_header, null);

        flowLayout = (FlowLayout) headView.findViewById(R.id.flow_hot);

        RelativeLayout rlytParent = (RelativeLayout) headView.findViewById(R.id.rlyt_parent);

        moreTab = (MoreTab) headView.findViewById(R.id.more_tab);

        moreTab.setMoreIconVisible(false);

        moreTab.setTitle(getResources().getString(R.string.search_history));

        //初始化footerView
        footView = new SearchFooterView(this);

        footView.setClearText(R.string.clear_topic_history);
        // Clearing goes through SearchController; the footer and history title are hidden here
        // directly.
        footView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SearchController.getInstance().deleteAllTopicHistory(mContext);

                footView.setVisibility(View.GONE);

                moreTab.setVisibility(View.GONE);

                CommonUtils.hideSoftInput(mContext, searchView.getSearchInput());

            }
        });

        //处理父布局键盘隐藏
        rlytParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CommonUtils.hideSoftInput(mContext, searchView.getSearchInput());

            }
        });


        // Lets SearchController push changes to the search list; it is unregistered in onDestroy.
        SearchController.getInstance().addDataNotifier(topicAdapter);


        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Topic topic = (Topic) topicAdapter.getItem(position);
                Intent data = new Intent();
                data.putExtra("extra_TOPIC", topic);
                setResult(RESULT_OK, data);
                // A picked search result is saved to topic history as well as returned.
                SearchController.getInstance().insertTopicHistory(mContext, topic);
                finish();
            }
        });


        // Load-more repeats the saved keyword at the current pageNum; isRefresh is false by then,
        // so the results are appended.
        topicListView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                doSearch(keyWords);
            }
        });

        topicListView.setTopOverScrollEnable(false);
        topicListView.setBottomOverScrollEnable(false);

        // History is shown in full, so this list never pages.
        historyListView.setLoadMoreEnable(false);
    }

    private void loadHistoryHotKeyWord() {

        /*显示历史记录start*/

        historyAdapter = new HistoryAdapter(mContext);

        SearchController.getInstance().addDataNotifier(historyAdapter);

        SearchController.getInstance().getAllTopicHistory(this, new ClientUtils.RequestCallback<List<Topic>>() {

            @Override
            public void onSuccess(List<Topic> histories) {

                historyAdapter.setData(histories);

                // With no history, its title and clear-all footer are hidden.
                if (histories.size() == 0) {

                    moreTab.setVisibility(View.GONE);
                    footView.setVisibility(View.GONE);
                }

                // A duplicate id overwrites the earlier entry.
                for (int x = 0; x < histories.size(); x++) {

                    long historyId = histories.get(x).getId();
                    historyMap.put(historyId, histories.get(x));
                }
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });

        /*显示历史记录end*/
    }


    private void loadHotKeyWord() {

        /*显示热门关键词记录start*/

        CommonController.getInstance().getMoreTopic(pageNum, 0, PAGE_SIZE, new OnDataCallback<List<Long>>() {

            @Override
            public void onSuccess(List<Long> ids) {
                super.onSuccess(ids);

                // Only an empty first page counts as no data; an empty later page is handled by
                // setHotkeyWordView, which wraps back to page 1.
                if (ids.size() == 0 && pageNum == 1) {

                    llytNoDataView.setVisibility(View.VISIBLE);
                    historyListView.setVisibility(View.GONE);
                    topicListView.setVisibility(View.GONE);
                } else {

                    llytNoDataView.setVisibility(View.GONE);
                    historyListView.setVisibility(View.VISIBLE);
                    topicListView.setVisibility(View.VISIBLE);
                }

                setHotkeyWordView(ids);

                // Each refresh runs this callback again, so adding the header and footer only once
                // keeps a single copy of each in the list.
                if (firstShow) {
                    historyListView.addHeaderView(headView);
                    historyListView.addFooterView(footView);
                    historyListView.setAdapter(historyAdapter);
                    firstShow = false;
                }

            }

            @Override
            public void onFailed(int code, String msg) {
                super.onFailed(code, msg);

                llytNoDataView.setVisibility(View.VISIBLE);
                historyListView.setVisibility(View.GONE);
                topicListView.setVisibility(View.GONE);
            }
        });

        /*显示热门关键词记录end*/
    }

    private void setHotkeyWordView(List<Long> ids) {
        // An empty batch means the recommendations have run out, so paging wraps to page 1 and
        // loads again. An empty first page loads nothing more.
        if (ids.size() <= 0) {

            //ids为空说明没有更多推荐话题，从第一页重新加载
            if (null != ivRefreshBar) {
                ivRefreshBar.clearAnimation();
            }

            if (pageNum > 1) {
                pageNum = 1;
                loadHotKeyWord();
            }
        } else {
            // Advancing here makes the next refresh fetch the following page.
            pageNum++;

            int sum = flowLayout.getChildCount();

            // Old chips are removed so that each page replaces the previous set rather than
            // extending it.
            if (sum > 0) {
                flowLayout.removeAllViews();
            }

            // One background index per chip, with neighbouring chips never sharing a color.
            final ArrayList<Integer> randomList = getRandom(ids.size());

            for (int x = 0; x < ids.size(); x++) {

                // The controller supplies the recommendation for each id, and its fields are
                // copied into a Topic, the type this screen returns.
                RecommendTopicInfo recommendTopic = CommonController.getInstance().getRecommendTopic(ids.get(x));

                final TopicInfo topicInfo = recommendTopic.getTopic();

                final Topic topic = new Topic();
                topic.setTopic(topicInfo.getDecodeTopic());
                topic.setBucket(topicInfo.getBucket());
                topic.setCreator(topicInfo.getCreator());
                topic.setAttachmentUrl(topicInfo.getAttachmentUrl());
                topic.setFunsCount(topicInfo.getFunsCount());
                topic.setNoteCount(topicInfo.getNoteCount());
                topic.setId(topicInfo.getTopicId());
                topic.setType(topicInfo.getType());
                topic.setUserCount(topicInfo.getUserCount());

                topic.setCreatorNickName(topicInfo.getDecodeTopic());

                TextView child = (TextView) View.inflate(this, R.layout.search_hot_text, null);

                child.setText(topic.getTopic());
                child.setBackgroundResource(bgColor[randomList.get(x)]);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A chip click records the topic in historyMap and in the stored history,
                        // then returns it.
                        historyMap.put(topic.getId(), topic);
                        SearchController.getInstance().insertTopicHistory(mContext, topic);
                        Intent data = new Intent();
                        data.putExtra("extra_TOPIC", topic);
                        setResult(RESULT_OK, data);
                        finish();

                    }
                });
                flowLayout.addView(child);
            }

            flowLayout.forceLayout();

            // Stops the spinner that the refresh button started, now that the new chips are in
            // place.
            if (null != ivRefreshBar) {
                ivRefreshBar.clearAnimation();
            }
        }
    }

    /**
     * 得到size个5以内、相邻不重复的随机数
     *
     * @param size 数量
     * @return 随机数列表
     */
    private ArrayList<Integer> getRandom(int size) {
        ArrayList<Integer> arr = new ArrayList<Integer>();
        int num = 0;
        // lastNum starts at 0, so the first value is never 0. Example for size 2: draws of 0, 3,
        // 3, 1 give [3, 1], because the first 0 and the repeated 3 are skipped. A size of 0
        // returns an empty list at once.
        int lastNum = 0;
        Random random = new Random();

        while (arr.size() < size) {
            num = random.nextInt(5);
            if (num != lastNum) {
                arr.add(num);
                lastNum = num;
            }

            if (arr.size() >= size) {
                break;
            }
        }
        return arr;
    }

    @OnClick(R.id.tv_refresh)
    public void onRefreshClick(View v){
        // Starts the spinner, then requests the next recommendation page; setHotkeyWordView stops
        // the spinner when the page arrives.
        refreshHotwords();
        loadHotKeyWord();
    }

    private void refreshHotwords() {
        Animation refreshAnim = AnimationUtils.loadAnimation(this, R.anim.refresh_hotwords_bar);
        LinearInterpolator lin = new LinearInterpolator();
        refreshAnim.setInterpolator(lin);

        if (null != ivRefreshBar) {
            ivRefreshBar.startAnimation(refreshAnim);
        }
    }

    private void doSearch(String keyWords) {

        // The keyword is stored so that load-more can repeat it; each request asks for 20 matches
        // at the current pageNum.
        this.keyWords = keyWords;

        SearchController.getInstance().getSearchTopic(keyWords, pageNum, 20, new ClientUtils.RequestCallback<TopicQueryResult>() {

            @Override
            public void onSuccess(TopicQueryResult topicResult) {

                // A null result changes nothing, so pageNum stays the same and the same page is
                // requested again on the next load-more.
                if (null != topicResult) {

                    pageNum++;

                    if (isRefresh) {

                        isRefresh = false;

                        topicAdapter.setData(topicResult.getList());
                    } else {

                        topicAdapter.addData(topicResult.getList());
                    }

                    // Passes true only when the page came back full: 20 results give true, while 7
                    // give false.
                    topicListView.setLoadMoreComplete(20 == topicResult.getList().size(), true);

                    // With no matches, the cancel button becomes "create" and canaleFlag makes
                    // onCancel create the typed topic; with matches, it is cancel again.
                    if (topicAdapter.isEmpty()) {
                        llytNoDataView.setVisibility(View.VISIBLE);
                        canaleFlag = true;
                        searchView.setCancelText(getResources().getString(R.string.create));

                    } else {
                        llytNoDataView.setVisibility(View.GONE);
                        canaleFlag = false;
                        searchView.setCancelText(getResources().getString(R.string.cancel));
                    }

                }

            }

            @Override
            public void onFailed(int code, String msg) {
                // On failure, the search list is hidden and the no-data view is shown; pageNum is
                // not advanced.
                llytNoDataView.setVisibility(View.VISIBLE);
                topicListView.setVisibility(View.GONE);
            }
        });


    }

    @Override
    public void onSearch(String str) {
        // Null or empty input is ignored.
        if (!"".equals(str) && str != null) {
            topicListView.setVisibility(View.VISIBLE);
            historyListView.setVisibility(View.GONE);
            ivRefreshBar.setVisibility(View.GONE);
            tvRefresh.setVisibility(View.GONE);

            // A new keyword restarts at page 1 and replaces the list; the same keyword continues
            // paging and appends.
            if (!str.equals(keyWords)) {
                isRefresh = true;
                pageNum = 1;
            }

            doSearch(str);
        }

    }

    @Override
    public boolean onSearchInputClick() {
        return true;
    }

    @Override
    public void onDelete() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SearchController.getInstance().removeDataNotifier(topicAdapter);
        SearchController.getInstance().removeDataNotifier(historyAdapter);
    }

    @Override
    public void onCancel() {
        // Checks run in order: a search with no match creates a topic; the no-data view or the
        // history view closes the screen; otherwise search results are showing, and cancel goes
        // back to the history view.
        if (canaleFlag) {
            createTopic();
        } else if (View.VISIBLE == llytNoDataView.getVisibility()) {

            finish();
        } else if (View.VISIBLE == historyListView.getVisibility()) {

            finish();
        } else {

            historyListView.setVisibility(View.VISIBLE);
            tvRefresh.setVisibility(View.VISIBLE);
            ivRefreshBar.setVisibility(View.VISIBLE);

            topicListView.setVisibility(View.GONE);
            llytNoDataView.setVisibility(View.GONE);
        }

    }

    private void createTopic() {
        Topic topic = new Topic();
        // The typed text is wrapped in hash marks, so abc becomes #abc#; the new Topic carries no
        // id or other fields.
        topic.setTopic("#" + searchView.getText() + "#");
        Intent data = new Intent();
        data.putExtra("extra_TOPIC", topic);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Rows for search results; of the notifier callbacks, only notifyDataChange has any effect.
     */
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

        class ViewHolder extends BaseHolderInject<Topic> {

            @ViewInject(R.id.topic_item)
            TopicItem topicItem;

            @Override
            public void loadData(Topic topic, int postion) {
                topicItem.setData(topic);
            }

        }
    }

    /**
     * Rows for saved history, driven by notifier callbacks that identify entries by id through
     * historyMap.
     */
    class HistoryAdapter extends BaseAdapterInject<Topic> implements DataNotifier {

        public HistoryAdapter(Context context) {
            super(context);
        }

        @Override
        public int getConvertViewId(int position) {
            return R.layout.search_history_item;
        }

        @Override
        public void notifyDataChange() {
            notifyDataSetChanged();
        }

        /**
         * TYPE_DELETE_TOPIC removes a single history entry, using only ids[0]; TYPE_DELETE_ALLTOPIC
         * removes all of them. Both paths also update historyMap so it stays in step with the list.
         */
        @Override
        public void deleteData(int type, long... ids) {

            // TYPE_DELETE_TOPIC：删除单条话题历史
            if (type == TYPE_DELETE_TOPIC) {

                Topic topic = historyMap.get(ids[0]);

                delete(topic);

                historyMap.remove(ids[0]);

                // Removing the last entry hides the history title and the clear-all footer.
                if (isEmpty()) {
                    moreTab.setVisibility(View.GONE);
                    footView.setVisibility(View.GONE);
                }

            // TYPE_DELETE_ALLTOPIC：删除全部话题历史
            } else if (type == TYPE_DELETE_ALLTOPIC) {

                deleteAll();

                historyMap.clear();
            }

            // Refreshes the list for any type, including types that neither branch handles.
            notifyDataSetChanged();
        }

        /**
         * TYPE_GET_ITEM_TIPIC means a history entry was picked: it is resolved through historyMap by ids[0]
         * and returned to the caller.
         */
        @Override
        public void addData(int type, long... ids) {

            // TYPE_GET_ITEM_TIPIC：选中话题历史
            if (type == TYPE_GET_ITEM_TIPIC) {

                Topic topic = historyMap.get(ids[0]);

                Intent data = new Intent();
                data.putExtra("extra_TOPIC", topic);
                setResult(RESULT_OK, data);
                finish();
            }
        }

        @Override
        public BaseHolderInject getNewHolder(int position) {
            return new ViewHolder();
        }

        class ViewHolder extends BaseHolderInject<Topic> {

            @ViewInject(R.id.search_card_item)
            SearchNoteItem noteItem;

            @Override
            public void loadData(Topic topic, int postion) {

                noteItem.setData(topic);
            }
        }
    }

}
