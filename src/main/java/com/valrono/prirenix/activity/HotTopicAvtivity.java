/*
 * Shows a paged, pull-to-refresh list of recommended topics. Each row has a topic name, a user
 * count, up to three note previews and a follow button. onCreate injects the views, builds the
 * adapter, then loads the first page. Pull-to-refresh reloads from page one and replaces the rows,
 * while load-more appends the next page, which is tracked in pageNo. Each row's Holder binds a
 * RecommendTopicInfo and keeps the TopicInfo and NoteInfo objects as view tags. Its click handlers
 * read those tags back to open a note or topic, or to post a follow toggle whose result is written
 * into the TopicInfo and reported to TopicAttentionHelper.
 */
package com.valrono.prirenix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.prirenix.pulltorefresh.PtrClassicFrameLayout;
import com.prirenix.pulltorefresh.PtrDefaultHandler;
import com.prirenix.pulltorefresh.PtrFrameLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.bean.topic.RecommendTopicBean;
import com.valrono.prirenix.bean.topic.RecommendTopicInfo;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.data.TopicData;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.TopicAttentionHelper;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;

import java.util.List;

/**
 * 热门话题activity
 */

public class HotTopicAvtivity extends BaseActivity {
    private static final String TAG = "HotTopicActivity";
    @ViewInject(R.id.listview)
    private LoadMoreListView listView;
    @ViewInject(R.id.ptr_view)
    private PtrClassicFrameLayout ptrView;
    private TopicAdapter adapter;
    /**
     * Next page to request on load-more. It starts at 1 and becomes one past the page of each
     * successful response.
     */
    private int pageNo = 1;//页码
    private int pageSize = 20;//每页数量
    private int limit = 3;//每个话题推荐便签数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.hottopic_layout);
        ViewUtils.inject(this);
        // The adapter must exist before loadData runs, because its success callback writes into
        // it. Injection on the previous line fills listView and ptrView first.
        initListView();
        initPtrView();
        loadData(false);
    }

    private void initPtrView() {
        ptrView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refreshing restarts at page one and replaces the list instead of appending to
                // it.
                loadData(true);
            }
        });
    }

    private void loadData(final boolean isRefresh) {
        if (!CommonUtils.isNetworkCanUse(this)) {
            // Without a network no request is sent, but the pull-to-refresh header and the
            // load-more footer are both closed so neither stays in its loading state.
            setComplete();
            SVProgressHUD.showInfoWithStatus(this, R.string.network_instability);
        } else {
            // The requested page is captured so the callback advances from the page actually
            // fetched. For example, a refresh fetches 1 and sets pageNo to 2 even if earlier loads
            // had moved it to 5.
            final int page = isRefresh ? 1 : pageNo;
            String url = CommonUrl.getMoreRecommendUrl(2, page, pageSize, limit);
            ClientUtils.get(this, url, new ClientUtils.RequestCallback<RecommendTopicBean>() {
                @Override
                public void onSuccess(RecommendTopicBean topicBean) {
                    List<RecommendTopicInfo> list = topicBean.getList();
                    if (isRefresh) {
                        adapter.setData(list);
                    } else {
                        adapter.addData(list);
                    }
                    pageNo = page + 1;
                    setComplete();
                }

                @Override
                public void onFailed(int code, String msg) {
                    setComplete();
                    // On failure pageNo is left unchanged, so the next load-more asks for the same
                    // page again.
                    SVProgressHUD.showErrorWithStatus(HotTopicAvtivity.this, R.string.data_failed);
                }
            }, RecommendTopicBean.class);
        }
    }

    /**
     * Ends both loading indicators together, because either a pull-to-refresh or a load-more may
     * have started the request.
     */
    private void setComplete() {
        ptrView.refreshComplete();
        listView.setLoadMoreComplete();
    }

    private void initListView() {
        // Installs the adapter and load-more listener only once, and only when the list was
        // injected.
        if (listView != null && listView.getAdapter() == null) {
            adapter = new TopicAdapter(this);
            listView.setAdapter(adapter);
            listView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                    // Load-more requests pageNo and appends the rows it returns.
                    loadData(false);
                }
            });
        }
    }

    @OnClick(R.id.title_bar_back)
    private void onBackClicked(View view) {
        finish();
    }

    private void loadImage(View view, String picUrl) {
        // A null or empty URL is skipped, and the slot is left as reset hid it.
        if (!TextUtils.isEmpty(picUrl)) {
            ImageGetter.fetchBitmap(this, view, picUrl);
        }
    }

    private void showToast(boolean flag, int msgResId) {
        String msg = getString(msgResId);
        showToast(flag, msg);
    }

    private void showToast(boolean flag, String msg) {
        // An empty message falls back to the unknown-error string. flag chooses between the
        // success and the error style.
        if (TextUtils.isEmpty(msg)) msg = getString(R.string.unkonwn_error);
        if (flag) {
            SVProgressHUD.showSuccessWithStatus(this, msg);
        } else {
            SVProgressHUD.showErrorWithStatus(this, msg);
        }
    }

    /**
     * Inflates hottopic_item_layout for every row and gives each new row a fresh Holder, which
     * does the binding.
     */
    private class TopicAdapter extends BaseAdapterInject<RecommendTopicInfo> {
        private Context context;

        public TopicAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public int getConvertViewId(int position) {
            return R.layout.hottopic_item_layout;
        }

        @Override
        public BaseHolderInject<RecommendTopicInfo> getNewHolder(int position) {

            return new Holder();
        }

        class Holder extends BaseHolderInject<RecommendTopicInfo> implements View.OnClickListener {
            @ViewInject(R.id.item_root)
            View itemRoot;
            @ViewInject(R.id.name)
            TextView topicName;
            @ViewInject(R.id.user_count)
            TextView userCount;
            @ViewInject(R.id.icon1)
            ImageView icon1;
            @ViewInject(R.id.icon2)
            ImageView icon2;
            @ViewInject(R.id.icon3)
            ImageView icon3;
            @ViewInject(R.id.note_name1)
            TextView noteName1;
            @ViewInject(R.id.note_name2)
            TextView noteName2;
            @ViewInject(R.id.note_name3)
            TextView noteName3;
            @ViewInject(R.id.follow_btn)
            View followBtn;
            @ViewInject(R.id.follow_btn_text)
            TextView btnText;
            @ViewInject(R.id.follow_btn_yiguanzhu_img)
            View btnImg;

            @Override
            public void loadData(RecommendTopicInfo s, int position) {
                TopicInfo topicInfo = s.getTopic();
                List<NoteInfo> notes = s.getNotes();
                // Rows are recycled, so all three note slots are hidden and untagged before
                // binding. Otherwise a topic with one note would still show the second and third
                // notes of an earlier row.
                reset();
                topicName.setText(CommonUtils.decode(topicInfo.getTopic()));
                String count = HotTopicAvtivity.this.getResources().getString(R.string.user_count, topicInfo.getUserCount());
                userCount.setText(count);
                int len = notes.size();
                // Only the first three notes fill slots. With five notes, indexes 3 and 4 are
                // ignored; with zero notes, all slots stay hidden.
                for (int i = 0; i < len; i++) {
                    if (i == 0) {
                        setNote(notes.get(i), icon1, noteName1);
                    } else if (i == 1) {
                        setNote(notes.get(i), icon2, noteName2);
                    } else if (i == 2) {
                        setNote(notes.get(i), icon3, noteName3);
                    }
                }
                // All three icons share this Holder as listener. onClick reads their NoteInfo tag,
                // so a hidden slot with a null tag does nothing.
                icon1.setOnClickListener(this);
                icon2.setOnClickListener(this);
                icon3.setOnClickListener(this);

                // These TopicInfo tags are what onTopicClicked and onFollowBtnClicked read back.
                itemRoot.setTag(topicInfo);

                followBtn.setTag(topicInfo);
                if(topicInfo.getIsFollow()){
                    selectBtn(true);
                }else{
                    selectBtn(false);
                }
            }

            private void reset() {
                // INVISIBLE rather than GONE keeps the space of all three slots in the row layout.
                icon1.setVisibility(View.INVISIBLE);
                icon2.setVisibility(View.INVISIBLE);
                icon3.setVisibility(View.INVISIBLE);

                icon1.setTag(null);
                icon2.setTag(null);
                icon3.setTag(null);

                noteName1.setVisibility(View.INVISIBLE);
                noteName2.setVisibility(View.INVISIBLE);
                noteName3.setVisibility(View.INVISIBLE);
            }

            private void setNote(NoteInfo noteBean, ImageView imageView, TextView noteName) {
                imageView.setVisibility(View.VISIBLE);
                noteName.setVisibility(View.VISIBLE);
                String path = CommonUtils.getScaleNotePicUrl(noteBean.getBucket(), noteBean.getAttachmentUrl(), 200, 1);
                loadImage(imageView, path);
                noteName.setText(CommonUtils.decode(noteBean.getContent()));
                // The tag lets onClick open this note's detail screen.
                imageView.setTag(noteBean);
            }

            @Override
            public void onClick(View v) {
                NoteInfo noteInfo = (NoteInfo) v.getTag();
                if (noteInfo != null) {
                    NoteDetailActivity.startNoteDetailActivity(context, noteInfo.getNoteId());
                }
            }

            @OnClick(R.id.item_root)
            private void onTopicClicked(View view) {
                TopicInfo info = (TopicInfo) view.getTag();
                if (info != null) {
                    Log.i(TAG, "====topicId====" + info.getTopicId());
                    TopicDetialActivity.toTopicDetialActivity(context, info.getTopicId());
                }
            }


            @OnClick(R.id.follow_btn)
            private void onFollowBtnClicked(View view) {
                final TopicInfo info = (TopicInfo) view.getTag();
                if (info != null) {
                    // An unfollow request is sent only when isFollow is 1. Any other value sends a
                    // follow.
                    followTopic(info, !info.getIsFollow());
                }
            }

            /**
             * 设置按钮的关注状态
             */
            private void selectBtn(boolean flag) {
                if (flag) {
                    btnImg.setBackgroundResource(R.drawable.rank_list_yiguanzhu);
                    btnText.setText(R.string.game_yiguanzhu);
                    btnText.setTextColor(HotTopicAvtivity.this.getResources().getColor(R.color.game_yiguanzhu_text_corler));
                    // Also sets the selected state, which any state-based background on the button
                    // will reflect.
                    followBtn.setSelected(true);
                } else {
                    btnImg.setBackgroundResource(R.drawable.guanzhu_icon);
                    btnText.setText(R.string.guanzhu);
                    btnText.setTextColor(Color.WHITE);
                    followBtn.setSelected(false);
                }
            }


            //关注或取消关注话题
            private void followTopic(final TopicInfo topic, final boolean flag) {
                if (!CommonUtils.isNetworkCanUse(context)) {
                    showToast(false, R.string.network_instability);
                } else {
                    // The button is disabled while the request runs, so repeated taps can't send
                    // overlapping toggles. Both callbacks enable it again.
                    followBtn.setEnabled(false);
                    // A true flag sends FOLLOWED and a false flag sends UNFOLLOWED.
                    String url = CommonUrl.getAddOrCancleFollowTopicUrl(topic.getTopicId(), flag ? TopicInfo.FOLLOWED : TopicInfo.UNFOLLOWED);
                    ClientUtils.post(context, url, null, new ClientUtils.RequestCallback<CommonBean>() {
                        @Override
                        public void onSuccess(CommonBean commonBean) {
                            // The UI, the model and the helper change only after the server
                            // confirms. The new state is written into the TopicInfo so a later
                            // rebind of this row shows it.
                            TopicData topicData = getTopicDataFromTopicInfo(topic);
                            if (flag) {
                                //关注
                                selectBtn(true);
                                topic.setIsFollow(TopicInfo.FOLLOWED);
                                // TopicAttentionHelper receives 0 for a follow and 1 for an
                                // unfollow.
                                TopicAttentionHelper.getHelper().onStateChange(topicData, 0);

                            } else {
                                //取消关注
                                selectBtn(false);
                                topic.setIsFollow(TopicInfo.UNFOLLOWED);
                                TopicAttentionHelper.getHelper().onStateChange(topicData, 1);
                            }
                            followBtn.setEnabled(true);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            // On failure nothing else changes, so the button keeps showing its
                            // previous state.
                            followBtn.setEnabled(true);
                        }
                    }, CommonBean.class);
                }
            }

            /**
             * Wraps the topic for TopicAttentionHelper. The attached UserExtInfo carries only the
             * creator's nickname.
             */
            private TopicData getTopicDataFromTopicInfo(TopicInfo topicInfo) {
                TopicData topicData = new TopicData();
                topicData.setTopicInfo(topicInfo);
                UserExtInfo userExtInfo = new UserExtInfo();
                userExtInfo.setNickName(topicInfo.getCreatorNickName());
                topicData.setUserExtInfo(userExtInfo);
                return topicData;
            }
        }


    }

    public static void toHotTopicActivity(Context context) {
        // Uses a plain intent with no extras; loading starts in onCreate.
        Intent intent = new Intent(context, HotTopicAvtivity.class);
        context.startActivity(intent);
    }
}
