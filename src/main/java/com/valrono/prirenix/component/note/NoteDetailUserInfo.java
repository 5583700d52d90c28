/*
 * Header for a note detail screen that shows the author's avatar, name, level, post time and a
 * follow button. setData reads the NoteData once and turns each interaction into an action string.
 * Avatar and name both open UserCenterActivity for the author's id. The follow button stores a
 * UserController.followUser call in its view tag, and onClick reads that tag back and runs it
 * through ActionUtils.
 */
package com.valrono.prirenix.component.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.level.UserLevelView;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class NoteDetailUserInfo extends LinearLayout implements View.OnClickListener {

    private Context context;
    private PictureView userIcon;
    private ClickableTextView userName;
    private TextView addFriendView;
    private TextView timeView;
    private UserLevelView levelView;

    public NoteDetailUserInfo(Context context) {
        super(context);
        init(context);
    }

    public NoteDetailUserInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoteDetailUserInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NoteDetailUserInfo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context= context;
        inflate(context, R.layout.note_detail_user_info, this);
        initView();
    }

    private void initView() {
        userIcon= (PictureView) findViewById(R.id.user_icon);
        userName= (ClickableTextView) findViewById(R.id.user_name_tv);
        addFriendView= (TextView) findViewById(R.id.user_state_add);
        timeView= (TextView) findViewById(R.id.time);
        levelView= (UserLevelView) findViewById(R.id.user_level);
    }

    /**
     * Each part is filled only when its source is present. With a null NoteInfo or UserExtInfo,
     * the views for that part keep whatever they showed before.
     */
    public void setData(NoteData noteData) {
        NoteInfo noteInfo= noteData.getNoteInfo();
        if (noteInfo != null) {
            timeView.setText(CommonUtils.getTime(noteInfo.getTime()));
        }
        UserExtInfo extInfo= noteData.getExtInfo();
        if (extInfo != null) {
            userIcon.setOnlyDrawBorder(extInfo.isOssUrl());
            userIcon.setData(extInfo.getCircleHeadUrl(), R.drawable.default_user_icon);
            // One action string is shared by icon and name, so both open the same user center page
            // with data_id set to the author's id.
            String useAction= getActivityActionUrl(UserCenterActivity.class, extInfo.getUserId());
            userIcon.setAction(useAction);
            levelView.setDataAction(extInfo);
            userName.setText(extInfo.getDecodeNickName());
            userName.setAction(useAction);
            // The follow button is hidden when the author is the signed-in account.
            if (AccountManager.getInsatnce().getAccountInfo().isCurrentUser(extInfo.getUserId())) {
                addFriendView.setVisibility(View.GONE);
            } else {
                addFriendView.setVisibility(View.VISIBLE);
            }
            // Selected state mirrors the current follow state, so the layout can style followed
            // and unfollowed users differently.
            addFriendView.setSelected(extInfo.isFollowed());
            // Clicking toggles the current follow state
            boolean isFollow = !extInfo.isFollowed();
            // The action is fixed when setData runs. A second click sends the same follow value
            // unless setData is called again with updated data.
            String action = getUserControllerAction(UserController.class, "followUser", isFollow, extInfo.getUserId());
            addFriendView.setTag(action);
            addFriendView.setOnClickListener(this);
        }
    }

    private String getActivityActionUrl(Class activityClass, long id) {
        return ActivityOperateAction.getActivityActionUrl(activityClass.getName(), getActivityActionParams(id));
    }

    private Map<String, String> getActivityActionParams(long id) {
        Map<String, String> map = new HashMap<>();
        map.put("data_id", String.valueOf(id));
        return map;
    }

    /**
     * For example, id 42 with isFollow true gives the map {id: "42", follow: "true"} passed to
     * ControllerAction.getActionUri.
     */
    private String getUserControllerAction(Class tClass, String funcName, boolean isFollow, long id) {
        return ControllerAction.getActionUri(tClass.getName(), funcName, getUserControllerMap(isFollow, id));
    }

    private Map<String, String> getUserControllerMap(boolean isFollow, long id) {
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        map.put("follow", String.valueOf(isFollow));
        return map;
    }

    @Override
    public void onClick(View v) {
        // Only addFriendView gets this listener, and its tag is always the String set in setData,
        // so the cast holds.
        String action= (String) v.getTag();
        ActionUtils.runAction(getContext(), action);
    }
}
