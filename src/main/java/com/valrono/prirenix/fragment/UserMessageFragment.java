/*
 * Shows the message center. A logged-in user gets rows for notices, zan, cai, comments, topics,
 * fans, @ mentions and private messages, each opening an activity through an action URL. A guest
 * instead gets an empty page whose button opens login or registration. While its view exists the
 * fragment observes MessageController, and each dynamic-count update refreshes every row's badge
 * and the clear button. The clear button asks for confirmation before calling readClean on the
 * controller, and which layout is shown is decided once, when the view is created.
 */
package com.valrono.prirenix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.NoticeActivity;
import com.valrono.prirenix.activity.NotifyActivity;
import com.valrono.prirenix.activity.PrivateMessageActivity;
import com.valrono.prirenix.activity.ZanCaiCommentActivity;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.Message.DynamicCountBean;
import com.valrono.prirenix.component.ClickableRelativeLayout;
import com.valrono.prirenix.controllor.MessageController;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.camera.DensityUtil;
import com.valrono.prirenix.view.alertview.AlertView;
import com.valrono.prirenix.view.alertview.OnItemClickListener;

import java.util.HashMap;
import java.util.Map;

public class UserMessageFragment extends BaseStateFragment implements MessageController.DynamicObserver {

    @ViewInject(R.id.content_view)
    private View contentView;

    @ViewInject(R.id.guest_empty_fragment_root)
    private View guestEmptyFragmentRoot;

    @ViewInject(R.id.notify_layout)
    private ClickableRelativeLayout notifyLayout;

    @ViewInject(R.id.notify_count)
    private TextView notifyCount;

    @ViewInject(R.id.zan_layout)
    private ClickableRelativeLayout zanLayout;

    @ViewInject(R.id.zan_count)
    private TextView zanCount;

    @ViewInject(R.id.cai_layout)
    private ClickableRelativeLayout caiLayout;

    @ViewInject(R.id.cai_count)
    private TextView caiCount;


    @ViewInject(R.id.comment_layout)
    private ClickableRelativeLayout commentLayout;

    @ViewInject(R.id.comment_count)
    private TextView commentCount;

    @ViewInject(R.id.funs_layout)
    private ClickableRelativeLayout funsLayout;

    @ViewInject(R.id.funs_count)
    private TextView funsCount;

    @ViewInject(R.id.at_layout)
    private ClickableRelativeLayout atLayout;

    @ViewInject(R.id.at_count)
    private TextView atCount;

    @ViewInject(R.id.pm_layout)
    private ClickableRelativeLayout pmLayout;

    @ViewInject(R.id.pm_count)
    private TextView pmCount;

    @ViewInject(R.id.topic_layout)
    private ClickableRelativeLayout topicLayout;

    @ViewInject(R.id.topic_count)
    private TextView topicCount;

    @ViewInject(R.id.clear_count)
    private TextView clearCount;

    /**
     * Horizontal badge padding, 5 dp converted to pixels in init before any badge is set.
     */
    private int padding;

