/*
 * Shows the signed-in user's level screen: a scrolling header with the user's data, plus a footer
 * with two tabs that switch between a growth-history fragment and a level fragment. onCreate
 * issues a user request by id, then builds the views and fragments. When that request succeeds, it
 * fills the header and may start a two-step guide. The guide first highlights the
 * level-introduction text. If the user does not close it, the screen switches to the level tab and
 * highlights the header's get-value icon. Dismissing that second step without closing opens
 * GetGrowValueActivity. currentFragment is shared state, and the scroll container reads it so
 * scrolling follows whichever tab is visible.
 */
package com.valrono.prirenix.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.level.UserLevelHeader;
import com.valrono.prirenix.controllor.GuideProcessControllor;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.fragment.BaseNoDataRefreshFragment;
import com.valrono.prirenix.fragment.GrowHistoryFragment;
import com.valrono.prirenix.fragment.LevelFragment;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.view.SelectableLayout;
import com.valrono.prirenix.view.guide.GuideWindow;
import com.valrono.prirenix.view.scrollable.ScrollableHelper;
import com.valrono.prirenix.view.scrollable.ScrollableTitleView;

/**
 * 类名：UserLevelActivity.java
 */
public class UserLevelActivity extends BaseActivity {
	/**
	 * Kept so the anonymous Runnable and listener classes below can pass this activity as a
	 * Context, since inside them `this` is the inner object.
	 */
	private Context context = this;
	@ViewInject(R.id.grow_layout)
	private SelectableLayout growLayout;
	@ViewInject(R.id.level_layout)
	private SelectableLayout levelLayout;

	private GrowHistoryFragment historyFragment;
	private LevelFragment levelFragment;
	/**
	 * Always either historyFragment or levelFragment once init has run; set by init and
	 * showFragment and read by LevelScrollableContainer.
	 */
	private BaseNoDataRefreshFragment currentFragment;

