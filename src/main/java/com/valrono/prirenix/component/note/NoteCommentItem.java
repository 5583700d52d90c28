/*
 * Shows one comment on a note: author avatar, name and level, time, text, and a like count with a
 * like button. setData fills these views from a CommentData and clears them when the author or
 * comment info is missing, so a recycled row does not keep stale content. Clicks run string
 * actions: a user-center link keyed by the author id, and a NoteController sendCommentLike call
 * carrying the comment id and a state.
 */
package com.valrono.prirenix.component.note;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.bean.comment.CommentInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.ClickableLinearLayout;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.level.UserLevelView;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.data.CommentData;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.view.prirenix.PrireNixTextView;

import java.util.HashMap;
import java.util.Map;

public class NoteCommentItem extends LinearLayout {
    private TextView timeTv;
    private TextView commentZanCountTv;
    private PictureView userIcon;
    private PrireNixTextView commentTv;
    private ImageView commentZanPicView;
    private ClickableLinearLayout commentZanLayout;
    private ClickableTextView userName;

    private UserLevelView levelView;

    public NoteCommentItem(Context context) {
        super(context);
        init();
    }

    public NoteCommentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoteCommentItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NoteCommentItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this, so the child views exist before setData is first called.
     */
    private void init() {
        inflate(getContext(), R.layout.note_comment_item, this);
        userIcon = (PictureView) findViewById(R.id.user_icon);
        userName = (ClickableTextView) findViewById(R.id.user_name);
        timeTv = (TextView) findViewById(R.id.time_tv);
        commentTv = (PrireNixTextView) findViewById(R.id.comment_content);
        commentZanCountTv = (TextView) findViewById(R.id.comment_zan_count);
        commentZanPicView = (ImageView) findViewById(R.id.comment_zan_icon);
        commentZanLayout = (ClickableLinearLayout) findViewById(R.id.comment_zan_layout);
        levelView = (UserLevelView) findViewById(R.id.user_level);
    }

    /**
     * data must not be null, because getExtInfo is called on it without a check. The avatar is
     * reset to the placeholder first, so a reused row never shows the previous author's picture.
     */
    public void setData(final CommentData data) {
        userIcon.setImageResource(R.drawable.default_user_icon);
        UserExtInfo userExtInfo = data.getExtInfo();
        // With no author info, the name, level and actions from the previous bind are cleared.
        if (null != userExtInfo) {
            levelView.setVisibility(VISIBLE);
            userIcon.setOnlyDrawBorder(userExtInfo.isOnlyDrawBorder());
            // Loads the author's round avatar over the placeholder set at the start of this
            // method.
            ImageGetter.fetchBitmap(getContext(), userIcon, userExtInfo.getCircleHeadUrl());
            userName.setText(userExtInfo.getDecodeNickName());
            // One user-center URL, keyed by the author id, is shared by the avatar and the name.
            String action = getActivityAction(UserCenterActivity.class, userExtInfo.getUserId());
            userIcon.setAction(action);
            userName.setAction(action);
            levelView.setDataAction(userExtInfo);
        } else {
            userName.setText("");
            userIcon.setAction(null);
            userName.setAction(null);
            levelView.setVisibility(GONE);
        }
        final CommentInfo commentInfo = data.getCommentInfo();
        if (null != commentInfo) {
            String time = CommonUtils.getTime(commentInfo.getTime());
            timeTv.setText(time);
            commentTv.setText(commentInfo.getDecodeContent());
            commentZanCountTv.setText(String.valueOf(commentInfo.getLikeCount()));
            // The icon and the count take the same selected state from data.isLike, so they
            // highlight together.
            commentZanPicView.setSelected(data.isLike());
            commentZanCountTv.setSelected(data.isLike());
            // Always sends STATE_LIKE, whatever isLike currently is.
            int state = CommentData.STATE_LIKE;
            commentZanLayout.setAction(getControllerAction(NoteController.class, "sendCommentLike",
                    commentInfo.getCommentId(), state));
        } else {
            // Clearing the like action here stops a reused row from liking the previous comment.
            timeTv.setText("");
            commentTv.setText("");
            commentZanCountTv.setText("");
            commentZanPicView.setSelected(false);
            commentZanCountTv.setSelected(false);
            commentZanLayout.setAction(null);
        }
    }

    private String getActivityAction(Class<?> activityClass, long dataId) {
        return ActivityOperateAction.getActivityActionUrl(activityClass.getName(), getActivityActionParams(dataId));
    }

    private Map<String, String> getActivityActionParams(long dataId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("data_id", String.valueOf(dataId));
        return map;
    }

    /**
     * The noteId parameter carries a comment id here, sent under the id key together with the
     * state.
     */
    private String getControllerAction(Class<?> tClass, String functionName, long noteId, int state) {
        return ControllerAction.getActionUri(tClass.getName(), functionName, getControllerActionParams(noteId, state));
    }

    private Map<String, String> getControllerActionParams(long noteId, int state) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(noteId));
        map.put("state", String.valueOf(state));
        return map;
    }
}