    /**
     * Built on the first clear click and reused on later clicks.
     */
    private AlertView alertView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_message_fragment_layout, null);
        ViewUtils.inject(this, view);
        setFragmentRootFitSystemWindow(view, true);
        init();
        initView();
        MessageController.getInstance().addDynamicObserver(this);
        return view;
    }

    private void init() {
        padding = DensityUtil.dip2px(getActivity(), 5);
    }

    private void initView() {
        // Login state is read only here, so logging in or out later does not switch the layout of
        // a view that already exists.
        if (AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
            initLoginView();
        } else {
            initEmptyView();
        }
    }

    private void initLoginView() {
        contentView.setVisibility(View.VISIBLE);
        guestEmptyFragmentRoot.setVisibility(View.GONE);
        // Notices and private messages carry no parameters, while the other rows pass an opType
        // that tells apart rows sharing one target activity.
        notifyLayout.setAction(ActivityOperateAction.getActivityActionUrl(NoticeActivity.class.getName(), null));
        notifyLayout.setEvent(EventHandler.LEVEL_POSSIBLE, "clickNotice");
        Map<String, String> zanMap = new HashMap<>();
        zanMap.put("opType", String.valueOf(MessageController.OP_TYPE_ZAN));
        zanLayout.setAction(ActivityOperateAction.getActivityActionUrl(ZanCaiCommentActivity.class.getName(), zanMap));
        zanLayout.setEvent(EventHandler.LEVEL_POSSIBLE, "clickZan");
        Map<String, String> caiMap = new HashMap<>();
        caiMap.put("opType", String.valueOf(MessageController.OP_TYPE_CAI));
        caiLayout.setAction(ActivityOperateAction.getActivityActionUrl(ZanCaiCommentActivity.class.getName(), caiMap));
        caiLayout.setEvent(EventHandler.LEVEL_POSSIBLE, "clickCai");
        Map<String, String> topicMap = new HashMap<>();
        topicMap.put("opType", String.valueOf(MessageController.OP_TYPE_TOPIC));
        // Topic, fans and @ rows share NotifyActivity, and zan, cai and comment share
        // ZanCaiCommentActivity, each told apart only by opType. Topic and private messages get no
        // event name, unlike the rest.
        topicLayout.setAction(ActivityOperateAction.getActivityActionUrl(NotifyActivity.class.getName(), topicMap));
        Map<String, String> commentMap = new HashMap<>();
        commentMap.put("opType", String.valueOf(MessageController.OP_TYPE_COMMENT));
        commentLayout.setAction(ActivityOperateAction.getActivityActionUrl(ZanCaiCommentActivity.class.getName(), commentMap));
        commentLayout.setEvent(EventHandler.LEVEL_POSSIBLE, "clickComment");
        Map<String, String> funsMap = new HashMap<>();
        funsMap.put("opType", String.valueOf(MessageController.OP_TYPE_FOLLOW));
        funsLayout.setAction(ActivityOperateAction.getActivityActionUrl(NotifyActivity.class.getName(), funsMap));
        funsLayout.setEvent(EventHandler.LEVEL_POSSIBLE, "clickFollowed");
        Map<String, String> atMap = new HashMap<>();
        atMap.put("opType", String.valueOf(MessageController.OP_TYPE_AT));
        atLayout.setAction(ActivityOperateAction.getActivityActionUrl(NotifyActivity.class.getName(), atMap));
        atLayout.setEvent(EventHandler.LEVEL_POSSIBLE, "clickAt");
        pmLayout.setAction(ActivityOperateAction.getActivityActionUrl(PrivateMessageActivity.class.getName(), null));
    }

    private void initEmptyView() {
        contentView.setVisibility(View.GONE);
        guestEmptyFragmentRoot.setVisibility(View.VISIBLE);
        // The placeholder is a child fragment placed in the guest root, and its button opens login
        // or registration.
        GuestEmptyFragment fragment = new GuestEmptyFragment();
        fragment.setButton(R.string.empty_msg_btn_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openLoginRegisteActiviy(getActivity());
            }
        });
        fragment.setImageRes(R.drawable.empty_msg);
        fragment.setContentText(R.string.empty_msg_content_text);
        getChildFragmentManager().beginTransaction().add(R.id.guest_empty_fragment_root, fragment).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MessageController.getInstance().removeDynamicObserver(this);
    }

    @Override
    public void onDynamicChanged(DynamicCountBean dynamicCountBean) {
        // Every badge is refreshed from the same bean. The clear button follows the bean's own
        // total count rather than a sum of these values.
        setCount(pmCount, dynamicCountBean.getPm());
        setCount(atCount, dynamicCountBean.getAt());
        setCount(caiCount, dynamicCountBean.getCai());
        setCount(commentCount, dynamicCountBean.getComment());
        setCount(funsCount, dynamicCountBean.getFuns());
        setCount(notifyCount, dynamicCountBean.getNotify());
        setCount(zanCount, dynamicCountBean.getZan());
        setCount(topicCount, dynamicCountBean.getTopic());
        setClearCountBtn(dynamicCountBean);
    }

    private void setClearCountBtn(DynamicCountBean dynamicCountBean) {
        if (dynamicCountBean != null) {
            // A positive total shows the button. Zero or less makes it INVISIBLE, which keeps its
            // space in the layout, and a null bean leaves it unchanged.
            int count = dynamicCountBean.getCount();
            if (count > 0) {
                clearCount.setVisibility(View.VISIBLE);
            } else {
                clearCount.setVisibility(View.INVISIBLE);
            }
        }
    }

    @OnClick(R.id.clear_count)
    public void onClearCountClicked(View view) {
        if (alertView == null) {
            // Built lazily with a title, no message, a cancel button and a single confirm item.
            alertView = new AlertView(getString(R.string.read_all_msg), null, getString(R.string.cancel), new String[]{getString(R.string.ok)}, getActivity(), AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // -1 is the cancel button, 0 the confirm button
                    if (position == -1) {
                        alertView.dismiss();
                    } else if (position == 0) {
                        // Confirm calls readClean on the controller and then closes the dialog;
                        // any position other than -1 or 0 does nothing and leaves it open.
                        MessageController.getInstance().readClean();
                        alertView.dismiss();
                    }
                }
            });
        }
        alertView.show();
    }


    // Shows the badge with the count capped at "99+", hides it when zero
    private void setCount(TextView view, int count) {
        // Any non-zero count is shown, negatives included: 42 shows "42" and 150 shows "99+".
        // Padding and centering are reapplied on each update.
        if (count != 0) {
            view.setVisibility(View.VISIBLE);
            view.setText(count > 99 ? "99+" : String.valueOf(count));
            view.setPadding(padding, 0, padding, 0);
            view.setGravity(Gravity.CENTER);
        } else {
            view.setVisibility(View.GONE);
        }

    }

}