	private UserLevelHeader headerView;
	@ViewInject(R.id.scrollable_title_layout)
	private ScrollableTitleView scrollableTitleView;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.level_intorduce)
	private TextView levelIntorduce;
	@ViewInject(R.id.mygrow_value)
	private TextView myGrowValue;

	private View titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_level);
		// Must run before init, which uses the injected tab layouts and text views.
		ViewUtils.inject(this);
		loadUserData();
		init();
	}

	@Override
	protected boolean isWhiteTitleBg() {
		return true;
	}

	@OnClick(R.id.title_back)
	public void onBackCilcied(View v) {
		finish();
	}

	/**
	 * Expects exactly two flags, index 0 for the grow tab and index 1 for the level tab; passing
	 * fewer throws ArrayIndexOutOfBoundsException.
	 */
	private void setSelected(boolean... flags) {
		growLayout.setSelected(flags[0]);
		levelLayout.setSelected(flags[1]);
	}

	@OnClick({ R.id.grow_layout, R.id.level_layout })
	public void onSelectedClick(View view) {
		switch (view.getId()) {
		case R.id.grow_layout:
			setSelected(true, false);
			showFragment(true);
			break;
		case R.id.level_layout:
			setSelected(false, true);
			showFragment(false);
			break;
		}
	}

	private void init() {
		headerView = new UserLevelHeader(this);
		scrollableTitleView.setHeaderView(headerView);
		titleBar = View.inflate(this, R.layout.level_title_layout, null);
		// Second injection pass over the separately inflated title bar, so annotated fields whose
		// views live in that layout are bound from it.
		ViewUtils.inject(this, titleBar);
		scrollableTitleView.setTitleView(titleBar, title);
		scrollableTitleView.setFloatBarBgChangeable(true);
		scrollableTitleView.setFloatBarBgColor(getResources().getColor(
				R.color.theme_color_transparent));
		// Opaque white in ARGB.
		scrollableTitleView.setTitleTextColor(0xFFFFFFFF);
		title.setText(R.string.user_level);
		View v = View.inflate(this, R.layout.user_level_footview, null);
		// Binds the annotated fields whose views sit in the footer layout, which is not part of
		// the activity's content view.
		ViewUtils.inject(this, v);
		scrollableTitleView.setContentView(v);
		scrollableTitleView.setScrollableContainer(new LevelScrollableContainer());

		historyFragment = new GrowHistoryFragment();
		levelFragment = new LevelFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// levelFragment is placed and then hidden while historyFragment is added, so the history
		// tab is visible first, matching setSelected(true, false) below.
		transaction.replace(R.id.fragment_root, levelFragment);
		transaction.add(R.id.fragment_root, historyFragment);
		transaction.hide(levelFragment);
		transaction.commit();
		currentFragment = historyFragment;
		setSelected(true, false);
	}

	/**
	 * true shows history and hides level, false does the opposite; both branches update
	 * currentFragment so the scroll container follows the visible tab.
	 */
	private void showFragment(boolean isShowHistory) {
		if (isShowHistory) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.show(historyFragment);
			transaction.hide(levelFragment);
			transaction.commit();
			currentFragment = historyFragment;
		} else {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.show(levelFragment);
			transaction.hide(historyFragment);
			transaction.commit();
			currentFragment = levelFragment;
		}
	}

	class LevelScrollableContainer implements ScrollableHelper.ScrollableContainer {
		@Override
		public View getScrollableView() {
			return currentFragment.getScrollableView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void loadUserData() {
		long userId = AccountManager.getInsatnce().getCurrentUserExtInfo().getUserId();
		UserController.getInstance().getUserById(userId, new ClientUtils.RequestCallback<Long>() {

			@Override
			public void onSuccess(Long id) {
				// The callback only delivers the id; the user data is then read from
				// UserController by that id.
				UserExtInfo userExtInfo = UserController.getInstance().getData(id);
				headerView.setData(userExtInfo);
				initLevelIntorduce();
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
			}
		});
	}

	/**
	 * 等级介绍的引导步骤
	 */
	public void initLevelIntorduce() {
		// The guide runs only when this preference is set; nothing in this class clears it.
		boolean shouldShow = PreferenceUtils.getShouldShowLevelIntroduceGuide(this);
		if (shouldShow) {
			// The view rects below are read only when this runnable runs, 300 ms after posting.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 高亮区域
					Rect highLightRect = new Rect();
					levelIntorduce.getGlobalVisibleRect(highLightRect);
					int left_eage = 30;
					int right_eage = 30;
					int top_eage = 10;
					int bottom_eage = 10;
					// Pads the highlight by 30 px left and right and 10 px top and bottom; a text
					// rect (100,200,300,240) becomes (70,190,330,250).
					highLightRect.left -= left_eage;
					highLightRect.top -= top_eage;
					highLightRect.right += right_eage;
					highLightRect.bottom += bottom_eage;

					Rect skipRect = new Rect();
					myGrowValue.getGlobalVisibleRect(skipRect);
					Bitmap arrowBtm = BitmapFactory.decodeResource(getResources(),
							R.drawable.tip_level_introduce);
					int techdir_left_eage = 30;
					int techdir_bottom_eage = 10;
					int techdir_right_eage = 50;
					// The arrow image box starts 30 px right of the grow-value text and 10 px
					// below the highlight, ends 50 px inside the highlight's right edge, and is as
					// tall as the bitmap; with highlight bottom 250, right 330 and grow-value
					// right 150, it is (180,260,280,260+height).
					Rect techdirRect = new Rect(skipRect.right + techdir_left_eage, highLightRect.bottom
							+ techdir_bottom_eage, highLightRect.right - techdir_right_eage, highLightRect.bottom
							+ techdir_bottom_eage + arrowBtm.getHeight());

					Bitmap close = BitmapFactory
							.decodeResource(getResources(), R.drawable.btn_cancle);
					Rect closeRect = GuideProcessControllor.getPostCloseRect(context, close);

					GuideProcessControllor.showLevelIntroduceGuide(context, highLightRect, arrowBtm, techdirRect, close,
							closeRect, new GuideWindow.OnDismissListener() {
								
								@Override
								public void onDismiss(boolean isClickHighLight, boolean isClickClose, int maxStep) {
									// Closing ends the guide; any other dismissal moves to the
									// level tab and chains the grow-value step.
									if (isClickClose) {//点击关闭
										
									} else {
										setSelected(false, true);
										showFragment(false);
										initGetGrowValue();
									}
								}
							});
				}
			}, 300);
		}
	}

	/**
	 * 赚取成长值引导
	 */
	public void initGetGrowValue() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				Rect highLightRect = new Rect();
				// The header's get-value icon is highlighted with 10 px of padding on every side.
				headerView.getIvGetValue().getGlobalVisibleRect(highLightRect);
				int left_eage = 10;
				int top_eage = 10;
				int right_eage = 10;
				int bottom_eage = 10;
				highLightRect.left -= left_eage;
				highLightRect.top -= top_eage;
				highLightRect.right += right_eage;
				highLightRect.bottom += bottom_eage;

				Rect leftRect = new Rect();
				myGrowValue.getGlobalVisibleRect(leftRect);
				Rect rightRect = new Rect();
				levelIntorduce.getGlobalVisibleRect(rightRect);

				Bitmap arrowBtm = BitmapFactory.decodeResource(getResources(), R.drawable.tip_get_grow_value);
				Rect skipRect = new Rect();
				// The arrow box spans from 40 px left of the grow-value text to 10 px past the
				// horizontal middle of the level-introduction text; for that text at left 400,
				// right 600, the right edge is 400 + 100 + 10 = 510.
				skipRect.left = leftRect.left - 40;
				skipRect.top = highLightRect.bottom + 10;
				skipRect.right = rightRect.left + (rightRect.right - rightRect.left) / 2 + 10;
				skipRect.bottom = highLightRect.bottom + 10 + arrowBtm.getHeight();

				Bitmap close = BitmapFactory.decodeResource(getResources(), R.drawable.btn_cancle);
				Rect closeRect = GuideProcessControllor.getPostCloseRect(context, close);

				GuideProcessControllor.showGrowValueGuide(context, highLightRect, arrowBtm, skipRect, close,
						closeRect, new GuideWindow.OnDismissListener() {
							
							@Override
							public void onDismiss(boolean isClickHighLight, boolean isClickClose, int maxStep) {
								// Closing ends the guide; otherwise an action URL for
								// GetGrowValueActivity with no extra data is built and run.
								if (isClickClose) {//点击关闭
									
								} else {
									/* 进入赚取成长值页面 */
									String url = ActivityOperateAction.getActivityActionUrl(
											GetGrowValueActivity.class.getName(), null);
									ActionUtils.runAction(context, url);
								}
							}
						});
			}
		}, 300);
	}
}
