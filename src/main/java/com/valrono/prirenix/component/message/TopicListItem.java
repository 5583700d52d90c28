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
 * 动态列表项
 *
 */
public class TopicListItem extends RelativeLayout {
    /**
     * Row for topic dynamics. The message is a plain TextView here, so it gets setText rather than
     * setData.
     */
    private Context context;
    // 头像
    private PictureView icon;
    // 用户名
    private ClickableTextView username;
    // 消息
    private TextView message;
    // 时间
    private TextView time;
    // 未读数
    private TextView count;
    private String action;
    private UserLevelView levelView;

    public TopicListItem(Context context) {
        super(context);
        init(context);
    }

    public TopicListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopicListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TopicListItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.topic_list_item_layout, this);
        initView();
    }

    /**
     * 初始化试图
     */
    private void initView() {
        icon = (PictureView) findViewById(R.id.user_icon);
        username = (ClickableTextView) findViewById(R.id.username);
        message = (TextView) findViewById(R.id.message);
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
            // The default icon is set before the head URL so no earlier picture stays in place.
            icon.setImageResource(R.drawable.default_user_icon);
            icon.setData(userExtInfo.getCircleHeadUrl(), R.drawable.default_user_icon);
            username.setData(CommonUtils.decode(userExtInfo.getNickName()));

            Map<String, String> params = new HashMap<>();
            params.put("data_id", String.valueOf(userExtInfo.getUserId()));
            // The avatar and the name both open the user center, with the user id as data_id.
            String action = ActivityOperateAction.getActivityActionUrl(UserCenterActivity.class.getName(), params);
            icon.setAction(action);
            username.setAction(action);
            levelView.setData(userExtInfo);
        }
        if (data != null) {
            time.setText(data.getShowTime());
            message.setText(data.getShowContent());
            // A readed value above 0 means read and hides the marker; 0 or less shows it.
            // INVISIBLE keeps its space.
            count.setVisibility(data.getReaded() > 0 ? INVISIBLE : VISIBLE);
            // The row action comes from the dynamic and is only stored; callers read it back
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
        // INVISIBLE rather than GONE, so the row keeps its layout when the marker is hidden.
        count.setVisibility(INVISIBLE);
    }

}
