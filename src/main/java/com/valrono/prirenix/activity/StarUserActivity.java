/*
 * Screen for the star user list: it inflates its layout, injects the title view and sets its text,
 * and finishes when the back row is tapped. Other screens open it through the static
 * getStarIntent.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.appstate.Event.EventHandler;

/**
 * 明星用户列表
 */
public class StarUserActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.star_user_activity_layout);
        // Injection must follow setContentView and come before setTitle, which writes to titleTv.
        ViewUtils.inject(this);
        setTitle();
        // Reports a LEVEL_POSSIBLE "moreStarUser" event each time this screen is created.
        EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "moreStarUser");
    }

    private void setTitle() {
        titleTv.setText(R.string.star_user);
    }

    @OnClick(R.id.back_layout)
    public void onBackClick(View view) {
        finish();
    }

    /**
     * Opens the star user list.
     */
    public static void getStarIntent(Activity activity) {
        // Nothing is returned; the screen is opened by running an activity action URI built from
        // this class name with no parameters.
        ActionUtils.runAction(activity, ActivityOperateAction.getActivityActionUrl(StarUserActivity.class.getName(), null));
    }
}
