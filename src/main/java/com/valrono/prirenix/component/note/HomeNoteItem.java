/*
 * Renders one note as a card: author row, time, picture with a danmu overlay, text, an optional
 * game link, and a footer chosen once, at construction, from the homeNoteFooterType attribute.
 * setData binds a NoteData to these child views. It attaches action strings built from an activity
 * or controller class name plus a string parameter map, which the clickable views or ActionUtils
 * run later. Two OnDataCallback fields are registered while the view is attached to a window and
 * unregistered on detach, and their config keys travel inside the actions. Most danmu methods pass
 * straight through to the DanmuView, but startDanmu and stopDanmu check its running state first.
 */
package com.valrono.prirenix.component.note;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.valrono.prirenix.activity.NoteImageShowActivity;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.ClickableLinearLayout;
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
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.view.RatioView;
import com.valrono.prirenix.view.prirenix.PrireNixTextView;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener only for the add-friend view, where a click runs the action
 * string stored in that view's tag.
 */
public class HomeNoteItem extends RelativeLayout implements OnClickListener {
    private TextView timeView;
    private PictureView collectionBtn;
    private PictureView shareBtn;
    private PictureView moreBtn;
    private ClickableRelativeLayout danmuToggleBtn;
    private DanmuView danmuView;
    private PictureView userIcon;
    private DanmuView.OnCilckListenner listenner;
    private PictureView noteImage;
    private TextView addFriendView;// 添加好友
    private PrireNixTextView noteContentTv;
    private ClickableLinearLayout topParentView;
    private RatioView ratioView;
    private UserLevelView levelView;
    private View videoPauseView;
    private ClickableTextView gameNameTv;
    private ClickableTextView userName;
    private ImageView iv_image_full;
    private RelativeLayout rl_function_bar;
    private SecureRandom random;
    private NoteItemFooter itemFooter;

    /**
     * Read in init before the footer is built. LIST_FOOTER hides the function bar and sends danmu
     * taps to the image viewer. Any other value shows the bar and forwards danmu taps to
     * listenner.
     */
    private int itemFooterType = LIST_FOOTER;// footer类型，1手帖列表 2手帖详情
    public static final int LIST_FOOTER = 1;
    public static final int DETAIL_FOOTER = 2;
    private TextView indexView;//排序字体

    /**
     * Referenced by its config key in the collection-toggle action. Both handlers are empty, so a
     * result changes nothing in this view.
     */
    private OnDataCallback collectionCallBcak = new OnDataCallback() {

        @Override
        public void onSuccess(Object result) {


        }

        @Override
        public void onFailed(int errcode, String errmsg) {
        }
    };

    public HomeNoteItem(Context context) {
        super(context);
        init(context, null);
    }

