package com.valrono.prirenix.component.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.bean.Message.PrivateMessage;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.PictureView;

import java.util.HashMap;
import java.util.Map;

/**
 * Row for a private message in the "mine" layout. It has only an avatar, the message text and an
 * optional time line.
 */
public class SendPmMineItem extends RelativeLayout {
    private Context context;
    private PictureView icon;
    private TextView message;
    private TextView time;

    public SendPmMineItem(Context context) {
        super(context);
        init(context);
    }

    public SendPmMineItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SendPmMineItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SendPmMineItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.send_pm_mine_item_layout, this);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        icon = (PictureView) findViewById(R.id.user_icon);
        message = (TextView) findViewById(R.id.message);
        time = (TextView) findViewById(R.id.time);
    }

    /**
     * Either argument may be null. Its part is then skipped and those views keep their earlier
     * content.
     */
    public void setData(PrivateMessage data, UserExtInfo userExtInfo) {
        if (userExtInfo != null) {
            icon.setOnlyDrawBorder(userExtInfo.isOnlyDrawBorder());
            icon.setData(userExtInfo.getCircleHeadUrl(), R.drawable.default_user_icon);
            Map<String, String> param = new HashMap<>();
            param.put("data_id", String.valueOf(userExtInfo.getUserId()));
            String action = ActivityOperateAction.getActivityActionUrl(UserCenterActivity.class.getName(), param);
            // Only the avatar is clickable. It opens the user center, keyed by the user id.
            icon.setAction(action);
        }
        if (data != null) {
            String strTime = data.getStrTime();
            // A null or empty time removes the time line with GONE, so no blank gap is left above
            // the message.
            if (TextUtils.isEmpty(strTime)) {
                time.setVisibility(GONE);
            } else {
                time.setVisibility(VISIBLE);
                time.setText(strTime);
            }
            message.setText(data.getShowContent());
        }
    }
}
