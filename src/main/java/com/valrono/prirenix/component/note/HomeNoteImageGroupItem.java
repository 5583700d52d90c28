/*
 * Renders one note as a list item: an author header with follow button and level, post time, an
 * optional index, the text, a game link, an image/video grid and a footer. setData is the entry
 * point and hands each part of the NoteData to setUserInfo, setNoteInfo, setAttaches and the
 * footer in turn. Every tap becomes an action URL string, built by ActivityOperateAction or
 * ControllerAction from a small parameter map, and is run through ActionUtils.runAction. The image
 * click listener reads the attachment list that setAttaches stored. The two callbacks are
 * registered only while the view is attached to a window.
 */
package com.valrono.prirenix.component.note;

import android.content.Context;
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
import com.valrono.prirenix.activity.GameDetailActivity;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.activity.NotePreviewActivity;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.note.NoteAttacheInfo;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.ClickableLinearLayout;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.level.UserLevelView;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.data.AttachesData;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.view.ImageGroupView;
import com.valrono.prirenix.view.prirenix.PrireNixTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener for the follow button only; the other clickable views carry their own
 * action strings.
 */
public class HomeNoteImageGroupItem extends RelativeLayout implements View.OnClickListener {

    private PictureView userIcon;
    private ClickableTextView userName;
    private TextView addFriendView;
    private TextView timeView;

    private ClickableTextView gameNameTv;
    private PrireNixTextView noteContentTv;

    private ImageGroupView imageGroupView;
    private TextView indexView;
    private UserLevelView levelView;

    /**
     * Created in code by initItemFooter and fed the same NoteData on every setData call.
     */
    private HomeNoteItem.NoteItemFooter itemFooter;
    /**
     * Kept from the last setAttaches call so the grid click listener can pass the whole list to
     * the preview screen.
     */
    private List<NoteAttacheInfo> attacheInfoList;
    private ClickableLinearLayout topParentView;

    /**
     * Has empty bodies; it is still registered and unregistered together with finishCallBack as
     * the view attaches and detaches.
     */
    private OnDataCallback collectionCallBcak = new OnDataCallback() {
        @Override
        public void onSuccess(Object o) {
        }

        @Override
        public void onFailed(int failedCode, String message) {
        }
    };

    // Closes the note detail screen once the "more" action has completed
    private OnDataCallback finishCallBack = new OnDataCallback() {
        @Override
        public void onSuccess(Object o) {
            // Closes the screen only when this item is hosted directly in a NoteDetailActivity;
            // anywhere else only the base handling runs.
            if (getContext() instanceof NoteDetailActivity) {
                NoteDetailActivity noteDetailActivity = (NoteDetailActivity) getContext();
                noteDetailActivity.finish();
            }
            super.onSuccess(o);
        }

        @Override
        public void onFailed(int code, String msg) {
            super.onFailed(code, msg);
        }
    };

    /**
     * Shared by every rebinding, so a tap always uses the attachment list from the most recent
     * setData.
     */
    private ImageGroupView.OnItemClickListener onItemClickListener = new ImageGroupView.OnItemClickListener() {
        @Override
        public void onItemClicked(final int index) {
            // The preview screen receives the full list plus the tapped position, as reported by
            // ImageGroupView, wrapped in AttachesData and passed by its config key under
            // "attaches".
            AttachesData data = new AttachesData();
            data.setAttacheInfoList(attacheInfoList);
            data.setCurrentIndex(index);
            Map<String, String> param = new HashMap<String, String>();
            param.put("attaches", data.getConfigKey());
            String action = ActivityOperateAction.getActivityActionUrl(NotePreviewActivity.class.getName(), param);
            ActionUtils.runAction(getContext(), action);
        }
    };

    /**
     * Every constructor ends in init, so the child views exist whether the item is built in code
     * or inflated from XML.
     */
    public HomeNoteImageGroupItem(Context context) {
        super(context);
        init(context, null);
    }

