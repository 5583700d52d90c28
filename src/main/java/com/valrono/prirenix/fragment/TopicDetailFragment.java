/*
 * Shows one topic's detail screen: it reads a topic id or name from the hosting activity's intent
 * URI, loads the topic through TopicController and fills the title and header from the result. Two
 * child note lists share one container and are swapped by the hot and new tabs. The scrollable
 * title layout asks whichever list is current for its scrollable view. While its view exists the
 * fragment is registered with TopicController as a data notifier and redraws the header on each
 * change. A floating publish menu appears only after a successful load and hands the loaded topic
 * to the camera, album or video publish flows.
 */
package com.valrono.prirenix.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.AlertActivity;
import com.valrono.prirenix.activity.CropActivity;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.component.topic.TopicDetailItem;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.ImageProcessController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.TopicController;
import com.valrono.prirenix.data.TopicData;
import com.valrono.prirenix.menu.PromotedMenuLayout;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.PublishNoteHelper;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.view.SelectableLayout;
import com.valrono.prirenix.view.scrollable.ScrollableHelper;
import com.valrono.prirenix.view.scrollable.ScrollableTitleView;

import java.util.HashMap;
import java.util.Map;

public class TopicDetailFragment extends BaseNoDataRefreshFragment implements DataNotifier {
    @ViewInject(R.id.topic_detail_item)
    private TopicDetailItem detailItem;
    @ViewInject(R.id.hot_topic)
    private SelectableLayout hotTopicTab;
    @ViewInject(R.id.new_topic)
    private SelectableLayout newTopicTab;
    @ViewInject(R.id.prompt_menu)
    private PromotedMenuLayout menuLayout;
    @ViewInject(R.id.scrollable_title_layout)
    private ScrollableTitleView scrollableTitleView;
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.share_icon)
    private RelativeLayout shareIcon;
    /**
     * currentTab only ever holds one of these two values, and the screen opens on the new tab.
     */
    private final static int TAB_HOT = 0;
    private final static int TAB_NEW = 1;
    private int currentTab = TAB_NEW;
    /**
     * Both list fragments are created once in the constructor and kept for this fragment's life,
     * so a tab switch hides and shows them rather than rebuilding them. currentFragment points at
     * the one last shown.
     */
    private TopicDetailNoteFragment hotFragment;
    private TopicDetailNoteFragment newFragment;
    private TopicDetailNoteFragment currentFragment;
    /**
     * Stays 0 until a numeric data_id is parsed or a load succeeds; onRefreshStart and
     * notifyDataChange both key off it.
     */
    private long topicId;
    private String name;
    /**
     * Set only in doSuccess and passed to PublishNoteHelper when a publish item is tapped, so it
     * is null until a topic has loaded.
     */
    private TopicInfo topicInfo;

    public TopicDetailFragment() {
        hotFragment = TopicDetailNoteFragment.getFragment(TAB_NEW);
        newFragment = TopicDetailNoteFragment.getFragment(TAB_HOT);
    }

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Injection runs first because every later step uses injected views. initView binds the
        // fields from the header, footer and title layouts, so it must run before showHotOrNew and
        // setMenu touch them. The first load starts last.
        View view = inflater.inflate(R.layout.topic_detail_fragment_layout, container);
        ViewUtils.inject(this, view);
        initView(inflater);
        showHotOrNew();
        setMenu();
        initData();
        setRefreshFlag(FLAG_UNABLE);
        return view;
    }

    private void initView(LayoutInflater inflater) {
        // Each layout is inflated without a parent because scrollableTitleView places it.
        // Injecting each one binds the fields whose ids live in that layout.
        View headerView = inflater.inflate(R.layout.topic_detail_header, null);
        ViewUtils.inject(this, headerView);
        View footerView = inflater.inflate(R.layout.topic_detail_scroll_view, null);
        ViewUtils.inject(this, footerView);
        View titleView = inflater.inflate(R.layout.topic_detail_title_view, null);
        ViewUtils.inject(this, titleView);
        scrollableTitleView.setTitleView(titleView, titleTv);
        // A color of 0 is fully transparent.
        titleTv.setBackgroundColor(0);
        scrollableTitleView.setHeaderView(headerView);
        scrollableTitleView.setHeaderViewBg(R.drawable.gamedetial_bg);
        scrollableTitleView.setHeaderViewBgChangeable(true);
        scrollableTitleView.setContentView(footerView);
        scrollableTitleView.setScrollableContainer(new TopicScrollableContainer());
        // Removed again in onDestroyView, so notifyDataChange only arrives while this view exists.
        TopicController.getInstance().addDataNotifier(this);
        shareIcon.setVisibility(View.VISIBLE);
    }

    private void showHotOrNew() {
        // Exactly one tab is marked selected, matching the list that showHotOrNewFragment is about
        // to show.
        hotTopicTab.setSelected(currentTab == TAB_HOT);
        newTopicTab.setSelected(currentTab == TAB_NEW);
        showHotOrNewFragment();
    }

    private void setMenu() {
        // The menu stays hidden until checkShowMenu runs after a successful load.
        menuLayout.setVisibility(View.GONE);
        menuLayout.setMenuMarginBottom(getResources().getDimensionPixelSize(R.dimen.menu_margin_bottom));
        menuLayout.setMenuOpenBgAlpha(0.85f);
        menuLayout.addMainItem(R.drawable.fabu_selector);
        menuLayout.setTouchOutsideCancleable(true);
        menuLayout.setOnMenuItemClickListener(new PromotedMenuLayout.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClickListener(int id, boolean isMainMenu) {
                // A tap on the main button only reports a "topicPublish" event. A sub-item first
                // needs a logged-in user; otherwise the login screen opens and the menu closes
                // without starting a publish.
                if (isMainMenu) {
                    EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "topicPublish");
                } else {
                    if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
                        CommonUtils.openLoginRegisteActiviy(getActivity());
                        menuLayout.closeMenu();
                        return;
                    }
                    // The topic is set before any publish action runs so that flow can read it;
                    // onDestroyView clears it with destroyTopic.
                    PublishNoteHelper.getInstance().setTopic(topicInfo);
                    if (id == R.id.camera_icon) {
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("isPublish", String.valueOf(true));
                        String action = ControllerAction.getActionUri(ImageProcessController.class.getName(), "startCamera", param);
                        ActionUtils.runAction(getActivity(), action);
                    } else if (id == R.id.album_icon) {
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("isPublish", String.valueOf(true));
                        param.put("imgClickAction", CropActivity.class.getName());
                        String action = ControllerAction.getActionUri(ImageProcessController.class.getName(), "startAlbum", param);
                        ActionUtils.runAction(getActivity(), action);
                    } else if (id == R.id.video_icon) {
                        // Album and video both call startAlbum with the same parameters; video
                        // differs only by the isVideoAlbum flag. An id matching none of the three
                        // branches still closes the menu.
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("isPublish", String.valueOf(true));
                        param.put("imgClickAction", CropActivity.class.getName());
                        param.put("isVideoAlbum", String.valueOf(true));
                        String action = ControllerAction.getActionUri(ImageProcessController.class.getName(), "startAlbum", param);
                        ActionUtils.runAction(getActivity(), action);
                    }
                    menuLayout.closeMenu();
                }
            }
        });
    }

    @OnClick(R.id.share_icon)
    public void onShareClick(View view) {
        Map<String, String> paramsShare = new HashMap<String, String>();
        paramsShare.put("extra_type", "1");
        // topicId+"" yields "0" if no id has been parsed or loaded yet.
        paramsShare.put("extra_topic_id", topicId+"");
        paramsShare.put("extra_share_type", String.valueOf(AlertActivity.TOPIC_SHARE_TYPE));
        String action = ActivityOperateAction.getActivityActionUrl(AlertActivity.class.getName(), paramsShare);
        ActionUtils.runAction(getActivity(), action);
    }

    @OnClick(R.id.back_icon)
    public void onBackClick(View view) {
        getActivity().finish();
    }

    @OnClick(R.id.hot_topic)
    public void onHotClick(View view) {
        currentTab = TAB_HOT;
        showHotOrNew();
    }

    @OnClick(R.id.new_topic)
    public void onNewClick(View view) {
        currentTab = TAB_NEW;
        showHotOrNew();
    }

    @Override
    public View getScrollableView() {
        return scrollableTitleView.getScrollableLayout();
    }

    @Override
    public void onRefreshStart() {
        // The id is preferred. The name is used only while topicId is still 0, and with neither
        // set nothing loads.
        if (topicId != 0) {
            loadDataById();
        } else if (!TextUtils.isEmpty(name)) {
            loadDataByName();
        }
    }

    private void initData() {
        try {
            // A missing intent data or a non-numeric data_id throws here. It is caught below,
            // logged and handled as a failed load.
            Intent intent = getActivity().getIntent();
            Uri uri = intent.getData();
            String idStr = uri.getQueryParameter("data_id");
            name = uri.getQueryParameter("data_name");
            // With neither parameter present the load is treated as failed straight away, and no
            // progress indicator is shown.
            if (TextUtils.isEmpty(idStr) && TextUtils.isEmpty(name)) {
                doFailed();
            } else {
                ToastUtils.showProgress();
                if (!TextUtils.isEmpty(idStr)) {
                    // When both data_id and data_name are given, the id wins and the name is kept
                    // but not used for this load.
                    topicId = Long.parseLong(idStr);
                    loadDataById();
                } else {
                    loadDataByName();
                }
            }
        } catch (Exception e) {
            Log.i("NoteDetailFragment", "init data failed!", e);
            doFailed();
        }
    }

    private void loadDataByName() {
        TopicController.getInstance().getTopicByName(name, new OnDataCallback<TopicData>() {
            @Override
            public void onSuccess(TopicData topicData) {
                super.onSuccess(topicData);
                // The callback can arrive after the fragment has detached, so the views are
                // touched only while it is still attached.
                if (isAttached) {
                    TopicInfo info = topicData.getTopicInfo();
                    doSuccess(info);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                super.onFailed(code, msg);
                if (isAttached) {
                    doFailed();
                }
            }
        });
    }

    private void doSuccess(TopicInfo info) {
        // A null TopicInfo is handled like a failure: both lists get id 0 with false, and the
        // progress indicator is dismissed.
        if (info != null) {
            // Taking the server's id means a topic opened by name gets an id, so later refreshes
            // and notifyDataChange go through loadDataById and getDataById.
            topicId = info.getTopicId();
            setTopicInfo(info);
            topicInfo = info;
            // Both lists receive the id, including the hidden one, so switching tabs later shows
            // the same topic.
            hotFragment.setTopicId(info.getTopicId(), true);
            newFragment.setTopicId(info.getTopicId(), true);
            checkShowMenu();
        } else {
            hotFragment.setTopicId(0, false);
            newFragment.setTopicId(0, false);
            ToastUtils.dismissProgress();
        }
    }

    private void checkShowMenu() {
        menuLayout.setVisibility(View.VISIBLE);
    }

    private void doFailed() {
        // Both lists are told there is no topic (id 0 with false), whichever tab is visible.
        hotFragment.setTopicId(0, false);
        newFragment.setTopicId(0, false);
        ToastUtils.dismissProgress();
    }

    private void loadDataById() {
        TopicController.getInstance().getTopicById(topicId, new OnDataCallback<TopicData>() {
            @Override
            public void onSuccess(TopicData topicData) {
                super.onSuccess(topicData);
                if (isAttached) {
                    TopicInfo info = topicData.getTopicInfo();
                    doSuccess(info);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                super.onFailed(code, msg);
                if (isAttached) {
                    doFailed();
                }
            }
        });
    }

    @Override
    public void setRefreshFinish() {
        super.setRefreshFinish();
    }

    private void setTopicInfo(TopicInfo info) {
        // The title and the header item are both filled from the same TopicInfo, here and on each
        // data change.
        titleTv.setText(info.getDecodeTopic());
        detailItem.setData(info);
    }

    private void showHotOrNewFragment() {
        // On first display a list is added to fragment_root; after that it is only hidden or
        // shown, which keeps the other list's state. The commit is applied asynchronously, but
        // currentFragment is updated at once.
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (currentTab == TAB_NEW) {
            if (hotFragment.isAdded()) {
                transaction.hide(hotFragment);
            }
            if (newFragment.isAdded()) {
                transaction.show(newFragment);
            } else {
                transaction.add(R.id.fragment_root, newFragment);
            }
            transaction.commit();
            currentFragment = newFragment;
        } else {
            if (newFragment.isAdded()) {
                transaction.hide(newFragment);
            }
            if (hotFragment.isAdded()) {
                transaction.show(hotFragment);
            } else {
                transaction.add(R.id.fragment_root, hotFragment);
            }
            transaction.commit();
            currentFragment = hotFragment;
        }
    }

    @Override
    public void notifyDataChange() {
        // The header is redrawn from TopicController's data for topicId, and only when that data
        // holds a TopicInfo.
        TopicData data = TopicController.getInstance().getDataById(topicId);
        TopicInfo info = data.getTopicInfo();
        if (info != null) {
            setTopicInfo(info);
        }
    }

    /**
     * Deletions and additions are ignored; only notifyDataChange changes this screen.
     */
    @Override
    public void deleteData(int type, long... ids) {

    }

    @Override
    public void addData(int type, long... ids) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from TopicController, hides any progress indicator still up from a pending
        // load, and clears the topic held for publishing.
        TopicController.getInstance().removeDataNotifier(this);
        ToastUtils.dismissProgress();
        PublishNoteHelper.getInstance().destroyTopic();
    }

    @Override
    public void onDestroy() {
        // Cleared here, after the view is gone, so TopicScrollableContainer is no longer queried.
        currentFragment = null;
        super.onDestroy();
    }

    class TopicScrollableContainer implements ScrollableHelper.ScrollableContainer {

        @Override
        public View getScrollableView() {
            // Relies on showHotOrNewFragment having set currentFragment, which getContentView does
            // before returning the view.
            return currentFragment.getScrollableView();
        }
    }
}
