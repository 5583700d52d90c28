/*
 * Shows the logged-in user's own profile: a collapsing header, note and social counts, and two
 * child note lists (published and collected), switched with two tab buttons. onStart loads the
 * user through UserController. On success, setUserData renders the cached info and may show a
 * level guide, and both child lists are told whether loading succeeded. The fragment is also a
 * data notifier for the user and note controllers, so any later change re-renders from the
 * controller cache. Tapping the header opens an action sheet whose gallery path chains album pick,
 * crop, upload to OSS and a banner-update action.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.BannerCropActivity;
import com.valrono.prirenix.activity.BannerKuActivity;
import com.valrono.prirenix.activity.FollowsAndFunsActivity;
import com.valrono.prirenix.activity.RecommendActivity;
import com.valrono.prirenix.activity.SettingActivity;
import com.valrono.prirenix.activity.UserLevelActivity;
import com.valrono.prirenix.bean.user.UpdateBannerBean;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.bean.user.UserInfo;
import com.valrono.prirenix.component.ClickableRelativeLayout;
import com.valrono.prirenix.component.user.SelfCenterHeader;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.GuideProcessControllor;
import com.valrono.prirenix.controllor.ImageProcessController;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.oss.OSSClient;
import com.valrono.prirenix.oss.UploadTaskHandler;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.camera.DensityUtil;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.view.SelectableRelativeLayout;
import com.valrono.prirenix.view.alertview.AlertView;
import com.valrono.prirenix.view.alertview.OnItemClickListener;
import com.valrono.prirenix.view.guide.GuideWindow;
import com.valrono.prirenix.view.scrollable.ScrollableLayout;
import com.valrono.prirenix.view.scrollable.ScrollableTitleView;

import java.util.HashMap;
import java.util.Map;

public class SelfCenterFragment extends BaseStateFragment implements DataNotifier {
    private static final String TAG = "SelfCenterFragment";

    @ViewInject(R.id.scrollable_title_layout)
    private ScrollableTitleView scrollableTitleView;
    @ViewInject(R.id.user_center_setting_btn)
    private ClickableRelativeLayout rightBtn;
    @ViewInject(R.id.user_center_add_friend_btn)
    private ClickableRelativeLayout leftBtn;
    @ViewInject(R.id.user_center_collection)
    private SelectableRelativeLayout showCollectionBtn;
    @ViewInject(R.id.user_center_publish)
    private SelectableRelativeLayout showPublistBtn;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.publish_count)
    private TextView publishCount;
    @ViewInject(R.id.collection_count)
    private TextView collectionCount;
    @ViewInject(R.id.follow_count)
    private TextView followCount;
    @ViewInject(R.id.funs_count)
    private TextView funsCount;
    @ViewInject(R.id.tv_send)
    private TextView tvSend ;

    /**
     * Drives the title's alpha. init runs it once with duration 0 to hide the title, then each
     * scroll sets the alpha to the scrolled fraction.
     */
    private ObjectAnimator animator;

    // title bar
    private View titleBar;
    /**
     * Account user id read in init; used for the profile request, for the follows and fans actions
     * and for reading the controller cache.
     */
    private long userId;

    @ViewInject(R.id.user_center_follows)
    private ClickableRelativeLayout followsBtn;
    @ViewInject(R.id.user_center_funs)
    private ClickableRelativeLayout funsBtn;
    private Activity activity;
    private SelfCenterHeader headerView;

    /**
     * True while the published list is visible. It decides which child gets double-tap and scroll
     * handling, and showPublish uses it to skip a switch to the view already shown.
     */
    private boolean isPublishShow;
    private NoteListFragment publishList;
    private NoteListFragment collectionList;

    private AlertView alertView;

    /**
     * Set when the guide is requested while the fragment is not showing; onShow then retries it.
     */
    private boolean shouldShowGuide;

    public SelfCenterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: init reads the activity from onAttach and the injected views. initView
        // must create both child lists before showPublish uses them. Because isPublishShow is reset
        // to false, showPublish(true) performs the first show/hide.
        View view = inflater.inflate(R.layout.user_cenetr_fragment_layout, null);
        ViewUtils.inject(this, view);
        init();
        initView();
        initDialog();
        isPublishShow = false;
        showPublish(true);
        UserController.getInstance().addDataNotifier(this);
        NoteController.getInstance().addDataNotifier(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {
        // Fixed for this view's lifetime; a later account change is not picked up until the view
        // is recreated.
        userId = AccountManager.getInsatnce().getAccountInfo().getUserId();

        headerView = new SelfCenterHeader(activity);
        scrollableTitleView.setHeaderView(headerView);

        titleBar = View.inflate(activity, R.layout.self_center_title_bar, null);
        ViewUtils.inject(this, titleBar);
        scrollableTitleView.setTitleView(titleBar, null);

        View footerView = View.inflate(activity, R.layout.self_center_footer_view, null);
        ViewUtils.inject(this, footerView);
        scrollableTitleView.setContentView(footerView);

        scrollableTitleView.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // Example: with maxY 400 and currentY 100, the title alpha becomes 0.25 and is
                // fully opaque at maxY.
                float percent = (float) currentY / maxY;
                setNameColor(percent);
                setHeaderAlpha(currentY, maxY);
            }
        });

        // The left and right title buttons open RecommendActivity and SettingActivity through
        // action URLs with no parameters.
        leftBtn.setAction(ActivityOperateAction.getActivityActionUrl(RecommendActivity.class.getName(), null));
        rightBtn.setAction(ActivityOperateAction.getActivityActionUrl(SettingActivity.class.getName(), null));
        animator = new ObjectAnimator();
        animator.setTarget(title);
        animator.setDuration(0);
        animator.setPropertyName("alpha");
        animator.setFloatValues(0f);
        animator.start();
    }

    @Override
    public void onTabDoubleClick() {
        // Forwards the double tap only to the list currently shown.
        if (isPublishShow) {
            publishList.onTabDoubleClick();
        } else {
            collectionList.onTabDoubleClick();
        }
    }

    private void showGuide() {
        // Only logged-in users get the level guide. When the fragment is not showing, the request
        // is remembered instead of shown.
        if (AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
            if (!isShowing) {
                shouldShowGuide = true;
            } else {

                if (PreferenceUtils.getShouldShowLevelGuide(getActivity())) {
                    // Measures view positions 300 ms later rather than at once, and only when the
                    // preference still asks for the level guide.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Highlight area is the level view's on-screen rect grown by 10 px on
                            // each side, e.g. (100,200,180,240) becomes (90,190,190,250).
                            Rect rect = new Rect();
                            headerView.getLevelView().getGlobalVisibleRect(rect);
                            rect.left -= 10;
                            rect.top -= 10;
                            rect.right += 10;
                            rect.bottom += 10;
                            Rect rect1 = new Rect();
                            tvSend.getGlobalVisibleRect(rect1);
                            Bitmap tip = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.tip_level);
                            // The tip starts 10 px left of the send view, sits 10 px below the
                            // highlight, ends 20 px before the highlight's right edge and is as
                            // tall as the tip bitmap.
                            Rect tipRect = new Rect(rect1.left - 10, rect.bottom + 10, rect.right - 20, rect.bottom + 10 + tip.getHeight());

                            Bitmap close = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.btn_cancle);
                            Rect closeRect = new Rect();
                            // The close button's area is the settings button's rect moved 110 px
                            // left and 40 px down, with its size unchanged.
                            rightBtn.getGlobalVisibleRect(closeRect);
                            closeRect.left -= 110;
                            closeRect.top += 40;
                            closeRect.right -= 110;
                            closeRect.bottom += 40;

                            // Cleared here, so onShow does not show the guide a second time. If
                            // the preference is off, this line is not reached and the flag stays
                            // set.
                            shouldShowGuide = false;

                            GuideProcessControllor.showLevelGuide(getActivity(), rect, tip, tipRect, close, closeRect, new GuideWindow.OnDismissListener() {
                                @Override
                                public void onDismiss(boolean clickHighLight, boolean clickClose, int index) {
                                    // Any dismissal except the close button opens the user level
                                    // screen.
                                    if(!clickClose) {
                                        String action = ActivityOperateAction.getActivityActionUrl(UserLevelActivity.class.getName(), null);
                                        ActionUtils.runAction(getActivity(), action);
                                    }
                                }
                            });
                        }
                    }, 300);
                }
            }
        }
    }

    private void setHeaderAlpha(int currentY, int maxY) {
        // The header fades 2.5 times faster than the title appears, then is clamped at 0. Example:
        // maxY 400 and currentY 100 give 1 − 0.625 = 0.375, and from currentY 160 onward the alpha
        // is 0.
        float percent = (float) currentY / maxY * 2.5f;
        percent = 1 - percent;
        if (percent < 0) {
            percent = 0;
        }
        headerView.setHeaderContentAlpha(percent);
    }

    private void setNameColor(float percent) {
        animator.setFloatValues(percent);
        animator.start();
    }

    private void initDialog() {
        String[] strArray = {getString(R.string.modify_bg_pic), getString(R.string.modify_bg_pic_ku)};
        // Action sheet with two options plus cancel; onItemClick compares the clicked position
        // against the POSITION_ constants declared below.
        alertView = new AlertView(null, null, getString(R.string.cancel), strArray, activity, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == POSITION_GALLERY) {
                    // Choosing a picture from the gallery requires login; a guest is sent to the
                    // login or register screen and the sheet stays open.
                    if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
                        CommonUtils.openLoginRegisteActiviy(activity);
                    } else {
                        alertView.dismiss();

                        Map<String, String> param = new HashMap<String, String>();
                        // 进入BannerCropActivity裁剪位图
                        param.put("imgClickAction", BannerCropActivity.class.getName());
                        // A new Callback's config key goes in as the callback parameter. Its
                        // onSuccess then starts the upload with the string it receives.
                        param.put("callback", new Callback().getConfigKey());
                        String action = ControllerAction.getActionUri(ImageProcessController.class.getName(), "startUserBgAlbum", param);
                        ActionUtils.runAction(activity, action);
                    }
                } else if (POSITION_BEIJING_KU == position) {
                    // The banner library option opens BannerKuActivity directly, with no login
                    // check and without dismissing the sheet.
                    String action = ActivityOperateAction.getActivityActionUrl(BannerKuActivity.class.getName(), null);
                    ActionUtils.runAction(activity, action);
                } else if (POSITION_CANCLE == position) {
                    alertView.dismiss();
                }
            }
        });
    }

    /**
     * These are constant values, so declaring them after initDialog does not matter to the click
     * listener.
     */
    private final int POSITION_GALLERY = 0;
    private final int POSITION_BEIJING_KU = 1;
    private final int POSITION_CANCLE = 2;


    /**
     * Second step of the banner change: uploads the picked image string to OSS, then, on upload
     * success, asks UserController to update the banner.
     */
    private class Callback extends OnDataCallback<String> {
        @Override
        public void onSuccess(String s) {
            super.onSuccess(s);
            Log.i(TAG, "======onSuccess=====" + s);
            OSSClient.getInstance(activity).uploadPic(s, new OSSClient.OSSCallback() {
                @Override
                public void onPrepare(UploadTaskHandler task) {

                }

                @Override
                public void onSuccess(String name, String bucketName) {
                    Log.i(TAG, name + " / " + bucketName);

                    UpdateBannerCallback callback = new UpdateBannerCallback();
                    Map<String, String> param = new HashMap<String, String>();
                    // The banner update sends the uploaded object's name and bucket, plus the key
                    // of a new UpdateBannerCallback.
                    param.put("bannerurl", name);
                    param.put("bucket", bucketName);
                    param.put("callback", callback.getConfigKey());
                    String action = ControllerAction.getActionUri(UserController.class.getName(), "updateBanner", param);
                    ActionUtils.runAction(activity, action);
                }

                @Override
                public void onProgress(String objectKey, int byteCount, int totalSize) {

                }

                @Override
                public void onFailure(String msg, OSSException e) {
                    // Upload failures are only logged; the user sees no message from this code.
                    Log.i(TAG, msg + " / " + e);
                }
            });
        }

        @Override
        public void onFailed(int code, String msg) {
            super.onFailed(code, msg);
        }
    }

    private class UpdateBannerCallback extends OnDataCallback<UpdateBannerBean> {
        @Override
        public void onSuccess(UpdateBannerBean data) {
            super.onSuccess(data);
        }

        @Override
        public void onFailed(int code, String msg) {
            super.onFailed(code, msg);
        }
    }

    private void initView() {
        // Both lists come from NoteListFragment.getFragment, keyed "publishNote" and
        // "collectionNote", with refresh and overscroll disabled and a 10 dp top padding.
        publishList = NoteListFragment.getFragment("publishNote", true);
        publishList.setRefreshFlag(BaseNoDataRefreshFragment.FLAG_UNABLE);
        publishList.setOverScrollEnable(false);
        publishList.setPadding(0, DensityUtil.dip2px(activity, 10), 0, 0);

        collectionList = NoteListFragment.getFragment("collectionNote", true);
        collectionList.setRefreshFlag(BaseNoDataRefreshFragment.FLAG_UNABLE);
        collectionList.setOverScrollEnable(false);
        collectionList.setPadding(0, DensityUtil.dip2px(activity, 10), 0, 0);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Both children go into the same container, so showPublish must hide one of them; right
        // after this commit both are added and neither is hidden yet.
        transaction.add(R.id.fragment_root, publishList)
                .add(R.id.fragment_root, collectionList)
                .commit();

        Map<String, String> followsMap = new HashMap<String, String>();
        // The follows and fans buttons open FollowsAndFunsActivity with this user's id and a type
        // of "follows" or "funs".
        followsMap.put("id", String.valueOf(userId));
        followsMap.put("type", "follows");
        followsBtn.setAction(ActivityOperateAction.getActivityActionUrl(FollowsAndFunsActivity.class.getName(), followsMap));

        Map<String, String> funsMap = new HashMap<String, String>();
        funsMap.put("id", String.valueOf(userId));
        funsMap.put("type", "funs");
        funsBtn.setAction(ActivityOperateAction.getActivityActionUrl(FollowsAndFunsActivity.class.getName(), funsMap));

        scrollableTitleView.setScrollableContainer(publishList);
    }

    private void loadData() {
        // The Long in the response is not used. On success the profile is read back from
        // UserController's cache, and both lists learn whether loading succeeded so they can react
        // to it.
        UserController.getInstance().getUserById(userId, new ClientUtils.RequestCallback<Long>() {
            @Override
            public void onSuccess(Long aLong) {
                // Callbacks that arrive after the fragment detaches are ignored.
                if (isAttached) {
                    setUserData(userId, true);
                    publishList.setInfoLoadFinish(userId, true);
                    collectionList.setInfoLoadFinish(userId, true);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (isAttached) {
                    publishList.setInfoLoadFinish(userId, false);
                    collectionList.setInfoLoadFinish(userId, false);
                }
            }
        });
    }

    private void setUserData(long userId, boolean checkShowGuide) {
        // Reads both the extended info and the basic info from the controller cache. The counts
        // are written as plain decimal strings, and the nickname goes through CommonUtils.decode
        // before display.
        UserExtInfo userExtInfo = UserController.getInstance().getData(userId);
        UserInfo userInfo = UserController.getInstance().getInfoData(userId);
        headerView.setData(userExtInfo, userInfo);
        title.setText(CommonUtils.decode(userExtInfo.getNickName()));
        publishCount.setText("" + userExtInfo.getNoteCount());
        collectionCount.setText("" + userExtInfo.getCollectionCount());
        followCount.setText("" + userExtInfo.getFollowCount());
        funsCount.setText("" + userExtInfo.getFunsCount());

        // Only the network load asks for the guide; controller change notifications re-render with
        // false, so they never show it.
        if (checkShowGuide) {
            showGuide();
        }
    }

    private void showPublish(boolean showPublish) {
        if (showPublish) {
            // Asking for the view already shown returns early, without a transaction or a change
            // to the button states.
            if (isPublishShow) {
                return;
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.show(publishList);
            transaction.hide(collectionList);
            transaction.commit();
            isPublishShow = true;
            // The scrollable title view follows whichever list is visible, so header collapse
            // tracks that list's scrolling.
            scrollableTitleView.setScrollableContainer(publishList);
        } else {
            if (!isPublishShow) {
                return;
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.show(collectionList);
            transaction.hide(publishList);
            transaction.commit();
            isPublishShow = false;
            scrollableTitleView.setScrollableContainer(collectionList);
        }

        showPublistBtn.setSelected(showPublish);
        showCollectionBtn.setSelected(!showPublish);
    }

    @OnClick(R.id.user_center_publish)
    public void onShowPublistClicked(View v) {
        showPublish(true);
    }

    @OnClick(R.id.user_center_collection)
    public void onShowCollectionClicked(View v) {
        showPublish(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for init, initView and the dialog, which run in onCreateView after this call.
        this.activity = activity;
    }

    @OnClick(R.id.user_center_header)
    public void onHeaderClicked(View v) {
        alertView.show();
    }

    @Override
    public void onShow() {
        // Reloads the profile when either list is showing its no-data view, for example after an
        // earlier failed load.
        if (publishList.isNoDataViewShow() || collectionList.isNoDataViewShow()) {
            loadData();
        }
        if (shouldShowGuide) {
            showGuide();
        }
    }

    @Override
    public void notifyDataChange() {
        // Re-renders from the cache without triggering the guide; this runs for every change
        // either registered controller reports.
        setUserData(userId, false);
    }

    @Override
    public void deleteData(int type, long... IDs) {

    }

    @Override
    public void addData(int type, long... IDs) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in onCreateView, so a destroyed view is no longer updated.
        UserController.getInstance().removeDataNotifier(this);
        NoteController.getInstance().removeDataNotifier(this);
    }
}