    public HomeNoteImageGroupItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HomeNoteImageGroupItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public HomeNoteImageGroupItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the layout's children to this view, so the returned
        // view is this item itself.
        View view = inflate(context, R.layout.home_note_image_group_item, this);
        initView(view);
    }

    /**
     * These lookups must finish before any setData call, since the setters use these fields
     * without null checks.
     */
    private void initView(View view) {
        userIcon = (PictureView) view.findViewById(R.id.user_icon);
        userName = (ClickableTextView) view.findViewById(R.id.user_name_tv);
        addFriendView = (TextView) view.findViewById(R.id.user_state_add);
        timeView = (TextView) view.findViewById(R.id.time);
        gameNameTv = (ClickableTextView) view.findViewById(R.id.game_name);
        noteContentTv = (PrireNixTextView) view.findViewById(R.id.note_content);
        topParentView = (ClickableLinearLayout) view.findViewById(R.id.top_user_parent);
        indexView = (TextView) view.findViewById(R.id.index_view);
        levelView = (UserLevelView) view.findViewById(R.id.user_level);
        imageGroupView = (ImageGroupView) view.findViewById(R.id.image_group);

        RelativeLayout itemFooter = (RelativeLayout) view.findViewById(R.id.item_footer);
        initItemFooter(itemFooter);
    }

    private void initItemFooter(RelativeLayout itemFooter) {
        // The footer is added in code rather than declared in the layout; the cast below requires
        // NoteItemFooterList to be a HomeNoteItem.NoteItemFooter.
        View footer = new NoteItemFooterList(getContext());

        // Fills the footer slot's width and takes only the height the footer needs.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footer.setLayoutParams(params);
        itemFooter.addView(footer);

        this.itemFooter = (HomeNoteItem.NoteItemFooter) footer;
    }

    public void setData(NoteData data) {
        this.setData(data, false);
    }

    public void setDataShowIndex(NoteData data) {
        this.setData(data, true);
    }

    public void setData(NoteData data, boolean showIndex) {
        // With null data only the avatar is reset to the default icon; every other view keeps
        // whatever the previous binding showed.
        userIcon.setImageResource(R.drawable.default_user_icon);
        if (data != null) {
            itemFooter.setData(data);
            setUserInfo(data.getExtInfo());
            setNoteInfo(data.getNoteInfo(), showIndex);
            setAttaches(data.getNoteAttaches());

            int collection = 0;
            if (data.getNoteInfo() != null) {
                long noteId = data.getNoteInfo().getNoteId();
                collection = data.getCollection();
                // Maps the collection flag to its opposite: a stored 1 becomes 0 and a stored 0
                // becomes 1.
                collection = (collection + 1) % 2;
            }

            // With no game, the game name is cleared and hidden so it cannot be tapped.
            Game game = data.getGame();
            if (game != null) {
                gameNameTv.setVisibility(View.VISIBLE);
                gameNameTv.setText(game.getName());
                // The second setAction below, built from the same data_id map, replaces this
                // action, so a tap opens GameDetailActivity for this game's id.
                gameNameTv.setAction(getActivityAction(GameDetailActivity.class, game.getGameId()));
                Map<String, String> param = new HashMap<String, String>();
                param.put("data_id", String.valueOf(game.getGameId()));
                gameNameTv.setAction(ActivityOperateAction.getActivityActionUrl(GameDetailActivity.class.getName(), param));
            } else {
                gameNameTv.setText("");
                gameNameTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setAttaches(List<NoteAttacheInfo> attacheInfoList) {
        this.attacheInfoList = attacheInfoList;
        // Old children are cleared first, so binding a recycled item does not append to the
        // previous note's thumbnails.
        imageGroupView.removeAllViews();
        if (attacheInfoList != null) {
            for (NoteAttacheInfo attacheInfo : attacheInfoList) {
                // Video attachments use a wrapper layout and the picture is found inside it by id.
                // Image attachments inflate a layout whose root is itself the PictureView.
                if (attacheInfo.isVideo()) {
                    View item = inflate(getContext(), R.layout.image_group_video_item, null);
                    PictureView pictureView = (PictureView) item.findViewById(R.id.note_img);
                    pictureView.setData("", R.drawable.default_pic_big);
                    pictureView.setData(attacheInfo.getImgScaleUrlBaseWidth(3), R.drawable.default_pic_big);
                    imageGroupView.addView(item);
                } else {
                    PictureView pictureView = (PictureView) inflate(getContext(), R.layout.image_group_image_item, null);
                    pictureView.setData("", R.drawable.default_pic_big);
                    pictureView.setData(attacheInfo.getImgScaleUrlBaseWidth(3), R.drawable.default_pic_big);
                    imageGroupView.addView(pictureView);
                }
            }
        }
        // Set even when the list is null, so the listener is always in place after a bind.
        imageGroupView.setOnItemClickListener(onItemClickListener);
    }

    private void setUserInfo(UserExtInfo extInfo) {
        if (extInfo != null) {
            userIcon.setOnlyDrawBorder(extInfo.isOssUrl());
            userIcon.setData(extInfo.getCircleHeadUrl(), R.drawable.default_user_icon);
            // One URL is shared by the avatar and the nickname, so both open the same user center
            // page for this user id.
            String useAction = getActivityActionUrl(UserCenterActivity.class, extInfo.getUserId());
            userIcon.setAction(useAction);
            levelView.setDataAction(extInfo);

            userName.setText(extInfo.getDecodeNickName());
            userName.setAction(useAction);

            // The follow button is hidden for the signed-in user's own notes and shown for
            // everyone else.
            if (AccountManager.getInsatnce().getAccountInfo().isCurrentUser(extInfo.getUserId())) {
                addFriendView.setVisibility(View.GONE);
            } else {
                addFriendView.setVisibility(View.VISIBLE);
            }

            addFriendView.setSelected(extInfo.isFollowed());
            // The stored action does the opposite of the current state: for an already followed
            // user it carries follow=false, so a tap unfollows. The tag stays as built here until
            // the next setData.
            boolean isFollow = !extInfo.isFollowed();
            String action = getUserControllerAction(UserController.class, "followUser", isFollow, extInfo.getUserId());
            addFriendView.setTag(action);
            addFriendView.setOnClickListener(this);
        } else {
            userName.setText("");
            userIcon.setAction(null);
            userName.setAction(null);
            levelView.setDataAction(null);
            // The avatar keeps the default image set in setData. The border flag set for a
            // non-null author is not reset here.
            addFriendView.setVisibility(View.GONE);
        }
    }

    private void setNoteInfo(NoteInfo noteInfo, boolean showIndexView) {
        if (noteInfo != null) {
            // A null NoteInfo leaves the time, the index, the text and the header action from the
            // previous binding unchanged.
            timeView.setText(CommonUtils.getTime(noteInfo.getTime()));
            topParentView.setAction(getNoteDetailAction(NoteDetailActivity.class, noteInfo.getNoteId(), noteInfo.isVideo()));
            // Only setDataShowIndex or setData(data, true) make the index visible; GONE removes
            // its space from the layout.
            if (showIndexView) {
                indexView.setVisibility(View.VISIBLE);
                indexView.setText(noteInfo.getIndex());
            } else {
                indexView.setVisibility(View.GONE);
            }
            noteContentTv.setText(noteInfo.getDecodedContent());
        }
    }

    /**
     * The URL carries the note id as data_id and a note_type entry of 2 for every note.
     */
    private String getNoteDetailAction(Class mClass, long id, boolean isVideo) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("data_id", String.valueOf(id));
        param.put("note_type", String.valueOf(2));
        return ActivityOperateAction.getActivityActionUrl(mClass.getName(), param);
    }

    /**
     * Produces the same single data_id parameter as getActivityAction below.
     */
    private String getActivityActionUrl(Class tClass, long id) {
        return ActivityOperateAction.getActivityActionUrl(tClass.getName(), getActivityActionParams(id));
    }

    private Map<String, String> getActivityActionParams(long id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("data_id", String.valueOf(id));
        return map;
    }

    /**
     * The callback's config key is added only when a callback is given, so a null callback yields
     * just id and state.
     */
    private String getControllerAction(Class tClass, String funcName, int state, long id, OnDataCallback callback) {
        return ControllerAction.getActionUri(tClass.getName(), funcName, getControllerMap(state, id, callback));
    }

    private String getUserControllerAction(Class tClass, String funcName, boolean isFollow, long id) {
        return ControllerAction.getActionUri(tClass.getName(), funcName, getUserControllerMap(isFollow, id));
    }

    /**
     * Both values are sent as strings, e.g. id 42 and unfollow gives {"id":"42","follow":"false"}.
     */
    private Map<String, String> getUserControllerMap(boolean isFollow, long id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(id));
        map.put("follow", String.valueOf(isFollow));
        return map;
    }

    private Map<String, String> getControllerMap(int state, long id, OnDataCallback callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(id));
        map.put("state", String.valueOf(state));
        if (callback != null) {
            map.put("callback", callback.getConfigKey());
        }
        return map;
    }

    /**
     * Requires data.getNoteInfo() to be non-null. The extra_type "1" here and "2" in getMoreMap
     * tell the two requests apart.
     */
    private Map<String, String> getShareMap(NoteData data, int shareType) {
        long noteId = data.getNoteInfo().getNoteId();
        Map<String, String> paramsShare = new HashMap<String, String>();
        paramsShare.put("extra_type", "1");
        paramsShare.put("extra_note_id", String.valueOf(noteId));
        paramsShare.put("extra_share_type", String.valueOf(shareType));
        return paramsShare;
    }

    private Map<String, String> getMoreMap(NoteData data) {
        long noteId = data.getNoteInfo().getNoteId();
        Map<String, String> paramsMore = new HashMap<String, String>();
        paramsMore.put("extra_type", "2");
        paramsMore.put("extra_note_id", String.valueOf(noteId));
        // Passes the key of finishCallBack, which is registered only while this view is attached,
        // so a reply can close the detail screen.
        paramsMore.put("callback", finishCallBack.getConfigKey());
        return paramsMore;
    }

    private String getShareAction(Class mClass, NoteData data, int shareType) {
        return ActivityOperateAction.getActivityActionUrl(mClass.getName(), getShareMap(data, shareType));
    }

    private String getMoreAction(Class mClass, NoteData data) {
        return ActivityOperateAction.getActivityActionUrl(mClass.getName(), getMoreMap(data));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each regist here is paired with an unRegist in onDetachedFromWindow, so the callbacks
        // stay registered only while the item is attached.
        collectionCallBcak.regist();
        finishCallBack.regist();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        collectionCallBcak.unRegist();
        finishCallBack.unRegist();
    }

    @Override
    public void onClick(View v) {
        // Reads the action string that setUserInfo stored in the tag; only addFriendView uses this
        // listener.
        String action = (String) v.getTag();
        ActionUtils.runAction(getContext(), action);
    }

    /**
     * Used for the game link and builds a data_id map for the given id, e.g. id 7 gives
     * {"data_id":"7"}.
     */
    private String getActivityAction(Class mClass, long id) {
        return ActivityOperateAction.getActivityActionUrl(mClass.getName(), getActivityMap(id));
    }

    private Map<String, String> getActivityMap(long id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("data_id", String.valueOf(id));
        return map;
    }

}
