package com.valrono.prirenix.component.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.bean.Message.Dynamic;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.level.UserLevelView;
import com.valrono.prirenix.utlis.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 赞/踩列表项
 *
 */
public class ZanListItem extends RelativeLayout {
    /**
     * Row for the like and dislike list (zan_cai layout), with a name, a level view and an unread
     * marker.
     */
    private Context context;
    // 头像
    private PictureView icon;
    // 用户名
    private ClickableTextView username;
    // 消息
    private ClickableTextView message;
    // 时间
    private TextView time;
    // 未读数
    private TextView count;
    // 动作
    private String action;
    private UserLevelView levelView;

    public ZanListItem(Context context) {
        super(context);
        init(context);
    }

    public ZanListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZanListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ZanListItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.zan_cai_list_item_layout, this);
        initView();
    }

    /**
     * 初始化试图
     */
    private void initView() {
        icon = (PictureView) findViewById(R.id.user_icon);
        username = (ClickableTextView) findViewById(R.id.username);
        message = (ClickableTextView) findViewById(R.id.message);
        time = (TextView) findViewById(R.id.time);
        count = (TextView) findViewById(R.id.count);
        levelView = (UserLevelView) findViewById(R.id.level_view);
    }

    /**
     * 设置数据
     */
    public void setData(Dynamic data, UserExtInfo userExtInfo) {
        // Each argument is applied on its own. A null one leaves its views showing the content of
        // a previous bind.
        if (userExtInfo != null) {
            icon.setOnlyDrawBorder(userExtInfo.isOnlyDrawBorder());
            // The default icon is set first so no earlier picture stays before the head URL is
            // applied.
            icon.setImageResource(R.drawable.default_user_icon);
            icon.setData(userExtInfo.getCircleHeadUrl(), R.drawable.default_user_icon);
            username.setData(CommonUtils.decode(userExtInfo.getNickName()));

            Map<String, String> params = new HashMap<>();
            params.put("data_id", String.valueOf(userExtInfo.getUserId()));
            // The avatar and the name share one action that opens the user center, keyed by the
            // user id.
            String action = ActivityOperateAction.getActivityActionUrl(UserCenterActivity.class.getName(), params);
            icon.setAction(action);
            username.setAction(action);
            levelView.setData(userExtInfo);
        }
        if (data != null) {
            time.setText(data.getShowTime());
            message.setData(data.getShowContent());
            // A readed value above 0 means read and hides the marker; 0 or less shows it.
            // INVISIBLE keeps the layout stable.
            count.setVisibility(data.getReaded() > 0 ? INVISIBLE : VISIBLE);
            // The row action comes from the dynamic and is only stored here; callers fetch it
            // through getAction.
            setAction(data.getAction());
        }
    }

    /**
     * 设置点击动作
     *
     * @param action 动作
     */
    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /**
     * 隐藏未读数
     */
    public void hideCount() {
        // INVISIBLE, not GONE, so neighbouring views do not move when the marker is hidden.
        count.setVisibility(INVISIBLE);
    }

}
