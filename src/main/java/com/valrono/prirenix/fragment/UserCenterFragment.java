/*
 * Shows one user's profile page. The user is given by id or by name and looked up through
 * UserController, and the result fills the header, the title, the counters and the follows/fans
 * buttons. A ScrollableTitleView holds a header, a title bar and a footer, and scrolling fades the
 * header content out and the title in. Two child fragments, a note list and a game grid, share one
 * container and are switched with show/hide, and the visible one becomes the scroll container.
 * While its view exists the fragment is registered as a DataNotifier, so controller changes re-run
 * setData for the current id.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.FollowsAndFunsActivity;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.bean.user.UserInfo;
import com.valrono.prirenix.component.ClickableRelativeLayout;
import com.valrono.prirenix.component.user.UsercenterHeader;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.camera.DensityUtil;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.view.SelectableRelativeLayout;
import com.valrono.prirenix.view.scrollable.ScrollableLayout;
import com.valrono.prirenix.view.scrollable.ScrollableTitleView;

import java.util.HashMap;
import java.util.Map;

public class UserCenterFragment extends BaseStateFragment implements DataNotifier {

    private static final String TAG = UserCenterFragment.class.getSimpleName();

    private UsercenterHeader headerView;

    @ViewInject(R.id.publish_count)
    private TextView publishCount;

    @ViewInject(R.id.collection_count)
    private TextView collectionCount;

    @ViewInject(R.id.follow_count)
    private TextView followCount;

    @ViewInject(R.id.funs_count)
    private TextView funsCount;

    private long userId;

    private NoteListFragment publishFragment;

    private GameGridFragment gameFragment;

    private boolean isPublishShow;

    @ViewInject(R.id.scrollable_title_layout)
    private ScrollableTitleView scrollableTitleView;

    @ViewInject(R.id.user_center_publish)
    private SelectableRelativeLayout showPublistBtn;

    @ViewInject(R.id.user_center_follows)
    private ClickableRelativeLayout followsBtn;

    @ViewInject(R.id.user_center_funs)
    private ClickableRelativeLayout funsBtn;

    @ViewInject(R.id.user_center_collection)
    private SelectableRelativeLayout showCollectionBtn;

    private View titleBar;

    @ViewInject(R.id.title)
    private TextView title;

    private Activity activity;

    private String userName;

    private ObjectAnimator animator;

    /**
     * Only sets the id field; a positive id makes loadData look the user up by id.
     */
    public static UserCenterFragment getInstance(long userId) {
        UserCenterFragment fragment = new UserCenterFragment();
        fragment.setUserId(userId);
        return fragment;
    }

    /**
     * Used when the id is unknown; loadData falls back to the name only when userId is not
     * positive.
     */
    public static UserCenterFragment getInstance(String userName) {
        UserCenterFragment fragment = new UserCenterFragment();
        fragment.setUserName(userName);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for inflating the extra views and for finishing the host on back.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_cenetr_fragment_layout, null);
        ViewUtils.inject(this, view);
        init();
        initView();
        showPublish(true);
        loadData();
        return view;
    }

    private void init() {
        // Paired with removeDataNotifier in onDestroyView, so the controller stops calling setData
        // once the view is gone.
        UserController.getInstance().addDataNotifier(this);
        headerView = new UsercenterHeader(activity);
        scrollableTitleView.setHeaderView(headerView);
        titleBar = View.inflate(activity, R.layout.user_center_title_bar, null);
        // The title bar and footer are inflated with no parent, outside the fragment's root view,
        // so each is injected on its own to bind the views and click handlers it contains.
        ViewUtils.inject(this, titleBar);
        scrollableTitleView.setTitleView(titleBar, null);
        View footerView = View.inflate(activity, R.layout.user_center_footer_view, null);
        ViewUtils.inject(this, footerView);
        scrollableTitleView.setContentView(footerView);
        scrollableTitleView.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // Fraction of the scroll range: currentY 150 of maxY 300 gives 0.5. It is used
                // directly as the title alpha and, scaled, for the header.
                float percent = (float) currentY / maxY;
                setNameColor(percent);
                setHeaderAlpha(currentY, maxY);
            }
        });
        // Title starts fully transparent and fades in while scrolling
        animator = new ObjectAnimator();
        // A zero-duration animator acts as an instant setter of the title's alpha and is reused by
        // setNameColor on every scroll.
        animator.setTarget(title);
        animator.setDuration(0);
        animator.setPropertyName("alpha");
        animator.setFloatValues(0f);
        animator.start();
    }

    // Header content fades out completely after 40% of the scroll range
    private void setHeaderAlpha(int currentY, int maxY) {
        // With currentY 60 of maxY 300, 0.2 becomes 0.5 after scaling, so alpha is 0.5. At 120
        // alpha reaches 0, and anything further would go negative and is clamped to 0.
        float percent = (float) currentY / (maxY);
        percent = percent * 2.5f;
        percent = 1f - percent;
        if (percent < 0) {
            percent = 0;
        }
        headerView.setHeaderContentAlpha(percent);
    }

    /**
     * Sets the title's alpha to the scroll fraction by restarting the shared animator, so the
     * title is fully opaque only at the end of the range.
     */
    private void setNameColor(float percent) {
        animator.setFloatValues(percent);
        animator.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in init.
        UserController.getInstance().removeDataNotifier(this);
    }

    private void initView() {
        // Both children go into the same container with no visibility set here; showPublish,
        // called right after, decides which one is seen. The note list has its refresh and
        // over-scroll turned off.
        publishFragment = NoteListFragment.getFragment("publishNote", true);
        publishFragment.setOverScrollEnable(false);
        publishFragment.setRefreshFlag(BaseNoDataRefreshFragment.FLAG_UNABLE);
        publishFragment.setPadding(0, DensityUtil.dip2px(activity, 10), 0, 0);
        gameFragment = new GameGridFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_root, gameFragment).add(R.id.fragment_root, publishFragment).commit();
    }

    private void loadData() {
        // An id wins over a name. With neither, nothing is requested and the children are never
        // told that loading finished.
        if (userId > 0) {
            UserController.getInstance().getUserById(userId, new ClientUtils.RequestCallback<Long>() {
                @Override
                public void onSuccess(Long aLong) {
                    // The callback delivers the user id, and setData then reads what the
                    // controller holds for it. Both children are told the outcome along with this
                    // fragment's id.
                    setData(aLong);
                    publishFragment.setInfoLoadFinish(userId, true);
                    gameFragment.setsetInfoLoadFinish(userId, true);
                }

                @Override
                public void onFailed(int code, String msg) {
                    publishFragment.setInfoLoadFinish(userId, false);
                    gameFragment.setsetInfoLoadFinish(userId, false);
                }
            });
        } else if (!TextUtils.isEmpty(userName)) {
            UserController.getInstance().getUserByName(userName, new ClientUtils.RequestCallback<Long>() {
                @Override
                public void onSuccess(Long userId) {
                    // Storing the resolved id lets notifyDataChange and a later onShow work by id
                    // instead of by name.
                    UserCenterFragment.this.userId = userId;
                    setData(userId);
                    publishFragment.setInfoLoadFinish(userId, true);
                    gameFragment.setsetInfoLoadFinish(userId, true);
                }

                @Override
                public void onFailed(int code, String msg) {
                    // Here userId is the field, which is still non-positive because this branch
                    // only runs when no id was set.
                    publishFragment.setInfoLoadFinish(userId, false);
                    gameFragment.setsetInfoLoadFinish(userId, false);
                }
            });
        }
    }

    private void setData(long userId) {
        // Reads what UserController holds for this id, so it relies on a completed lookup. Counts
        // are shown as plain decimal text, and the nickname passes through CommonUtils.decode.
        UserExtInfo userExtInfo = UserController.getInstance().getData(userId);
        UserInfo userInfo = UserController.getInstance().getInfoData(userId);
        title.setText((CommonUtils.decode(userExtInfo.getNickName())));
        headerView.setData(userExtInfo, userInfo);
        publishCount.setText(userExtInfo.getNoteCount() + "");
        collectionCount.setText(userExtInfo.getFollowsGameCount() + "");
        followCount.setText(userExtInfo.getFollowCount() + "");
        funsCount.setText(userExtInfo.getFunsCount() + "");
        // Each button gets an action URL for FollowsAndFunsActivity carrying the user id and a
        // type of follows or funs, so one activity serves both lists.
        Map<String, String> followsMap = new HashMap<>();
        followsMap.put("id", String.valueOf(userId));
        followsMap.put("type", "follows");
        followsBtn.setAction(ActivityOperateAction.getActivityActionUrl(FollowsAndFunsActivity.class.getName(), followsMap));
        Map<String, String> funsMap = new HashMap<>();
        funsMap.put("id", String.valueOf(userId));
        funsMap.put("type", "funs");
        funsBtn.setAction(ActivityOperateAction.getActivityActionUrl(FollowsAndFunsActivity.class.getName(), funsMap));
    }

    /**
     * The early returns make a repeat request for the visible tab a no-op, leaving the tabs and
     * the scroll container untouched. The very first call only goes through for true, since
     * isPublishShow starts false.
     */
    private void showPublish(boolean showPublish) {
        if (showPublish) {
            if (isPublishShow) {
                return;
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.show(publishFragment);
            transaction.hide(gameFragment);
            transaction.commit();
            isPublishShow = true;
            scrollableTitleView.setScrollableContainer(publishFragment);
        } else {
            if (!isPublishShow) {
                return;
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.show(gameFragment);
            transaction.hide(publishFragment);
            transaction.commit();
            isPublishShow = false;
            scrollableTitleView.setScrollableContainer(gameFragment);
        }
        // Exactly one tab ends up selected, matching the visible child.
        showPublistBtn.setSelected(showPublish);
        showCollectionBtn.setSelected(showPublish ? false : true);
    }

    @OnClick(R.id.user_center_publish)
    public void onShowPublistClicked(View view) {
        showPublish(true);
    }

    @OnClick(R.id.user_center_collection)
    public void onShowCollectionClicked(View view) {
        showPublish(false);
    }

    @OnClick(R.id.back_btn)
    public void onBackClicked(View view) {
        // Closes the whole host activity, not just this fragment.
        activity.finish();
    }

    private void setUserId(long userId) {
        this.userId = userId;
    }

    private void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void onShow() {
        // Retries the load when either child shows its no-data view, for instance after a failed
        // lookup.
        if (publishFragment.isNoDataViewShow() || gameFragment.isNoDataViewShow()) {
            loadData();
        }
    }

    @Override
    public void notifyDataChange() {
        // Uses the current field, which on a name-based page holds the resolved id only after a
        // successful lookup.
        setData(userId);
    }

    @Override
    public void deleteData(int type, long... infoId) {

    }

    @Override
    public void addData(int type, long... infoId) {

    }


}
