/*
 * Renders one note's detail screen: the author header, text, collection/share/more/danmu buttons,
 * a footer, a horizontal thumbnail strip, and a pager with one fragment per attachment. setData
 * fills everything, and its first call also builds the attachment fragments and the ViewPager,
 * using whatever FragmentManager setFragmentManager stored beforehand. Tapping a thumbnail updates
 * currentNoteAttache and jumps the pager to the same index. onPageSelected then moves
 * currentPosition and restarts or stops danmu on the new page. The public danmu and comment
 * methods act on the fragment at currentPosition, picking the video or image fragment type from
 * currentNoteAttache.isVideo(). Buttons hold action strings built from parameter maps by
 * ActivityOperateAction or ControllerAction, and the two result callbacks are registered only
 * while the view is attached.
 */
package com.valrono.prirenix.component.note;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.AlertActivity;
import com.valrono.prirenix.activity.GameDetailActivity;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.note.NoteAttacheInfo;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.ClickableRelativeLayout;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.danmu.DanmuView;
import com.valrono.prirenix.component.level.UserLevelView;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.data.CommentData;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.fragment.NoteDetailBigImageFragment;
import com.valrono.prirenix.fragment.NoteDetailVideoFragment;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.camera.DensityUtil;
import com.valrono.prirenix.view.CustomViewPager;
import com.valrono.prirenix.view.prirenix.PrireNixTextView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NoteImageGroupDetailItem extends RelativeLayout implements View.OnClickListener {
    private PictureView          collectionBtn;
    private PictureView          shareBtn;
    private PictureView          moreBtn;
    private PictureView          userIcon;

    private ClickableTextView    gameNameTv;
    private ClickableTextView    userName;

    private UserLevelView             levelView;

    private TextView             timeView;
    private PrireNixTextView   noteContentTv;

    private RecyclerView         recyclerView;

    private ClickableRelativeLayout danmuToggleBtn;
    private TextView addFriendView;
    private SecureRandom random;
    private HomeNoteItem.NoteItemFooter itemFooter;

    public interface OnSmallImageClickedListener {
        public void onGameItenClicked(int position, NoteAttacheInfo itemInfo);
    }

    // 浏览中的列表
    private List<NoteAttacheInfo> attacheInfos;

    private OnSmallImageClickedListener onSmallImageClickedListener;

    private CustomViewPager viewPager;
    private PageAdapter pagerAdapter;
    private ImageAdapter adapter;
    /**
     * One fragment per attachment, in the same order as attacheInfos, so a pager index, a
     * thumbnail index and an attachment index all name the same item.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Index of the page being shown. It starts at 0 and only onPageSelected changes it, so every
     * fragments.get(currentPosition) below depends on the pager's selection.
     */
    private int currentPosition;
    /**
     * Guards setAttaches so fragments and the pager are built once per view. Later setData calls
     * keep the first attachment list.
     */
    private boolean isAttachesSetted;
    private FragmentManager fragmentManager;
    /**
     * Mirrors the note's danmu switch from the last setData, so a newly selected page starts or
     * stops its danmu to match.
     */
    private boolean isDanmuOpen;
    private DanmuView.OnCilckListenner listenner;
    /**
     * Attachment whose isVideo() decides which fragment type the delegating methods cast to. It is
     * set to the first attachment by setAttaches and to the tapped one by the thumbnail listener.
     */
    private NoteAttacheInfo currentNoteAttache;

    public NoteImageGroupDetailItem(Context context) {
        super(context);
        init(context, null);
    }

    public NoteImageGroupDetailItem(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs);
    }

    public NoteImageGroupDetailItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public NoteImageGroupDetailItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.note_detail_image_group_item, this);
        initView(view);
    }

    private void initView(View view) {
        userIcon = (PictureView) view.findViewById(R.id.user_icon);
        userName = (ClickableTextView) view.findViewById(R.id.user_name_tv);

        addFriendView = (TextView) view.findViewById(R.id.user_state_add);

        timeView = (TextView) view.findViewById(R.id.time);
        collectionBtn = (PictureView) view.findViewById(R.id.collection_btn);
        shareBtn = (PictureView) view.findViewById(R.id.share_btn);
        moreBtn = (PictureView) view.findViewById(R.id.more_btn);
        danmuToggleBtn = (ClickableRelativeLayout) view.findViewById(R.id.danmu_toggle_btn);

        noteContentTv = (PrireNixTextView) view.findViewById(R.id.note_content);
        levelView = (UserLevelView) view.findViewById(R.id.user_level);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        viewPager = (CustomViewPager) view.findViewById(R.id.view_pager);

        RelativeLayout itemFooter = (RelativeLayout) view.findViewById(R.id.item_footer);
        gameNameTv = (ClickableTextView) view.findViewById(R.id.game_name);
        initItemFooter(itemFooter);

        initRecyclerView();

    }

    private void initViewPager(FragmentManager fragmentManager) {
        // In the support ViewPager a limit below 1 is raised to 1, so neighbouring pages may still
        // be created.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setSlidable(false);
        pagerAdapter = new PageAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The event is sent on every selection, including before the same-position check
                // below.
                EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "more_click_detail_thumbnail");
                // Re-selecting the current page does nothing. Moving to a new page applies the
                // stored danmu switch to the new page's fragment only.
                if (currentPosition != position) {
                    currentPosition = position;
                    if (isDanmuOpen) {
                        startDanmu();
                    } else {
                        stopDanmu();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initRecyclerView() {
        // A staggered grid with a span count of 1 in HORIZONTAL orientation lays the thumbnails
        // out as a single horizontal row.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.HORIZONTAL));
        // 10dp is converted to pixels once here, and the decoration splits it between the two
        // sides of each thumbnail.
        recyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(
                getContext(), 10)));
        adapter = new ImageAdapter();
        recyclerView.setAdapter(adapter);
        // Keeps the pager in step with the strip. Calling the public setter later replaces this
        // listener and stops that syncing.
        setOnSmallImageClickedListener(new OnSmallImageClickedListener() {
            @Override
            public void onGameItenClicked(int position, NoteAttacheInfo itemInfo) {
                currentNoteAttache = itemInfo;
                // false makes the jump immediate, with no smooth scroll through the pages in
                // between.
                viewPager.setCurrentItem(position,false);
            }
        });
    }

    /**
     * Adds horizontal gaps between thumbnails and none above or below them.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space=space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Example with space 30px: each item gets left 15 and right 15, so neighbours are 30
            // apart. The first item's left is 0, so the strip starts flush with its edge.
            outRect.left=space/2;
            outRect.top=0;
            outRect.right=space/2;
            outRect.bottom=0;
            if(parent.getChildPosition(view)==0){
                outRect.left=0;
            }
        }
    }

    /**
     * The footer view is built in code and placed into the layout's item_footer container. It is
     * kept as a HomeNoteItem.NoteItemFooter, which setData and startZanCaiAnim call.
     */
    private void initItemFooter(RelativeLayout itemFooter) {
        NoteItemFooterDetail footerDetail = new NoteItemFooterDetail(getContext());
        footerDetail.setFooterListFlag(false);
        View footer = footerDetail;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        footer.setLayoutParams(params);
        itemFooter.addView(footer);
        // The cast requires NoteItemFooterDetail to be a HomeNoteItem.NoteItemFooter.
        this.itemFooter = (HomeNoteItem.NoteItemFooter) footer;
    }

    public void setData(NoteData data) {
        // The avatar is reset before any data check, so a null note or null user info leaves the
        // default icon rather than a previous one.
        userIcon.setImageResource(R.drawable.default_user_icon);
        if (data != null) {
            itemFooter.setData(data);

            setUserInfo(data.getExtInfo());

            setNoteInfo(data.getNoteInfo());

            // Must run before the danmu start/stop below, since startDanmu and stopDanmu read
            // fragments, which setAttaches fills.
            setAttaches(data.getNoteAttaches());

            collectionBtn.setSelected(data.isCollection());

            danmuToggleBtn.setSelected(data.getDanmuOpen());
            if (data.getNoteInfo() != null) {
                long noteId = data.getNoteInfo().getNoteId();
                // Computes the state the button should request, which is the opposite of the
                // current one: collection 0 gives 1, and 1 gives 0.
                int state = (data.getCollection() + 1) % 2;
                collectionBtn.setAction(getControllerAction(NoteController.class, "changeCollectionState",
                        state, noteId, collectionCallBcak));

                // Unlike collection, the danmu action carries the current state: 1 when open, 0
                // when closed.
                int danmuState;
                if (data.getDanmuOpen()) {
                    danmuState = 1;
                    startDanmu();
                    isDanmuOpen = true;
                } else {
                    danmuState = 0;
                    stopDanmu();
                    isDanmuOpen = false;
                }
                danmuToggleBtn.setSelected(data.getDanmuOpen());
                danmuToggleBtn.setAction(getControllerAction(NoteController.class, "changeDanmuToggleState",
                        danmuState, noteId, null));
            }

            // getShareMap and getMoreMap read getNoteInfo().getNoteId(), so both actions are only
            // built when the note info exists.
            if (data.getNoteInfo() != null) {
                shareBtn.setAction(getShareAction(AlertActivity.class, data, AlertActivity.NOTE_SHARE_TYPE));
                moreBtn.setAction(getMoreAction(AlertActivity.class, data));
            }

            Game game = data.getGame();
            if (game != null) {
                gameNameTv.setText(game.getName());
                gameNameTv.setAction(getActivityAction(GameDetailActivity.class, game.getGameId()));

                // Game detail URL with the game id as data_id, the same map getActivityMap builds.
                Map<String, String> param = new HashMap<>();
                param.put("data_id", game.getGameId() + "");
                gameNameTv.setAction(ActivityOperateAction.getActivityActionUrl(GameDetailActivity.class.getName(), param));
            }
        }
    }

    /**
     * Runs only on the first call. It loads the thumbnails, remembers the list, builds one
     * fragment per attachment and then creates the pager over them.
     */
    private void setAttaches(List<NoteAttacheInfo> noteAttaches) {
        if (!isAttachesSetted) {
            isAttachesSetted = true;
            adapter.setData(noteAttaches);
            attacheInfos = noteAttaches;
            // 设定浏览中的第一个为currentItem的默认；
            if (noteAttaches != null && noteAttaches.size() > 0) {
                currentNoteAttache = noteAttaches.get(0);
            }
            // Each fragment receives the whole list plus its own index. Video attachments get a
            // video fragment, and all others get a big-image fragment.
            for (int i = 0; i < attacheInfos.size(); i ++) {
                NoteAttacheInfo attacheInfo = attacheInfos.get(i);
                if (attacheInfo.isVideo()) {
                    NoteDetailVideoFragment fragment = new NoteDetailVideoFragment();
                    fragment.setAttacheInfo(attacheInfos, i);
                    fragments.add(fragment);
                } else {
                    NoteDetailBigImageFragment fragment = new NoteDetailBigImageFragment();
                    fragment.setAttacheInfo(attacheInfos, i);
                    // The forwarder reads listenner at click time, so setDanmuViewClickListener
                    // may be called before or after the fragments exist.
                    fragment.setOnDanmuClickListener(new DanmuView.OnCilckListenner() {
                        @Override
                        public void onClick(int index, int type, View v) {
                            if (listenner != null) {
                                listenner.onClick(index, type, v);
                            }
                        }
                    });
                    fragments.add(fragment);
                }
            }
            // Called after the loop so the adapter sees the full fragment count. It uses the
            // stored fragmentManager, so setFragmentManager has to come first.
            initViewPager(fragmentManager);
        }
    }

    private void setUserInfo(final UserExtInfo extInfo) {
        if (extInfo != null) {
            userIcon.setOnlyDrawBorder(extInfo.isOssUrl());
            userIcon.setData(extInfo.getCircleHeadUrl(), R.drawable.default_user_icon);
            String useAction = getActivityActionUrl(UserCenterActivity.class, extInfo.getUserId());
            userIcon.setAction(useAction);
            levelView.setDataAction(extInfo);
            userName.setText(extInfo.getDecodeNickName());
            userName.setAction(useAction);
            // The follow button is hidden when the note's author is the signed-in account.
            if (AccountManager.getInsatnce().getAccountInfo().isCurrentUser(extInfo.getUserId())) {
                addFriendView.setVisibility(View.GONE);
            } else {
                addFriendView.setVisibility(View.VISIBLE);
            }
            // isSend is the inverse of isFollowed: an unfollowed author gets follow=true and a
            // followed one gets follow=false, so tapping toggles the relationship.
            boolean isSend = false;
            addFriendView.setSelected(extInfo.isFollowed());
            if (!extInfo.isFollowed()){
                isSend = true;
            }
            String action = getUserControllerAction(UserController.class, "followUser", isSend, extInfo.getUserId());
            // The action string rides on the view's tag, and onClick reads it back and runs it.
            addFriendView.setTag(action);
            addFriendView.setOnClickListener(this);
        }
    }

    private void setNoteInfo(NoteInfo noteInfo) {
        if (noteInfo != null) {
            timeView.setText(CommonUtils.getTime(noteInfo.getTime()));
            noteContentTv.setText(noteInfo.getDecodedContent());
        }
    }

    private String getNoteDetailAction(Class activityClass, long noteId, boolean isVideo) {
        Map<String, String> param = new HashMap<>();
        param.put("data_id", noteId + "");
        param.put("note_type", (isVideo ? 1 + "" : 0 + ""));
        return ActivityOperateAction.getActivityActionUrl(activityClass.getName(), param);
    }

    private String getImageShowAction(Class activityClass, long noteId, String compressImageUrl, String imageurl) {
        Map<String, String> param = new HashMap<>();
        param.put("data_id", noteId + "");
        param.put("note_image_url", imageurl);
        param.put("note_compress_iamge_url", compressImageUrl);
        return ActivityOperateAction.getActivityActionUrl(activityClass.getName(), param);
    }

    /**
     * Receives danmu taps from every image fragment through the forwarders created in setAttaches.
     */
    public void setDanmuViewClickListener(DanmuView.OnCilckListenner listenner) {
        this.listenner = listenner;
    }


    private String getActivityActionUrl(Class activityClass, long returnableId) {
        return ActivityOperateAction.getActivityActionUrl(activityClass.getName(), getActivityActionParams(returnableId));
    }
    private Map<String, String> getActivityActionParams(long returnableId) {
        Map<String, String> map = new HashMap<>();
        map.put("data_id", String.valueOf(returnableId));
        return map;
    }

    private String getControllerAction(Class tClass, String funcName, int state, long id, OnDataCallback callBack) {
        return ControllerAction.getActionUri(tClass.getName(), funcName, getControllerMap(state, id, callBack));
    }
    private String getUserControllerAction(Class tClass, String funcName, boolean isSend, long id) {
        return ControllerAction.getActionUri(tClass.getName(), funcName, getUserControllerMap(isSend, id));
    }
    private Map<String, String> getUserControllerMap(boolean send, long returnableId) {
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(returnableId));
        map.put("follow", String.valueOf(send));
        return map;
    }
    /**
     * Example: state 1 and id 42 give {id="42", state="1"}. The callback key is added only when a
     * callback is passed, which here is the collection action.
     */
    private Map<String, String> getControllerMap(int state, long id, OnDataCallback callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        map.put("state", String.valueOf(state));
        if (callBack != null) {
            map.put("callback", callBack.getConfigKey());
        }
        return map;
    }



    /**
     * extra_type is 1 for the share alert and 2 for the more alert. data.getNoteInfo() must be
     * non-null.
     */
    private Map<String, String> getShareMap(NoteData data, int type) {
        long noteId = data.getNoteInfo().getNoteId();
        Map<String, String> paramsShare = new HashMap<>();
        paramsShare.put("extra_type", "" + 1);
        paramsShare.put("extra_note_id", String.valueOf(noteId));
        paramsShare.put("extra_share_type", String.valueOf(type));
        return paramsShare;
    }
    /**
     * Carries finishCallBack's key so a successful operation from the more alert can close the
     * host screen.
     */
    private Map<String, String> getMoreMap(NoteData data) {
        long noteId = data.getNoteInfo().getNoteId();
        Map<String, String> paramsMore = new HashMap<>();
        paramsMore.put("extra_type", "" + 2);
        paramsMore.put("extra_note_id", String.valueOf(noteId));
        paramsMore.put("callback", finishCallBack.getConfigKey());
        return paramsMore;
    }

    private String getShareAction(Class activityClass, NoteData data, int type) {
        return ActivityOperateAction.getActivityActionUrl(activityClass.getName(), getShareMap(data,type));
    }

    private String getMoreAction(Class activityClass, NoteData data) {
        return ActivityOperateAction.getActivityActionUrl(activityClass.getName(), getMoreMap(data));
    }

    private OnDataCallback collectionCallBcak = new OnDataCallback() {
        @Override
        public void onFailed(int errorCode, String errorMsg) {
        }
        @Override
        public void onSuccess(Object o) {
        }
    };

    /**
     * On success it finishes the host only when the view's context is a NoteDetailActivity, then
     * defers to the base handling.
     */
    private OnDataCallback finishCallBack = new OnDataCallback() {
        @Override
        public void onFailed(int errorCode, String errorMsg) {
            super.onFailed(errorCode, errorMsg);
        }

        @Override
        public void onSuccess(Object o) {
            if (NoteImageGroupDetailItem.this.getContext() instanceof NoteDetailActivity) {
                ((NoteDetailActivity) NoteImageGroupDetailItem.this.getContext()).finish();
            }
            super.onSuccess(o);
        }
    };

    /**
     * Registration is paired with unregistration on detach, so both callbacks can receive results
     * only while this view is in a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        collectionCallBcak.regist();
        finishCallBack.regist();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        collectionCallBcak.unRegist();
        finishCallBack.unRegist();
    }

    /**
     * Expects fragments to hold an entry at currentPosition. Other fragment types are ignored.
     */
    public void startDanmu() {
        Fragment fragment = fragments.get(currentPosition);
        if (fragment instanceof NoteDetailBigImageFragment) {
            ((NoteDetailBigImageFragment) fragment).startDanmu();
        } else if (fragment instanceof NoteDetailVideoFragment) {
            ((NoteDetailVideoFragment) fragment).startDanmu();
        }

    }

    public void stopDanmu() {
        Fragment fragment = fragments.get(currentPosition);
        if (fragment instanceof NoteDetailBigImageFragment) {
            ((NoteDetailBigImageFragment) fragment).stopDanmu();
        } else if (fragment instanceof NoteDetailVideoFragment) {
            ((NoteDetailVideoFragment) fragment).stopDanmu();
        }
    }

    /**
     * Starts both footer animations together: the cai animation first, then the zan animation.
     */
    public void startZanCaiAnim() {
        itemFooter.startCaiAnim();
        itemFooter.startZanAnim();
    }

    public NoteAttacheInfo getCurrentNoteAttache() {
        return currentNoteAttache;
    }

    public void setDanmuState(boolean praised) {

    }

    /**
     * Only addFriendView registers this listener, so the tag here is the follow action set in
     * setUserInfo.
     */
    @Override
    public void onClick(View v) {
        String action = (String) v.getTag();
        ActionUtils.runAction(getContext(), action);
    }

    /**
     * Must be called before the first setData that carries attachments, because the pager adapter
     * is created with this manager then.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Applies only to image attachments. For a video it does nothing, and the cast relies on the
     * fragment at currentPosition matching currentNoteAttache's type.
     */
    public void exitDanmuMode() {
        if (currentNoteAttache != null) {
            boolean isVideo = currentNoteAttache.isVideo();
            if (!isVideo) {
                NoteDetailBigImageFragment fragment = (NoteDetailBigImageFragment) fragments.get(currentPosition);
                fragment.exitDanmuMode();
            }
        }
    }

    /**
     * Passes the comment text to the current image fragment. Videos ignore it.
     */
    public void setComment(String content) {
        if (currentNoteAttache != null) {
            boolean isVideo = currentNoteAttache.isVideo();
            if (!isVideo) {
                NoteDetailBigImageFragment fragment = (NoteDetailBigImageFragment) fragments.get(currentPosition);
                fragment.setComment(content);
            }
        }
    }

    /**
     * Returns false for a video or when no attachment is current. Otherwise it reports the current
     * image fragment's mode.
     */
    public boolean isDanmuCommentMode() {
        boolean isDanmuCommentMode = false;
        if (currentNoteAttache != null) {
            boolean isVideo = currentNoteAttache.isVideo();
            if (!isVideo) {
                NoteDetailBigImageFragment fragment = (NoteDetailBigImageFragment) fragments.get(currentPosition);
                isDanmuCommentMode = fragment.isDanmuCommentMode();
            }
        }
        return isDanmuCommentMode;
    }

    /**
     * Shows the danmu comment view on the current image fragment only.
     */
    public void showDanmuCommentView() {
        if (currentNoteAttache != null) {
            boolean isVideo = currentNoteAttache.isVideo();
            if (!isVideo) {
                NoteDetailBigImageFragment fragment = (NoteDetailBigImageFragment) fragments.get(currentPosition);
                fragment.showDanmuCommentView();
            }
        }
    }

    /**
     * Same as the no-argument version, but passes the x, y position to the fragment.
     */
    public void showDanmuCommentView(int x, int y) {
        if (currentNoteAttache != null) {
            boolean isVideo = currentNoteAttache.isVideo();
            if (!isVideo) {
                NoteDetailBigImageFragment fragment = (NoteDetailBigImageFragment) fragments.get(currentPosition);
                fragment.showDanmuCommentView(x, y);
            }
        }
    }

    /**
     * Drives the thumbnail strip. Selection is kept both as each NoteAttacheInfo's select flag and
     * as the border on every created item view.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> implements View.OnClickListener{
        private List<NoteAttacheInfo> dataList = new ArrayList<>();
        /**
         * Every item view ever created, so a click can clear the border on all of them, including
         * views not currently bound.
         */
        private Set<NoteDetailSmallItem> itemSet = new HashSet<>();

        @Override
        public ImageAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            NoteDetailSmallItem item = new NoteDetailSmallItem(getContext());
            // The first holder created marks attachment 0 selected and bordered, matching the
            // default currentNoteAttache. RecyclerView only creates holders when getItemCount is
            // above 0, so dataList.get(0) has an element here.
            if (itemSet.isEmpty()) {
                item.showBorder(true);
                dataList.get(0).setSelect(true);
            }
            itemSet.add(item);
            Holder holder = new Holder(item);
            item.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(ImageAdapter.Holder holder, int position) {
            NoteAttacheInfo attacheInfo = dataList.get(position);
            NoteDetailSmallItem item = (NoteDetailSmallItem) holder.itemView;
            item.setData(attacheInfo);
            // The position tag is what onClick reads. The border is redrawn from isSelect, so a
            // recycled view shows its new item's state.
            item.setTag(position);
            item.showBorder(attacheInfo.isSelect());
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public void onClick(View v) {
            // Example: tapping thumbnail 2 first makes the listener switch the pager to page 2.
            // Then every border and flag is cleared, and only item 2's view and data are marked
            // selected.
            int position = (Integer) v.getTag();
            NoteAttacheInfo attacheInfo = dataList.get(position);
            if (onSmallImageClickedListener != null) {
                onSmallImageClickedListener.onGameItenClicked(position, attacheInfo);
            }
            for (NoteDetailSmallItem item : itemSet) {
                item.showBorder(false);
            }
            for (NoteAttacheInfo info : dataList) {
                info.setSelect(false);
            }
            ((NoteDetailSmallItem)v).showBorder(true);
            attacheInfo.setSelect(true);
        }

        /**
         * Copies the elements into its own list. The NoteAttacheInfo objects stay shared with
         * attacheInfos, so select flags set here are visible there too.
         */
        public void setData(List<NoteAttacheInfo> list) {
            dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();
        }

        class Holder extends RecyclerView.ViewHolder {

            public Holder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Serves the fragments prebuilt in setAttaches rather than creating them, and its count is the
     * size of that list.
     */
    class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Works for both attachment types by casting the fragment at currentPosition. Any exception,
     * such as a type mismatch or a bad index, is logged instead of thrown.
     */
    public void addDanmu(CommentData data) {
        try {
            if (currentNoteAttache != null) {
                boolean isVideo = currentNoteAttache.isVideo();
                if (!isVideo) {
                    NoteDetailBigImageFragment fragment = (NoteDetailBigImageFragment) fragments.get(currentPosition);
                    fragment.addDanmu(data);
                } else {
                    NoteDetailVideoFragment fragment = (NoteDetailVideoFragment) fragments.get(currentPosition);
                    fragment.addDanmu(data);
                }
            }
        } catch (Exception e) {
            Log.e("NoteImageGroupDetailItem addDanmu", e.toString());
        }
    }

    /**
     * Only image fragments support deletion, so for a video this does nothing. Exceptions are
     * logged.
     */
    public void deleteDanmu(CommentData recommendData) {
        try {
            if (currentNoteAttache != null) {
                boolean isVideo = currentNoteAttache.isVideo();
                if (!isVideo) {
                    NoteDetailBigImageFragment fragment = (NoteDetailBigImageFragment) fragments.get(currentPosition);
                    fragment.deleteDanmu(recommendData);
                }
            }
        } catch (Exception e) {
            Log.e("NoteImageGroupDetailItem deleteDanmu", e.toString());
        }
    }

    /**
     * Returns the current video's axis time, or 0 for an image or when no attachment is current.
     */
    public long getAxisTime() {
        long axisTime = 0;
        if (currentNoteAttache != null) {
            boolean isVideo = currentNoteAttache.isVideo();
            if (isVideo) {
                NoteDetailVideoFragment fragment = (NoteDetailVideoFragment) fragments.get(currentPosition);
                axisTime = fragment.getAxisTime();
            }
        }
        return axisTime;
    }

    /**
     * Falls back to {0, 0} when no attachment is current or it is a video. Otherwise it returns
     * the image fragment's position.
     */
    public float[] getDanmuPosition() {
        float[] position;
        if (currentNoteAttache == null) {
            position = new float[] {0F, 0F};
        } else {
            boolean isVideo = currentNoteAttache.isVideo();
            if (!isVideo) {
                NoteDetailBigImageFragment fragment = (NoteDetailBigImageFragment) fragments.get(currentPosition);
                position = fragment.getDanmuPosition();
            } else {
                position = new float[] {0F, 0F};
            }
        }
        return position;
    }

    /**
     * Falls back to "right" unless the current attachment is an image, in which case the fragment
     * decides the direction.
     */
    public String getDanmuDirection() {
        String direction;
        if (currentNoteAttache == null) {
            direction = "right";
        } else {
            boolean isVideo = currentNoteAttache.isVideo();
            if (!isVideo) {
                NoteDetailBigImageFragment fragment = (NoteDetailBigImageFragment) fragments.get(currentPosition);
                direction = fragment.getDanmuDirection();
            } else {
                direction = "right";
            }
        }
        return direction;
    }

    public void setOnSmallImageClickedListener(OnSmallImageClickedListener onSmallImageClickedListener) {
        this.onSmallImageClickedListener = onSmallImageClickedListener;
    }

    /**
     * Builds the same data_id-only URL as getActivityActionUrl, here used for the game detail
     * screen.
     */
    private String getActivityAction(Class mClass, long gameID) {
        return ActivityOperateAction.getActivityActionUrl(mClass.getName(), getActivityMap(gameID));
    }
    private Map<String, String> getActivityMap(long gameID) {
        Map<String, String> map = new HashMap<>();
        map.put("data_id", String.valueOf(gameID));
        return map;
    }

}