    public HomeNoteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HomeNoteItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public HomeNoteItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Attributes are read before inflating because initView builds the footer from itemFooterType.
     */
    private void init(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HomeNoteItem);
            // The current default is kept when it is unset.
            itemFooterType = typedArray.getInt(R.styleable.HomeNoteItem_homeNoteFooterType, itemFooterType);
            typedArray.recycle();
        }
        // Inflates into this view itself, so the lookups in initView search the freshly inflated
        // children.
        View rootView = inflate(context, R.layout.home_note_item, this);
        initView(rootView);
    }

    private void initView(View rootView) {
        userIcon = (PictureView) rootView.findViewById(R.id.user_icon);
        userName = (ClickableTextView) rootView.findViewById(R.id.user_name_tv);
        addFriendView = (TextView) rootView.findViewById(R.id.user_state_add);
        timeView = (TextView) rootView.findViewById(R.id.time);
        ratioView = (RatioView) rootView.findViewById(R.id.pic_ratio);
        danmuView = (DanmuView) rootView.findViewById(R.id.danmu_view);
        collectionBtn = (PictureView) rootView.findViewById(R.id.collection_btn);
        shareBtn = (PictureView) rootView.findViewById(R.id.share_btn);
        moreBtn = (PictureView) rootView.findViewById(R.id.more_btn);
        danmuToggleBtn = (ClickableRelativeLayout) rootView.findViewById(R.id.danmu_toggle_btn);
        noteContentTv = (PrireNixTextView) rootView.findViewById(R.id.note_content);
        topParentView = (ClickableLinearLayout) rootView.findViewById(R.id.top_user_parent);
        indexView = (TextView) rootView.findViewById(R.id.index_view);
        levelView = (UserLevelView) rootView.findViewById(R.id.user_level);
        videoPauseView = rootView.findViewById(R.id.video_icon);
        iv_image_full = (ImageView) rootView.findViewById(R.id.iv_image_full);
        noteImage = (PictureView) rootView.findViewById(R.id.note_img);
        gameNameTv = (ClickableTextView) rootView.findViewById(R.id.game_name);
        rl_function_bar = (RelativeLayout) rootView.findViewById(R.id.rl_function_bar);
        RelativeLayout rl_footer = (RelativeLayout) rootView.findViewById(R.id.item_footer);
        initItemFooter(rl_footer);
    }

    /**
     * Chooses the footer implementation once. Both footer classes must implement NoteItemFooter
     * for the cast at the end to succeed.
     */
    private void initItemFooter(RelativeLayout rl_footer) {
        View view = null;
        if (itemFooterType == LIST_FOOTER) {
            NoteItemFooterList footerList = new NoteItemFooterList(getContext());
            rl_function_bar.setVisibility(GONE);
            view = footerList;
        } else {
            NoteItemFooterDetail footerDetail = new NoteItemFooterDetail(getContext());
            footerDetail.setFooterListFlag(false);
            rl_function_bar.setVisibility(VISIBLE);
            view = footerDetail;
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        rl_footer.addView(view);
        itemFooter = (NoteItemFooter) view;
    }

    /**
     * Only stores the value, since the footer already exists. Later calls change only the danmu
     * click branch in setNoteInfo.
     */
    public void setItemFooterType(int type) {
        this.itemFooterType = type;
    }

    public void setData(NoteData data) {
        setData(data, false, false);
    }

    public void setDataShowIndex(NoteData data) {
        setData(data, false, true);
    }

    public void setData(NoteData data, boolean originImg) {
        setData(data, originImg, false);
    }

    /**
     * The avatar and picture are reset to placeholders before the null check, so a reused item
     * never keeps the previous note's images. With null data nothing else is rebound.
     */
    public void setData(NoteData data, boolean originImg, boolean isShowIndex) {
        userIcon.setImageResource(R.drawable.default_user_icon);
        noteImage.setData("", R.drawable.default_pic_big);
        if (null != data) {
            itemFooter.setData(data);
            UserExtInfo userExtInfo = data.getExtInfo();
            setUserInfo(userExtInfo);
            NoteInfo noteInfo = data.getNoteInfo();
            setNoteInfo(noteInfo, originImg, isShowIndex);
            collectionBtn.setSelected(data.isCollection());
            danmuToggleBtn.setSelected(data.getDanmuOpen());
            final NoteInfo info = data.getNoteInfo();
            if (info != null) {
                final long noteId = info.getNoteId();
                // Flips the collection flag for the action: collection 1 gives state 0, and 0
                // gives 1.
                int state = (data.getCollection() + 1) % 2;
                collectionBtn.setAction(getControllerAction(NoteController.class, "changeCollectionState", state, noteId, collectionCallBcak));
                // Starts at 1 and becomes 0 when danmu is closed, so the action carries the
                // current open state. This start or stop runs after setNoteInfo, so it overrides
                // the unconditional startDanmu there when danmu is closed.
                int danmuOpen = 1;
                if (data.getDanmuOpen()) {
                    startDanmu();
                } else {
                    stopDanmu();
                    danmuOpen = 0;
                }
                danmuToggleBtn.setSelected(data.getDanmuOpen());
                danmuToggleBtn.setAction(getControllerAction(NoteController.class, "changeDanmuToggleState", danmuOpen, noteId, null));
            }
            // The share and more maps read getNoteInfo().getNoteId() without a null check, so
            // these two actions need non-null note info.
            shareBtn.setAction(getShareAction(AlertActivity.class, data, AlertActivity.NOTE_SHARE_TYPE));
            moreBtn.setAction(getMoreAction(AlertActivity.class, data));
            Game game = data.getGame();
            if (null != game) {
                gameNameTv.setVisibility(VISIBLE);
                gameNameTv.setText(game.getName());
                gameNameTv.setAction(getActivityAction(GameDetailActivity.class, game.getGameId()));
                // Builds the game-detail URL with data_id set to the game id, the same parameter
                // that getActivityAction puts in its map.
                Map<String, String> param = new HashMap<String, String>();
                param.put("data_id", String.valueOf(game.getGameId()));
                gameNameTv.setAction(ActivityOperateAction.getActivityActionUrl(GameDetailActivity.class.getName(), param));
            } else {
                // Clears and hides the link so a reused item does not show the previous note's
                // game.
                gameNameTv.setText("");
                gameNameTv.setVisibility(GONE);
            }
        }
    }

    //设置头像和昵称
    private void setUserInfo(UserExtInfo userExtInfo) {
        if (null != userExtInfo) {
            userIcon.setOnlyDrawBorder(userExtInfo.isOssUrl());
            userIcon.setData(userExtInfo.getCircleHeadUrl(), R.drawable.default_user_icon);
            // One user-center URL, keyed by the user id, serves both the avatar and the name.
            String useAction = getActivityActionUrl(UserCenterActivity.class, userExtInfo.getUserId());
            userIcon.setAction(useAction);
            levelView.setDataAction(userExtInfo);
            userName.setText(userExtInfo.getDecodeNickName());
            userName.setAction(useAction);
            // Hides the follow button on the viewer's own notes.
            if (AccountManager.getInsatnce().getAccountInfo().isCurrentUser(userExtInfo.getUserId())) {
                addFriendView.setVisibility(GONE);
            } else {
                addFriendView.setVisibility(VISIBLE);
            }
            addFriendView.setSelected(userExtInfo.isFollowed());
            // Carries the opposite of the current follow flag, so a tap on a followed user sends
            // follow=false. The string is kept in the view's tag and run by onClick.
            String action = getUserControllerAction(UserController.class, "followUser",
                    !userExtInfo.isFollowed(), userExtInfo.getUserId());
            addFriendView.setTag(action);
            addFriendView.setOnClickListener(this);

        } else {
            // Clears the actions so a reused item does not link to the previous author.
            userName.setText("");
            userIcon.setAction(null);
            userName.setAction(null);
            levelView.setDataAction(null);
            addFriendView.setVisibility(GONE);
        }
    }

    private void setNoteInfo(final NoteInfo noteInfo, boolean originImg, boolean isShowIndex) {
        if (noteInfo != null) {
            if (noteInfo.isVideo()) {
                videoPauseView.setVisibility(VISIBLE);
            } else {
                videoPauseView.setVisibility(GONE);
            }
            timeView.setText(CommonUtils.getTime(noteInfo.getTime()));
            // Holds height divided by width: an attachment 800 wide and 400 high gives 0.5. It
            // stays 1 when either size is 0, which avoids an infinite or NaN ratio from float
            // division.
            float picWidth = 1;
            if (noteInfo.getAttachmentHeight() != 0 && noteInfo.getAttachmentWidth() != 0) {
                picWidth = (float) noteInfo.getAttachmentHeight() / noteInfo.getAttachmentWidth();
            }
            ratioView.setNoteRotio(picWidth);

            danmuView.setNoteId(noteInfo.getNoteId());

            // In list mode a danmu tap opens the image viewer with both image URLs. In detail mode
            // the tap is handed to the external listener instead.
            if (itemFooterType == LIST_FOOTER) {
                danmuView.setAction(getImageShowAction(NoteImageShowActivity.class, noteInfo.getNoteId(), noteInfo.getImgScaleUrlBaseWidth(), noteInfo.getImageUrl()));
            } else {
                // The wrapper reads listenner only when a tap arrives, so
                // setDanmuViewClickListener may be called after setData but must be called before
                // the first tap in this mode.
                danmuView.setOnCilckListenner(new DanmuView.OnCilckListenner() {
                    @Override
                    public void onClick(int x, int y, View v) {
                        listenner.onClick(x, y, v);
                    }
                });
            }

            // Original-image mode leaves topParentView's action as it was. Scaled mode also links
            // the header row to note detail.
            if (originImg) {
                noteImage.setData(noteInfo.getImageUrl(), R.drawable.default_pic_big);
            } else {
                noteImage.setData(noteInfo.getImgScaleUrlBaseWidth(), R.drawable.default_pic_big);
                topParentView.setAction(getNoteDetailAction(NoteDetailActivity.class, noteInfo.getNoteId(), noteInfo.isVideo()));
            }
            if (isShowIndex) {
                indexView.setVisibility(VISIBLE);
                indexView.setText(noteInfo.getIndex());
            } else {
                indexView.setVisibility(GONE);
            }
            noteContentTv.setText(noteInfo.getDecodedContent());
            // Danmu starts on every bind; setData may stop it right after this method returns.
            danmuView.startDanmu();
            // Rebuilt on each bind so the full-screen button opens the current note's images.
            // setImageFullShow makes the button visible.
            iv_image_full.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionUtils.runAction(getContext(), getImageShowAction(NoteImageShowActivity.class, noteInfo.getNoteId(), noteInfo.getImgScaleUrlBaseWidth(), noteInfo.getImageUrl()));
                }
            });
            // Without an attachment URL, the picture area and the danmu toggle are hidden;
            // otherwise both are shown again.
            if (TextUtils.isEmpty(noteInfo.getAttachmentUrl())) {
                ratioView.setVisibility(GONE);
                danmuToggleBtn.setVisibility(GONE);
            } else {
                ratioView.setVisibility(VISIBLE);
                danmuToggleBtn.setVisibility(VISIBLE);
            }
        }
    }

    public void setImageFullShow() {
        iv_image_full.setVisibility(VISIBLE);
    }

    /**
     * The note_type parameter is 1 for a video note and 0 otherwise.
     */
    private String getNoteDetailAction(Class<?> activityClass, long noteId,
                                       final boolean isVideo) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("data_id", String.valueOf(noteId));
        param.put("note_type", String.valueOf(isVideo ? 1 : 0));
        return ActivityOperateAction.getActivityActionUrl(activityClass.getName(), param);
    }

    /**
     * Passes the full URL and the scaled URL under separate keys, together with the note id.
     */
    private String getImageShowAction(Class<?> activityClass, long noteId,
                                      String compressImageUrl, String imageurl) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("data_id", String.valueOf(noteId));
        param.put("note_image_url", imageurl);
        param.put("note_compress_iamge_url", compressImageUrl);
        return ActivityOperateAction.getActivityActionUrl(activityClass.getName(), param);
    }

    public void setDanmuViewClickListener(DanmuView.OnCilckListenner listenner) {
        this.listenner = listenner;
    }

    private String getActivityActionUrl(Class<?> activityClass, long dataId) {
        return ActivityOperateAction.getActivityActionUrl(activityClass.getName(), getActivityActionParams(dataId));
    }

    private Map<String, String> getActivityActionParams(long dataId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("data_id", String.valueOf(dataId));
        return map;
    }

    /**
     * State and note id are sent as strings. A null callback just leaves out the callback key, as
     * the danmu toggle does.
     */
    private String getControllerAction(Class<?> controllerClass,
                                       String function, int state, long noteId, OnDataCallback callBack) {
        return ControllerAction.getActionUri(controllerClass.getName(), function,
                getControllerMap(state, noteId, callBack));
    }

    /**
     * Sends follow as the text "true" or "false", next to the user id.
     */
    private String getUserControllerAction(Class<?> controllerClass, String function, boolean follow, long userid) {
        return ControllerAction.getActionUri(controllerClass.getName(), function,
                getUserControllerMap(follow, userid));
    }

    private Map<String, String> getUserControllerMap(boolean follow, long userid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(userid));
        map.put("follow", String.valueOf(follow));
        return map;
    }

    private Map<String, String> getControllerMap(int state, long noteId, OnDataCallback callBack) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(noteId));
        map.put("state", String.valueOf(state));
        if (null != callBack) {
            map.put("callback", callBack.getConfigKey());
        }
        return map;
    }

    /**
     * Share uses extra_type 1 and the more menu uses 2. Only the more menu carries a callback key.
     */
    private Map<String, String> getShareMap(NoteData noteData, int shareType) {
        final long noteId = noteData.getNoteInfo().getNoteId();
        Map<String, String> paramsShare = new HashMap<String, String>();
        paramsShare.put("extra_type", "1");
        paramsShare.put("extra_note_id", noteId + "");
        paramsShare.put("extra_share_type", shareType + "");
        return paramsShare;
    }

    private Map<String, String> getMoreMap(NoteData noteData) {
        final long noteId = noteData.getNoteInfo().getNoteId();
        Map<String, String> paramsMore = new HashMap<String, String>();
        paramsMore.put("extra_type", "2");
        paramsMore.put("extra_note_id", noteId + "");
        paramsMore.put("callback", finishCallBack.getConfigKey());
        return paramsMore;
    }

    /**
     * When the more-menu action succeeds and this item lives in a NoteDetailActivity, that
     * activity is finished. In any other context it only calls through to the base handler.
     */
    private OnDataCallback finishCallBack = new OnDataCallback() {
        @Override
        public void onSuccess(Object result) {
            if (getContext() instanceof NoteDetailActivity) {
                ((NoteDetailActivity) getContext()).finish();
            }
            super.onSuccess(result);
        }

        @Override
        public void onFailed(int errcode, String errmsg) {
            super.onFailed(errcode, errmsg);
        }
    };

    private String getShareAction(Class<?> activity, NoteData noteData, int shareType) {
        return ActivityOperateAction.getActivityActionUrl(activity.getName(), getShareMap(noteData, shareType));
    }

    private String getMoreAction(Class<?> activity, NoteData noteData) {
        return ActivityOperateAction.getActivityActionUrl(activity.getName(), getMoreMap(noteData));
    }

    /**
     * Both callbacks are registered only while the view is attached, so actions that refer to them
     * by key are served only during that window.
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
     * Does nothing if danmu is already running. If it was started before and later stopped, it
     * restarts; otherwise it starts for the first time.
     */
    public void startDanmu() {
        if (!danmuView.isDanmuRunning()) {
            if (danmuView.isStarted()) {
                danmuView.reStart();
            } else {
                danmuView.startDanmu();
            }
        }
    }

    public void stopDanmu() {
        if (danmuView.isDanmuRunning()) {
            danmuView.stopDanmu();
        }
    }

    public void startZanCaiAnim() {
        itemFooter.startCaiAnim();
        itemFooter.startZanAnim();
    }

    public void addDanmu(CommentData commentData) {
        danmuView.postSuccess(commentData);
    }

    public void deleteDanmu(CommentData commentData) {
        danmuView.deleteComment(commentData);
    }

    public float[] getDanmuPosition() {
        return danmuView.getPosition();
    }

    public boolean danmuIsCommentMode() {
        return danmuView.isCommentMode();
    }

    public String getDanmuDirection() {
        return danmuView.getDirection();
    }

    public void exitDanmuMode() {
        danmuView.exitCommentMode();
    }

    public void setComment(String commentString) {
        danmuView.setComment(commentString);
    }

    public void showDanmuCommentView(int x, int y) {
        danmuView.showCommentView(x, y);
    }

    /**
     * Picks a random point inside the measured danmu area: for a 1080 by 600 view, x falls in
     * 0..1079 and y in 0..599. nextInt throws IllegalArgumentException for a range of 0, so the
     * view must be measured with a nonzero size first.
     */
    public void showDanmuCommentView() {
        int x = getRandomInt(danmuView.getMeasuredWidth());
        int y = getRandomInt(danmuView.getMeasuredHeight());
        showDanmuCommentView(x, y);
    }

    /**
     * The generator is created on first use and then reused.
     */
    private int getRandomInt(int range) {
        if (null == random) {
            random = new SecureRandom();
        }
        return random.nextInt(range);
    }

    public boolean isDanmuCommentMode() {
        return danmuView.isCommentMode();
    }

    public void setDanmuState(boolean isPraised) {
        danmuView.setPraise(isPraised);
    }

    public void hideMoreIcon() {
        findViewById(R.id.to_detail).setVisibility(GONE);
    }

    public Rect getDanmuGlobalVisibleRect() {
        Rect rect = new Rect();
        danmuView.getGlobalVisibleRect(rect);
        return rect;
    }

    /**
     * Expects a String tag on the clicked view. Only addFriendView registers this listener, with
     * its follow action as the tag.
     */
    @Override
    public void onClick(View view) {
        String action = (String) view.getTag();
        ActionUtils.runAction(getContext(), action);
    }

    private String getActivityAction(Class<?> mClass, long gameId) {
        return ActivityOperateAction.getActivityActionUrl(mClass.getName(), getActivityMap(gameId));
    }

    private Map<String, String> getActivityMap(long gameId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("data_id", String.valueOf(gameId));
        return map;
    }

    /**
     * Common type that initItemFooter casts both footer classes to; setData, startZanCaiAnim and
     * the animations go through it.
     */
    public interface NoteItemFooter {
        void setData(NoteData data);

        void startZanAnim();

        void startCaiAnim();
    }
}
