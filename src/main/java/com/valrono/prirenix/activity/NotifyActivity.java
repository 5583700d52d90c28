/*
 * Hosts a NotifyListFragment for one kind of message list, chosen by the integer opType query
 * parameter of the launching URI. initData parses that parameter and leaves -1 when it is missing
 * or not a number. initView passes the value to the fragment, whether restored or newly added, and
 * sets the title to match. The clear button forwards to the fragment's clearDynamic, and
 * setClearVisibility lets other code show or hide that button.
 */
package com.valrono.prirenix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.controllor.MessageController;
import com.valrono.prirenix.fragment.NotifyListFragment;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.ToastUtils;

/**
 *@desc 通知列表页(@我的、收到的赞)
 */
public class NotifyActivity extends BaseActivity {

    private static final String TAG = "NotifyActivity";

    public static final String OP_TYPE = "opType";

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.clear)
    private View clear;

    private NotifyListFragment fragment;

    /**
     * -1 marks an absent or unparseable opType; it is still passed on to the fragment.
     */
    private int opType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_activity_layout);
        ViewUtils.inject(this);
        initData();
        initView();
    }

    private void initData() {
        try {
            Intent intent = getIntent();
            Uri uri = intent.getData();
            // Integer.parseInt throws NumberFormatException for null, so a missing parameter also
            // ends up in the catch block and opType stays -1.
            opType = Integer.parseInt(uri.getQueryParameter(OP_TYPE));
        } catch (Exception e) {
            Log.e(TAG, ZanCaiCommentActivity.class.getName() + " initData error", e);
        } finally {
            System.gc();
        }
    }


    private void initView() {

        NotifyListFragment existing = (NotifyListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_root);
        fragment = existing != null ? existing : new NotifyListFragment();
        // setOpType is applied to a restored fragment as well, so the fragment always uses the
        // current intent's value.
        fragment.setOpType(opType);
        if (existing == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_root, fragment).commit();
        }
        // Only OP_TYPE_AT, OP_TYPE_NOTIFY, OP_TYPE_FOLLOW and OP_TYPE_TOPIC choose a title; any
        // other value, including -1, keeps the layout's default title.
        if (MessageController.OP_TYPE_AT == opType) {
            title.setText(R.string.at_text);
        } else if (MessageController.OP_TYPE_NOTIFY == opType) {
            title.setText(R.string.notify_text);
        } else if (MessageController.OP_TYPE_FOLLOW == opType) {
            title.setText(R.string.follow_me_text);
        } else if (MessageController.OP_TYPE_TOPIC == opType) {
            title.setText(R.string.topic_text);
        }
    }

    @OnClick(R.id.back_image)
    public void onBackClick(View v) {
        finish();
    }

    @OnClick(R.id.clear)
    public void onClearClicked(View v) {
        fragment.clearDynamic();
    }

    public void setClearVisibility(boolean visibility) {
        clear.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtils.dismissProgress();
    }
}
