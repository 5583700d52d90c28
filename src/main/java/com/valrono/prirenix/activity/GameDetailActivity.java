/*
 * Shows one game's detail screen: a collapsing header, a title that fades in as the user scrolls,
 * and three tabs (notes, GL info, summary) held in a ViewPager. onCreate registers the activity
 * with GameController and builds the header and title views. It then reads data_id from the
 * intent's data URI, starts loading the game detail, and builds the pager. On success the load
 * fills the header and title, hands the detail to each tab fragment, enables tab switching and
 * shows the publish menu; on failure the fragments are told the load failed. notifyDataChange
 * refreshes the header from GameController until onDestroy unregisters it.
 */
package com.valrono.prirenix.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.game.GameDetial;
import com.valrono.prirenix.cache.GameInfoCache;
import com.valrono.prirenix.component.game.GameDetailHeader;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.controllor.ImageProcessController;
import com.valrono.prirenix.fragment.GLFragment;
import com.valrono.prirenix.fragment.GameSummaryFragment;
import com.valrono.prirenix.fragment.NoteListFragment;
import com.valrono.prirenix.menu.PromotedMenuLayout;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.PublishNoteHelper;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.view.CustomViewPager;
import com.valrono.prirenix.view.SelectableLayout;
import com.valrono.prirenix.view.scrollable.ScrollableHelper;
import com.valrono.prirenix.view.scrollable.ScrollableLayout;
import com.valrono.prirenix.view.scrollable.ScrollableTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameDetailActivity extends BaseActivity implements DataNotifier {

	private long gameId;
	/**
	 * Becomes true on the first successful load and is never reset here.
	 */
	private boolean enable;

	@ViewInject(R.id.viewpager)
	private CustomViewPager viewPager;
	@ViewInject(R.id.prompt_menu)
	private PromotedMenuLayout menuLayout;
	/**
	 * Page indexes in fragmentList order; setSelect uses the same 0, 1 and 2 as literals.
	 */
	private final int POSITION_DYNAMIC = 0;
	private final int POSITION_GL = 1;
	private final int POSITION_SUMMARY = 2;
	@ViewInject(R.id.gl_layout)
	private SelectableLayout glLayout;
	@ViewInject(R.id.dynamic_layout)
	private SelectableLayout dynamicLayout;
	@ViewInject(R.id.summary_layout)
	private SelectableLayout sumaryLayout;

	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	private NoteListFragment dynamicFragment;

	private GLFragment glFragment;

	private GameSummaryFragment summaryFragment;

	@ViewInject(R.id.scrollable_title_layout)
	private ScrollableTitleView scrollableTitleView;

	private GameDetailHeader header;

	@ViewInject(R.id.title)
	private TextView title;

	private View titleBar;

	private static final String TAG = "GameDetailActivity";

	private Game game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_detail_fragment_layout);
		ViewUtils.inject(this);
		GameController.getInstance().addDataNotifier(this);
		// initView comes first because the load's success callback writes to header and title,
		// both of which are set up there.
		initView();
		initData();
		initViewPager();
	}

	private void initView() {
		menuLayout.setVisibility(View.GONE);
		header = new GameDetailHeader(this);
		scrollableTitleView.setHeaderView(header);
		titleBar = View.inflate(this, R.layout.user_center_title_bar, null);
		// ViewUtils.inject with a view looks up the activity's @ViewInject fields inside that
		// inflated view, here the title bar and below the footer.
		ViewUtils.inject(this, titleBar);
		scrollableTitleView.setTitleView(titleBar, null);
		View footerView = View.inflate(this, R.layout.game_detial_footer_view, null);
		ViewUtils.inject(this, footerView);
		scrollableTitleView.setContentView(footerView);
		scrollableTitleView.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
			@Override
			public void onScroll(int currentY, int maxY) {
				// Scroll progress, from 0 at the top to 1 at maxY, drives both the title's fade-in
				// and the header's fade-out.
				float percent = currentY / (float) maxY;
				setNameColor(percent);
				setHeaderAlpha(currentY, maxY);
			}
		});
		// Starts the title fully transparent before any scroll.
		setNameColor(0);
	}

	/**
	 * Called only after a successful load, so the publish menu stays hidden otherwise and game is
	 * already set when an item is used.
	 */
	private void setMenu(){
		menuLayout.setVisibility(View.VISIBLE);
		menuLayout.setMenuMarginBottom(getResources().getDimensionPixelSize(R.dimen.menu_margin_bottom));
		menuLayout.setMenuOpenBgAlpha(0.85f);
		menuLayout.addMainItem(R.drawable.fabu_selector);
		menuLayout.setTouchOutsideCancleable(true);
		menuLayout.setOnMenuItemClickListener(new PromotedMenuLayout.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClickListener(int id, boolean isMainMenu) {
				// Taps on the main button are ignored here; only the sub-items act.
				if (!isMainMenu) {
					// A user who is not logged in is sent to login instead of publishing, and the
					// menu is closed either way.
					if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
						CommonUtils.openLoginRegisteActiviy(GameDetailActivity.this);
						menuLayout.closeMenu();
					}else{
						// The loaded game is handed to PublishNoteHelper before any capture flow
						// starts; onDestroy calls destoryGame on the same helper.
						PublishNoteHelper.getInstance().setGame(game);
						if (id == R.id.camera_icon) {
							Map<String,String> param = new HashMap<>();
							param.put("isGamePublish",String.valueOf(true));
							// Each item builds an action URI naming an ImageProcessController
							// method with string parameters and runs it through ActionUtils.
							// Camera calls startCamera, while album and video call startAlbum,
							// with video adding isVideoAlbum.
							String action = ControllerAction.getActionUri(ImageProcessController.class.getName(),"startCamera",param);
							ActionUtils.runAction(GameDetailActivity.this,action);
						} else if (id == R.id.album_icon) {
							Map<String,String> param = new HashMap<>();
							param.put("isGamePublish",String.valueOf(true));
							param.put("imgClickAction",CropActivity.class.getName());
							String action = ControllerAction.getActionUri(ImageProcessController.class.getName(),"startAlbum",param);
							ActionUtils.runAction(GameDetailActivity.this,action);
						} else if (id == R.id.video_icon) {
							Map<String,String> param = new HashMap<>();
							param.put("isPublish",String.valueOf(true));
							param.put("imgClickAction",CropActivity.class.getName());
							param.put("isVideoAlbum",String.valueOf(true));
							String action = ControllerAction.getActionUri(ImageProcessController.class.getName(),"startAlbum",param);
							ActionUtils.runAction(GameDetailActivity.this,action);
						}
						menuLayout.closeMenu();
					}
				}
			}
		});
	}

	private void setHeaderAlpha(int currentY, int maxY) {
		// The header fades 2.5 times faster than the scroll: at 20% scrolled, alpha is 1 − 0.5 =
		// 0.5, and from 40% on it is clamped to 0.
		float alpha = 2.5f * (currentY / (float) maxY);
		alpha = 1 - alpha;
		if (alpha < 0) {
			alpha = 0;
		}
		header.setHeaderContentAlpha(alpha);
	}

	// White title text whose alpha follows the scroll percentage
	private void setNameColor(float percent) {
		// The percent sets the alpha byte of a white color. For example, 0.5 gives alpha = 127 and
		// color 0x7FFFFFFF, which is half-transparent white.
		int alpha = (int) (255 * percent);
		int color = (alpha << 24) + 0xffffff;
		title.setTextColor(color);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GameController.getInstance().removeDataNotifier(this);
		PublishNoteHelper.getInstance().destoryGame();
		ToastUtils.dismissProgress();
	}

	@OnClick(R.id.left)
	public void onBackClicked(View view) {
		finish();
	}

	private void initData() {
		Uri uri = getIntent().getData();
		try {
			// A missing or non-numeric data_id throws, is logged with the URI, and skips both the
			// load and the event; the finally block still requests a garbage collection.
			gameId = Long.parseLong(uri.getQueryParameter("data_id"));
			load(gameId);
			// Reports a LEVEL_POSSIBLE "game_from" event carrying gameId.
			handleEvent(EventHandler.LEVEL_POSSIBLE, "game_from");
		} catch (Exception e) {
			Log.e(TAG, "GameDetailActivity initData error " + uri, e);
			return;
		} finally {
			System.gc();
		}
	}

	private void handleEvent(int level, String code) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("gameId", gameId);
		EventHandler.instance.handleEvent(level, code, map);
	}

	private void load(long gameId) {
		// The progress indicator is dismissed in both callbacks and again in onDestroy.
		ToastUtils.showProgress();
		GameController.getInstance().getGameDetail(gameId, new ClientUtils.RequestCallback<GameDetial>() {
			@Override
			public void onSuccess(GameDetial data) {
				game = data.getGame();
				// The game is cached by its id, but the header is filled from
				// GameController.getData for that id, not directly from the response.
				GameInfoCache.getInstance().add(game.getGameId(), game);
				header.setData(GameController.getInstance().getData(data.getGame().getGameId()));
				enable = true;
				title.setText(data.getGame().getName());
				ToastUtils.dismissProgress();
				// Each tab receives its part of the detail with a success flag; on failure the
				// same methods get null data and false.
				dynamicFragment.setInfoLoadFinish(gameId, true);
				glFragment.setInfoLoadFinish(data.getGlInfo(), true);
				summaryFragment.setGameDetialFinish(data, true);
				setMenu();
			}

			@Override
			public void onFailed(int status, String des) {
				ToastUtils.dismissProgress();
				dynamicFragment.setInfoLoadFinish(gameId, false);
				glFragment.setInfoLoadFinish(null, false);
				summaryFragment.setGameDetialFinish(null, false);
			}
		});
	}


	private void initViewPager(){
		dynamicFragment = NoteListFragment.getFragment("gameNote",true);
        dynamicFragment.setOverScrollEnable(false);
        glFragment = new GLFragment();
        summaryFragment = new GameSummaryFragment();
        fragmentList.add(dynamicFragment);
        fragmentList.add(glFragment);
        fragmentList.add(summaryFragment);
		viewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
		viewPager.setSlidable(false);
        // A limit of 3 keeps all three fragments loaded when switching tabs.
        viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Every fragment in fragmentList must implement ScrollableContainer, since the
				// scroll header switches to the selected page's container through this cast.
				scrollableTitleView.setScrollableContainer((ScrollableHelper.ScrollableContainer) fragmentList.get(position));
				setSelect(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// ViewPager fires no page-selected event for the first page, so its tab state and scroll
		// container are set here by hand.
		setSelect(POSITION_DYNAMIC);
		scrollableTitleView.setScrollableContainer(
				(ScrollableHelper.ScrollableContainer) dynamicFragment);
	}

	@OnClick(R.id.dynamic_layout)
	public void onDynamicClicked(View view){
		// Tab clicks act only once enable is set, and they jump with setCurrentItem(..., false),
		// without smooth scrolling; the page listener then updates the tabs.
		if (enable)
			viewPager.setCurrentItem(POSITION_DYNAMIC,false);
	}

	@OnClick(R.id.summary_layout)
	public void onSummaryClicked(View view){
		if (enable)
			viewPager.setCurrentItem(POSITION_SUMMARY,false);
	}

	@OnClick(R.id.gl_layout)
	public void onGLClicked(View view){
		if (enable)
			viewPager.setCurrentItem(POSITION_GL,false);
	}

	private void setSelect(int position) {
		dynamicLayout.setSelected(position == 0);
		glLayout.setSelected(position == 1);
		sumaryLayout.setSelected(position == 2);
	}

	@Override
	public void notifyDataChange() {
		// Re-reads the game for this screen's gameId from GameController on any change notice.
		Game game = GameController.getInstance().getData(gameId);
		header.setData(game);
	}

	@Override
	public void deleteData(int type, long... ids) {

	}

	@Override
	public void addData(int type, long... ids) {

	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * Serves the three fragments from fragmentList in order.
	 */
	class PageAdapter extends FragmentPagerAdapter {

		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

}
