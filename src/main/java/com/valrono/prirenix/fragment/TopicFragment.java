/*
 * Shows the signed-in user's followed topics as a list grouped under letter headers, with a side
 * index for jumping between letters. On the first view creation it fetches every followed topic.
 * LoadTask then rebuilds dataList on the main thread: prepareData picks a header letter for each
 * topic from its pinyin, sort puts each header before its topics with "#" last, and setIndex
 * records each header's row in titleIndex for IndexView. The adapter draws header and topic rows,
 * and each follow button posts a follow or unfollow request, updating its row on success. Follow
 * changes made elsewhere arrive through TopicAttentionHelper in onStateChange, which edits
 * followList and rebuilds every row.
 */
package com.valrono.prirenix.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.activity.HotTopicAvtivity;
import com.valrono.prirenix.activity.TopicDetialActivity;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.topic.TopicListBean;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.data.TopicData;
import com.valrono.prirenix.utlis.BeanUtils;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.TopicAttentionHelper;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.utlis.pinyin.HanziToPinyinToken;
import com.valrono.prirenix.utlis.pinyin.HanziToPinyinUtil;
import com.valrono.prirenix.view.IndexView;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicFragment extends BaseFragment implements TopicAttentionHelper.OnTopicAttentionStateChangeListener {

    private static final String TAG = "TopicFragment";
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.index_view)
    private IndexView indexView;
    @ViewInject(R.id.count_tv)
    private TextView countText;
    @ViewInject(R.id.no_data_layout)
    private View noDataLaypout;
    /**
     * Kept by the fragment instance across view recreation, so a later onCreateView rebinds data
     * it already holds instead of fetching again.
     */
    private boolean isDataLoaded;
    private TopicListBean followTopicList;
    /**
     * Topics the user follows; null until the first fetch succeeds, which setCount and
     * setNoDataLaypout treat as zero topics.
     */
    private List<TopicData> followList;
    /**
     * Flattened rows: one header Item with no topic for each letter, followed by that letter's
     * topic Items; the adapter and the click listener index it by position.
     */
    private List<Item> dataList = new ArrayList<TopicFragment.Item>();
    /**
     * Letters shown by the side index, read once from the index_array resource; prepareData files
     * any letter not in it under "#".
     */
    private List<String> indexArray;
    /**
     * Maps a header's character code to its row in dataList, e.g. 'B' (66) to 2; rebuilt by
     * setIndex after every sort.
     */
    private Map<Integer, Integer> titleIndex = new HashMap<Integer, Integer>();
    private ListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manager_fragment_topic_view, null);
        ViewUtils.inject(this, view);
        initIndexView();

        // Only the first creation fetches and registers the attention listener, so the listener is
        // added once and matches the single removal in onDestroy.
        if (!isDataLoaded) {
            loadDataOnServer();
            isDataLoaded = true;
            TopicAttentionHelper.getHelper().addListener(this);
        } else {
            // A recreated view has fresh widgets, so the count, adapter and empty state are
            // rebuilt from the topics already held.
            setCount();
            setListView();
            setNoDataLaypout();
        }

        return view;
    }

    @OnClick(R.id.hot_topic_layout)
    private void onHotTopicClicked(View view) {
        HotTopicAvtivity.toHotTopicActivity(getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadDataOnServer() {
        // Shows the count before the response arrives, zero while followList is still null.
        setCount();
        // Requests page 1 with Integer.MAX_VALUE as the page size, so all followed topics come
        // back in one response.
        String url = CommonUrl.getFollowTopicUrl(AccountManager.getInsatnce().getAccountInfo().getUserId(),
                1, Integer.MAX_VALUE);

        ClientUtils.RequestCallback<TopicListBean> callabck = new ClientUtils.RequestCallback<TopicListBean>() {
            @Override
            public void onSuccess(TopicListBean list) {
                followTopicList = list;
                followList = BeanUtils.getTopicData(list);
                setCount();
                loadData();
                setNoDataLaypout();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Log.i(TAG, "===onFailed===");
                // On failure followList keeps its previous value, so the count shows whatever was
                // held before.
                setCount();
            }
        };

        ClientUtils.get(getActivity(), url, callabck, TopicListBean.class);
    }

    private void setNoDataLaypout() {
        if (followList == null || followList.size() == 0) {
            noDataLaypout.setVisibility(View.VISIBLE);
        } else {
            noDataLaypout.setVisibility(View.GONE);
        }
    }


    private void initIndexView() {
        if (indexArray == null) {
            indexArray = new ArrayList<String>();

            String[] strings = getResources().getStringArray(R.array.index_array);
            for (String string : strings) {
                indexArray.add(string);
            }
        }
        indexView.addIndex(indexArray);
        indexView.setOnIndexTouchedListenner(new IndexView.OnIndexTouchedListener() {
            @Override
            public void onIndexTouched(int index, String indexItem) {
                // The first character of the touched label, e.g. 'C' as 67, is the key setIndex
                // stored; a letter with no header row leaves the list where it is.
                int charValue = (int) indexItem.toCharArray()[0];
                if (titleIndex.containsKey(charValue)) {
                    int listIndex = titleIndex.get((int) indexItem.toCharArray()[0]);
                    listView.setSelection(listIndex);
                }
            }
        });
    }

    private void loadData() {
        new LoadTask().execute();
    }

    @Override
    public void onStateChange(TopicData info, int action) {
        // Events arriving before the first successful fetch are ignored.
        if (info == null || followList == null) {
            return;
        }

        // 0: topic followed, 1: topic unfollowed
        if (action == 0) {
            // contains and indexOf use TopicData equality, so when a matching entry is held, that
            // instance is updated rather than the incoming one.
            if (followList.contains(info)) {
                TopicData data = followList.get(followList.indexOf(info));
                if (data.getTopicInfo().getIsFollow()) {
                    // Already followed: nothing changes, so the rebuild below is skipped.
                    return;
                }
                data.getTopicInfo().setIsFollow(TopicInfo.FOLLOWED);
            } else {
                info.getTopicInfo().setIsFollow(TopicInfo.FOLLOWED);
                followList.add(info);
            }
        } else if (action == 1) {
            if (followList.contains(info)) {
                TopicData data = followList.get(followList.indexOf(info));
                if (!data.getTopicInfo().getIsFollow()) {
                    return;
                }
                // A topic that isn't held falls through to the rebuild below with followList
                // unchanged.
                followList.remove(data);
            }
        }

        setNoDataLaypout();
        setCount();
        // prepareData appends, so rows are cleared first; notifyDataChanged does nothing while
        // dataList is empty, so the adapter is next refreshed by LoadTask.
        dataList.clear();
        notifyDataChanged();
        loadData();

    }

    /**
     * Each execute runs prepareData before an empty background step and the view setup after it,
     * so rows are rebuilt first and the adapter is attached or refreshed afterwards.
     */
    private class LoadTask extends AsyncTask<Object, Void, Object> {
        @Override
        protected void onPreExecute() {
            prepareData();
            notifyDataChanged();
        }

        /**
         * dataList and titleIndex are filled on the main thread in onPreExecute; views are only
         * touched on the main thread.
         */
        @Override
        protected Object doInBackground(Object... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            setCount();
            // setListView creates the adapter only when the ListView has none, so later runs only
            // notify.
            setListView();
            notifyDataChanged();
        }
    }

    /**
     * Appends to dataList without clearing it; onStateChange clears it first, and the first fetch
     * starts from the empty field.
     */
    private void prepareData() {
        for (TopicData model : followList) {
            TopicInfo topicInfo = model.getTopicInfo();
            // Every listed topic is marked followed, since followList holds the user's followed
            // topics.
            topicInfo.setIsFollow(TopicInfo.FOLLOWED);
            String content = topicInfo.getTopic();
            content = CommonUtils.decode(content);

            // A topic whose name decodes to empty or yields no pinyin token gets no row, but
            // setCount still counts it.
            if (!TextUtils.isEmpty(content)) {
                // Only the character at index 1 of the decoded name is converted to pinyin to
                // choose the header letter.
                List<HanziToPinyinToken> tokens = HanziToPinyinUtil.getToken(content.substring(1, 2));
                if (tokens != null && tokens.size() > 0) {
                    String str = tokens.get(0).target;
                    if (!TextUtils.isEmpty(str)) {
                        // First letter of the pinyin target, upper-cased; a target of "zhong"
                        // gives "Z".
                        str = str.substring(0, 1).toUpperCase();

                        if (!indexArray.contains(str)) {
                            // Letters outside index_array, e.g. a digit, are filed under "#".
                            str = "#";
                        }

                        Item item = new Item(str, model);
                        // Item.equals compares only the letter, so this checks whether any row for
                        // the letter exists yet; two topics under "A" produce a single "A" header.
                        if (!dataList.contains(item)) {
                            Item title = new Item(str, null);
                            dataList.add(title);
                        }
                        dataList.add(item);
                    }
                }
            }
        }

        sort();
    }

    private void setCount() {
        String text = getResources().getString(R.string.guanzhu_count, followList == null ? 0 : followList.size());
        countText.setText(text);
    }

    private void sort() {
        // Example: [A header, A1, B header, B1, B2] sorted from [B header, B1, A header, A1, B2];
        // setIndex then stores 'A' at 0 and 'B' at 2.
        Collections.sort(dataList, new Comparator<Item>() {
            @Override
            public int compare(Item lhs, Item rhs) {
                // Same letter: the header sorts before its topics; two topics compare equal, and
                // since Collections.sort is stable they keep followList order.
                if (lhs.title == rhs.title) {
                    if (lhs.isTitle() == rhs.isTitle()) {
                        return 0;
                    }
                    if (lhs.isTitle()) {
                        return -1;
                    }
                    return 1;
                }
                // "#" sorts after every letter.
                if (lhs.title == '#') {
                    return 1;
                }
                if (rhs.title == '#') {
                    return -1;
                }
                // Otherwise the order is ascending by character code; equal letters were handled
                // above, so reaching here means lhs is greater or smaller.
                if (lhs.title >= rhs.title) {
                    return 1;
                }
                return -1;
            }
        });

        setIndex();
    }

    private void setIndex() {
        // Positions are recomputed from scratch because sorting can move every header.
        titleIndex.clear();
        for (int i = 0; i < dataList.size(); i++) {
            Item item = dataList.get(i);
            if (item.isTitle()) {
                titleIndex.put((int) item.title, i);
            }
        }
    }


    private void setListView() {
        // Attached once per ListView; a recreated view starts with no adapter and so gets a new
        // one.
        if (listView != null && listView.getAdapter() == null) {
            adapter = new ListAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Item item = dataList.get(position);
                    // Header rows ignore clicks; topic rows open the detail screen by topic id.
                    if (!item.isTitle()) {
                        TopicInfo info = item.item.getTopicInfo();
                        TopicDetialActivity.toTopicDetialActivity(getActivity(), info.getTopicId());
                    }
                }
            });
        }
    }

    private void notifyDataChanged() {
        // Skips the refresh when there are no rows or no adapter yet.
        if (adapter != null && dataList != null && dataList.size() != 0) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Serves two row types, headers and topics with a follow button, and is itself the click
     * listener for every follow button.
     */
    private class ListAdapter extends BaseAdapter implements View.OnClickListener {
        private final int TYPE_TILTE = 0;
        private final int TYPE_ITEM = 1;

        private final int TOPIC = 0;
        private final int ITEM_HOLDER = 1;

        /**
         * Replaced on each topic-row bind; every button's tag gets its own map holding the topic
         * and holder, read back in onClick.
         */
        Map<Integer, Object> map = new HashMap<Integer, Object>();

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position only; rows are read from dataList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            Item item = dataList.get(position);
            return item.isTitle() ? TYPE_TILTE : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two row types so ListView recycles header and topic views separately,
            // which keeps the holder casts below valid.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemViewType = getItemViewType(position);
            TitleHolder titleHolder = null;
            ItemHolder itemHolder = null;
            // A new view is inflated with its holder stored as the tag; a recycled view of the
            // same type reuses that holder.
            if (convertView == null) {
                if (itemViewType == TYPE_TILTE) {
                    convertView = View.inflate(getActivity(), R.layout.manager_list_title, null);
                    titleHolder = new TitleHolder();
                    titleHolder.title = (TextView) convertView.findViewById(R.id.title);
                    convertView.setTag(titleHolder);
                } else if (TYPE_ITEM == itemViewType) {
                    convertView = View.inflate(getActivity(), R.layout.manager_list_topic_item, null);
                    itemHolder = new ItemHolder();
                    itemHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    itemHolder.name = (TextView) convertView.findViewById(R.id.name);
                    itemHolder.description = (TextView) convertView.findViewById(R.id.description);
                    itemHolder.creatorInfo = (TextView) convertView.findViewById(R.id.creator_info);
                    itemHolder.followBtn = convertView.findViewById(R.id.follow_btn);
                    itemHolder.btnImg = convertView.findViewById(R.id.follow_btn_yiguanzhu_img);
                    itemHolder.btnText = (TextView) convertView.findViewById(R.id.follow_btn_text);
                    convertView.setTag(itemHolder);
                    itemHolder.followBtn.setOnClickListener(this);
                }
            } else {
                if (itemViewType == TYPE_TILTE) {
                    titleHolder = (TitleHolder) convertView.getTag();
                } else if (TYPE_ITEM == itemViewType) {
                    itemHolder = (ItemHolder) convertView.getTag();
                }
            }

            Item item = dataList.get(position);
            if (itemViewType == TYPE_TILTE) {
                // Header rows show the single letter.
                titleHolder.title.setText(new String(new char[]{item.title}));
            } else if (TYPE_ITEM == itemViewType) {
                TopicInfo topic = item.item.getTopicInfo();
                UserExtInfo ext = item.item.getUserExtInfo();
                String imageUrl = CommonUtils.getScaleNotePicUrl(topic.getBucket(),
                        topic.getAttachmentUrl(), 150, 0);
                loadImage(itemHolder.icon, imageUrl);
                itemHolder.name.setText(CommonUtils.decode(topic.getTopic()));
                String content = getResources().getString(R.string.topic_desc,
                        topic.getFunsCount(), topic.getUserCount());
                itemHolder.description.setText(content);

                content = getResources().getString(R.string.topic_creator_info, CommonUtils.decode(ext.getNickName()));
                itemHolder.creatorInfo.setText(content);
                // Reflects the topic's follow flag, which followTopic changes on success.
                selectBtn(topic.getIsFollow(), itemHolder);

                // A fresh map per bind, so a recycled button's tag points at the row it now shows
                // rather than the one it showed before.
                map = new HashMap<Integer, Object>();
                map.put(TOPIC, topic);
                map.put(ITEM_HOLDER, itemHolder);
                itemHolder.followBtn.setTag(map);
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The topic and holder come from the tag set in getView; a followed topic sends an
            // unfollow request, otherwise a follow request.
            Map<Integer, Object> map = (Map<Integer, Object>) v.getTag();
            TopicInfo topic = (TopicInfo) map.get(TOPIC);
            ItemHolder itemHolder = (ItemHolder) map.get(ITEM_HOLDER);

            if (topic != null) {
                if (topic.getIsFollow()) {
                    followTopic(topic, false, itemHolder);
                } else {
                    followTopic(topic, true, itemHolder);
                }
            }
        }
    }

    private void followTopic(final TopicInfo topic, final boolean isToFollow,
                             final ItemHolder btn) {
        // Without a network an error toast is shown and no request is sent; the button is left as
        // it was.
        if (!CommonUtils.isNetworkCanUse(getActivity())) {
            showToast(false, R.string.network_instability);
        } else {

            // Disabled until the request finishes either way, blocking repeat clicks while it is
            // pending.
            btn.followBtn.setEnabled(false);
            String url = CommonUrl.getAddOrCancleFollowTopicUrl(topic.getTopicId(), isToFollow ? TopicInfo.FOLLOWED : TopicInfo.UNFOLLOWED);
            ClientUtils.RequestCallback<CommonBean> callabck = new ClientUtils.RequestCallback<CommonBean>() {

                @Override
                public void onSuccess(CommonBean object) {
                    // Only success changes the topic's flag and the button's look; after
                    // unfollowing, the row stays in the list.
                    if (isToFollow) {
                        selectBtn(true, btn);
                        topic.setIsFollow(TopicInfo.FOLLOWED);
                    } else {
                        selectBtn(false, btn);
                        topic.setIsFollow(TopicInfo.UNFOLLOWED);
                    }

                    btn.followBtn.setEnabled(true);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    btn.followBtn.setEnabled(true);
                }
            };
            ClientUtils.post(getActivity(), url, null, callabck, CommonBean.class);
        }
    }

    private static class TitleHolder {
        TextView title;
    }

    private static class ItemHolder {
        ImageView icon;
        TextView name;
        TextView description;
        TextView creatorInfo;
        View followBtn;
        TextView btnText;
        View btnImg;
    }

    /**
     * A list row: a header when item is null, a topic otherwise; title is the first character of
     * the given letter, so the letter must not be empty.
     */
    private class Item {

        private TopicData item;
        private char title;

        public Item(String letter, TopicData item) {
            this.item = item;
            char[] chr = letter.toCharArray();
            title = chr[0];
        }

        public boolean isTitle() {
            return item == null ? true : false;
        }

        /**
         * Equality and hash use only the letter, so a header and a topic row of the same letter
         * are equal; prepareData relies on this.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Item item = (Item) o;

            if (title != item.title) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            return (int) title;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added by the first onCreateView.
        TopicAttentionHelper.getHelper().removeListener(this);
    }

    private void showToast(boolean isSuccess, int text) {
        showToast(isSuccess, getString(text));
    }

    /**
     * Empty text falls back to the unknown-error message; success and error use different HUD
     * styles.
     */
    private void showToast(boolean isSuccess, String text) {
        String message = text;
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.unkonwn_error);
        }

        if (isSuccess) {
            SVProgressHUD.showSuccessWithStatus(getActivity(), message);
        } else {
            SVProgressHUD.showErrorWithStatus(getActivity(), message);
        }
    }

    /**
     * Followed shows the followed icon, text and color and marks the button selected; otherwise it
     * shows the follow icon with white text.
     */
    private void selectBtn(boolean isSelected, ItemHolder holder) {
        if (isSelected) {
            holder.btnImg.setBackgroundResource(R.drawable.rank_list_yiguanzhu);
            holder.btnText.setText(R.string.game_yiguanzhu);
            holder.btnText.setTextColor(getResources().getColor(R.color.game_yiguanzhu_text_corler));
            holder.followBtn.setSelected(true);
        } else {
            holder.btnImg.setBackgroundResource(R.drawable.guanzhu_icon);
            holder.btnText.setText(R.string.guanzhu);
            holder.btnText.setTextColor(0xffffffff);
            holder.followBtn.setSelected(false);
        }
    }

    private void loadImage(ImageView view, String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl) && view != null) {
            // The placeholder is set first so a recycled row doesn't keep the previous topic's
            // picture while the new one is fetched.
            view.setImageResource(R.drawable.default_icon);
            ImageGetter.fetchBitmap(getActivity(), view, imageUrl);
        }
    }
}
