/*
 * Builds a two-page public square screen. The recommend page holds a banner carousel, hot-activity
 * and star-user grids, three topic tiles and a scrolling note list; the rank-list page is backed
 * by a child fragment. onCreateView inflates both pages, injects their views and wires the pager
 * and tab indicator. The recommend header is first filled from a cached JSON file on a background
 * thread, then replaced by server data fetched on pull-to-refresh, with isAttached and
 * isRecommendGetSuccess deciding whether a result may still touch the views. Danmu animation and
 * banner auto-scroll are started and stopped on resume, pause, show, hide and page changes.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.activity.GameDetialActivity;
import com.valrono.prirenix.activity.HotTopicAvtivity;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.activity.SearchActivity;
import com.valrono.prirenix.activity.StarUserActivity;
import com.valrono.prirenix.bean.recommend.RecommendBean;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.activity.WebViewActivity;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.utlis.storage.FileUtils;
import com.valrono.prirenix.view.CustomViewPager;
import com.valrono.prirenix.view.NoteLayout2;
import com.valrono.prirenix.view.SimpleTableView;
import com.valrono.prirenix.view.autoscrollviewpager.AutoScrollViewPager;
import com.valrono.prirenix.view.shapeimageview.CustomShapeImageView;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;
import com.valrono.prirenix.viewpagerindicator.TabPageIndicator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements NoteLayout2's click callbacks for the note list, and View.OnClickListener for the
 * sticky title bars built in addStickViews.
 */
public class PublicSquareFragment extends BaseStateFragment implements
		NoteLayout2.NoteClickListener,View.OnClickListener{

	/**
	 * Kept from onCreateView so the page, header and banner builders can inflate more layouts
	 * later.
	 */
	private LayoutInflater inflater;
	
	// 周边广场推荐界面和个人排行榜
	private static int PAGE_RANKLIST = 1;
	/**
	 * Page indices match the order in which initPagerView adds the views: the recommend page at 0,
	 * the rank list at 1.
	 */
	private static int PAGE_RECOMEND = 0;

	// 广告栏-活动-用户-话题
	private final static int RECOMEND_TYPE_BANNER = 1;
	private final static int RECOMEND_TYPE_ACTIVE = 2;
	private final static int RECOMEND_TYPE_USER = 3;
	private final static int RECOMEND_TYPE_TOPIC = 4;

	// 限制显示数
	private final static int RECOMEND_BANNER_LIMIT = 4;
	/**
	 * Each limit is sent paired with the type at the same index in getRecommendOnServer.
	 */
	private final static int RECOMEND_TOPIC_LIMIT = 3;
	private final static int RECOMEND_ACTIVE_LIMIT = 3;
	private final static int RECOMEND_USER_LIMIT = 5;

	// -----------Pager BEGIN-----
	@ViewInject(R.id.indicator)
	private TabPageIndicator indicator;

	@ViewInject(R.id.viewpager)
	private CustomViewPager viewPager;
	/**
	 * Tab titles, loaded from a string array the first time the indicator asks for a page title.
	 */
	private String[] titles;
	private PublicSquarePagerAdapter adapter;

	/**
	 * Pages of the outer pager: index 0 is the recommend view, index 1 the rank list view.
	 */
	private List<View> views = new ArrayList<View>();

	//---------------Recomend BEGIN-------------------
	@ViewInject(R.id.recomend_note_layout)
	private NoteLayout2 recomendLayout;

	//positon1-广告栏
	@ViewInject(R.id.autoscroll_banner_pager)
	private AutoScrollViewPager autoScrollBanner;
	@ViewInject(R.id.banner_indicator_parent)
	private LinearLayout bannerIndiactorParent;
	/**
	 * One dot per banner item, rebuilt whenever the banner list changes; setCurrentBannerIndicator
	 * marks just one as selected.
	 */
	private List<View> indicators = new ArrayList<View>();
	private AutoScrollpagerAdapter asAdapter;
	
	//position2-hot activie
	@ViewInject(R.id.hot_active_table)
	private SimpleTableView hotActiveTableView;
	
	//position3-user
	@ViewInject(R.id.user_stars_table)
	private SimpleTableView userStarTableView;
	
	//position4-topic
	@ViewInject(R.id.topic_left_img)
	private ImageView topicLeftImageView;
	@ViewInject(R.id.topic_left_text)
	private TextView topicLeftTextView;
	
	@ViewInject(R.id.topic_right_top_img)
	private ImageView topicRightTopImageView;
	@ViewInject(R.id.topic_right_top_text)
	private TextView topicRightTopTextView;
	
	@ViewInject(R.id.topic_right_bottom_img)
	private ImageView topicRightBottomImageView;
	@ViewInject(R.id.topic_right_bottom_text)
	private TextView topicRightBottomTextView;
	
	@ViewInject(R.id.hot)
	private TextView hotTextView;
	@ViewInject(R.id.newest)
	private TextView newTextView;
	
	//stick views and controls
	private TextView stickNoteHotTextView;
	/**
	 * Hot/newest tabs inside the sticky note title bar; they mirror hotTextView and newTextView so
	 * that both copies show the same selection.
	 */
	private TextView stickNoteNewTextView;
	//---------------Recomend END-------------------
	
	//--------------Rank BEGIN--------------
	private RankListFragment rankListFragment;
	//--------------Rank END--------------
	
	private int currentPage = PAGE_RECOMEND;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.public_square_fragment_layout,
				null);
		// ViewUtils fills the @ViewInject fields found in this root view and binds the @OnClick
		// methods; the page and header views are injected the same way once they are inflated.
		ViewUtils.inject(this, view);

		// Order matters: the pages must exist before setViewPager hands them to the adapter, and
		// the adapter must be set before setIndicator reads its titles.
		initPagerView();
		setViewPager();
		setIndicator();

		// Marks the note layout as attached; onDetach clears this again.
		setNoteLayoutAttach(true);
		setFragmentRootFitSystemWindow(view, true);
		return view;
	}


	private void initPagerView() {
		// Cleared so that a recreated view does not append a second pair of pages.
		views.clear();

		View hotView = inflater.inflate(R.layout.public_square_recomend_view,
				null);
		ViewUtils.inject(this, hotView);
		views.add(hotView);

		View newestView = inflater.inflate(
				R.layout.public_square_rank_list_view, null);
		ViewUtils.inject(this, newestView);
		views.add(newestView);

		setPagerView();
	}

	private void setPagerView() {
		setRecomendView();
	}

	private void setRecomendView() {
		recomendLayout.setNoteClickListener(this);
		View hotHeader = inflater.inflate(R.layout.public_square_header, null);
		ViewUtils.inject(this, hotHeader);
		// The header holding the banner, the grids and the topic tiles scrolls as the first row of
		// the note list.
		recomendLayout.getListView().addHeaderView(hotHeader);
		
		// Must run after the header has been injected, because it configures the banner and table
		// views found there.
		setRecomendHeader();
		recomendLayout.setOnRefreshListener(new NoteLayout2.onRefreshListener() {
			@Override
			public void onRefresh() {
				// 推荐请求数据
				getRecommendOnServer();		
			}
		});
		// The stick views must be built before setSelectedView, which also sets the selection on
		// the sticky hot/newest text views.
		addStickViews();
		//默认选中
		setSelectedView(NoteLayout2.NOTE_TYPE_HOT);
		
		//从本地加载
		showStoreRecomend();
	}

	/**
	 * Builds the title bars handed to recomendLayout; stickIds and stickViews are parallel arrays,
	 * so each view is paired with the id at the same index. Clicks on them reach onClick, which
	 * dispatches on the clicked view's id.
	 */
	private void addStickViews() {
		//获取推荐标题的，并添加点击事件
		View stickUserView = View.inflate(getActivity(), R.layout.user_star_title, null);
		stickUserView.setOnClickListener(this);
		View stickTopicView = View.inflate(getActivity(), R.layout.hot_topic_title, null);
		stickTopicView.setOnClickListener(this);
		View stickActiveView = View.inflate(getActivity(), R.layout.hot_active_title, null);
		stickActiveView.setOnClickListener(this);
		View stickNoteView = View.inflate(getActivity(), R.layout.note_title, null);
		stickNoteHotTextView = (TextView) stickNoteView.findViewById(R.id.hot);
		stickNoteHotTextView.setOnClickListener(this);
		stickNoteNewTextView = (TextView) stickNoteView.findViewById(R.id.newest);
		stickNoteNewTextView.setOnClickListener(this);
		//更新title
		int[] stickIds = new int[]{
				R.id.more_user_star,R.id.more_hot_topic,R.id.more_hot_active,
				R.id.note_title
		};
		View[] stickViews = new View[]{
				stickUserView,stickTopicView,stickActiveView,
				stickNoteView
		};
		recomendLayout.setStickViews(stickIds, stickViews);
	}

	private void setRecomendHeader() {
		// 5 * 1000 = 5000 between automatic banner turns.
		autoScrollBanner.setInterval(5 * 1000);
		autoScrollBanner.setSlideBorderMode(2);
		autoScrollBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				//select indicator
				setCurrentBannerIndicator(getRealBannerPos(position));
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		// Fixed grids with auto-fit off: 4 x 1 cells for star users and 3 x 1 for hot activities.
		userStarTableView.setAutoFitColsRows(false);
		userStarTableView.setColsAndRows(4, 1);
		
		hotActiveTableView.setColsAndRows(3, 1);
		hotActiveTableView.setAutoFitColsRows(false);
	}

	private void setViewPager() {
		
		// Keeps an adapter that is already set, so repeated calls don't replace the one the pager
		// holds.
		if(viewPager.getAdapter() == null){
			if(adapter == null){
				adapter = new PublicSquarePagerAdapter();
			}
			viewPager.setAdapter(adapter);
		}
		viewPager.setSlidable(true);
		
	}

	private void setIndicator() {
		
		// Page changes are observed through the indicator's listener below rather than on the
		// pager directly.
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Set first because both calls below branch on currentPage.
				currentPage = position;
				setDanmuStateOnpageSelected();
				checkShoudRefrshWhenPageChange();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
	}

	/**
	 * On the rank page, looks up the child fragment on first use, then tells it that it is shown.
	 */
	private void checkShoudRefrshWhenPageChange() {
		if(currentPage == PAGE_RANKLIST){
			if(rankListFragment == null){
				getRankListFragment();
			}
			rankListFragment.onShow();
		}
		
	}

	private void getRankListFragment() {
		// The rank fragment lives in the rank list page layout and is found by id through the
		// child fragment manager.
		rankListFragment = (RankListFragment) getChildFragmentManager().findFragmentById(R.id.rank_list_fragment);
	}

	/**
	 * Switching to the rank page stops the note animation; returning to the recommend page resumes
	 * it and the banner.
	 */
	private void setDanmuStateOnpageSelected() {
		
		if(currentPage == PAGE_RANKLIST){
			recomendLayoutStopDanmu();
		}else if(currentPage == PAGE_RECOMEND){
			recommendLayoutStartDanmu();
			bannerStartScroll();
		}
		
	}

	/**
	 * Does nothing while the animation runs; a previously started animation is restarted,
	 * otherwise it is started for the first time.
	 */
	private void recommendLayoutStartDanmu() {
		if(!recomendLayout.isDanmuRunning()){
			if(recomendLayout.isDanmuStarted()){
				recomendLayout.reStartDanmu();
			}else{
				recomendLayout.startDanmu();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Read by changeData and showStoreData so that results arriving while detached don't touch
		// the views.
		isAttached = true;
	}

	private void setNoteLayoutAttach(boolean b) {
		recomendLayout.setAttached(b);
	}

	public void onResume() {
		super.onResume();

		startDanmu();
		refreshData();
		bannerStartScroll();
	}

	public void startDanmu() {
		// Only the recommend page has the animation, so nothing happens while the rank page is
		// current.
		if (currentPage != PAGE_RANKLIST) {
			recommendLayoutStartDanmu();
		}
	}

	public void stopDanmu() {
		if (currentPage != PAGE_RANKLIST) {
			recomendLayoutStopDanmu();
		}
	}

	private void recomendLayoutStopDanmu() {
		if (recomendLayout.isDanmuRunning()) {
			recomendLayout.stopDanmu();
		}
	}

	public void onPause() {
		super.onPause();
		// Stops the animation and banner scrolling while paused; onResume starts both again.
		stopDanmu();
		bannerStopScroll();
	}

	private void refreshData() {
		// shouldRefresh starts true, so only the first resume with a usable network reloads the
		// note list; later resumes skip it.
		if (shouldRefresh && CommonUtils.isNetworkCanUse(getActivity())) {
			recomendLayout.refreshDataWhitNoHeader();
			shouldRefresh = false;
		}
	}

	/**
	 * Serves the two prebuilt pages from views; the View itself is the page key, which is why
	 * isViewFromObject compares identity.
	 */
	class PublicSquarePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Looks the page up by position, which matches the object because the page list is
			// fixed once built.
			View view = views.get(position);
			container.removeView(view);
		}

		@Override
		public CharSequence getPageTitle(int postion) {
			if (titles == null) {
				titles = getResources().getStringArray(
						R.array.public_square_pager_titles);
			}
			return titles[postion];
		}

	}

	@Override
	public void onClick(View view) {
		// Handles clicks on the sticky title bars; the header copies of these controls are bound
		// through the @OnClick methods, so both routes end in the same helpers.
		switch (view.getId()) {
		case R.id.more_hot_active:
			//热点活动
			intentToMoreActive();
			break;
		case R.id.more_hot_topic:
			//热门话题
			intentToMoreTopic();
			break;
		case R.id.hot:
			//最热
			changeToHot();
			break;
		case R.id.newest:
			//最新
			changeToNew();
			break;
		case R.id.more_user_star:
			//热点用户
			intentToMorUser();
			break;
		}
	}

	/**
	 * Mirrors onResume and onPause for visibility changes, starting and stopping only the note
	 * animation.
	 */
	public void onShow() {
		super.onShow();
		startDanmu();
	}

	public void onHidden() {
		super.onHidden();
		stopDanmu();
	}

	public void onDetach() {
		super.onDetach();
		setNoteLayoutAttach(false);
		// Cleared after the note layout is detached, so pending network or file results are
		// ignored by changeData.
		isAttached = false;
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDanmuViewClick(int x, int y, NoteData data) {
		// x and y pass the tap position to the detail screen; comment clicks send 0, 0 with a
		// different action tag.
		NoteDetailActivity.startNoteDetailActivity(getActivity(), data, x, y, "action_img");
	}

	@Override
	public void onCommentViewClick(NoteData data) {
		NoteDetailActivity.startNoteDetailActivity(getActivity(), data, 0, 0, "action_btn");
	}

	@Override
	public void onPraiseViewClick(NoteData data, boolean isPraised) {
		
	}

	@Override
	public void onGameViewClick(NoteData data) {
		// Notes without note info have no game id, so the click is ignored.
		if (data.getNoteInfo() != null) {
			GameDetialActivity.toGameDetial(getActivity(), data.getNoteInfo()
					.getGameId());
		}
	}

	@Override
	public void onUserClick(NoteData data) {
	}

	@OnClick(R.id.search_container)
	public void onSearchClick(View view){
		SearchActivity.toSearchActivity(getActivity());
	}
	
	// ----------------RECOMEND BEGIN------------------
	
	private boolean shouldRefresh = true;
	/**
	 * isRecommendGetSuccess is false while a request is in flight and true once server data has
	 * been applied; cached data is shown only while it is false, so a late cache read never
	 * overwrites server data.
	 */
	private boolean isRecommendGetSuccess;
	private boolean isAttached;
	
	private void getRecommendOnServer() {
		if (CommonUtils.isNetworkCanUse(getActivity())) {
			// Reset before the request so that changeData accepts the response.
			isRecommendGetSuccess = false;
			//1-banner,2-active,3-user,4-topic
			//请求参数
			int[] types = new int[]{
					RECOMEND_TYPE_BANNER,RECOMEND_TYPE_ACTIVE,
					RECOMEND_TYPE_USER,RECOMEND_TYPE_TOPIC
			};
			// Limits pair with types by index: banner 1 with 4 items, activity 2 with 3, user 3
			// with 5, topic 4 with 3.
			int[] limits = new int[]{
					RECOMEND_BANNER_LIMIT,RECOMEND_ACTIVE_LIMIT,
					RECOMEND_USER_LIMIT,RECOMEND_TOPIC_LIMIT
			};
			String url = CommonUrl.getRecommendUrl(types, limits);
			ClientUtils.get(getActivity(), url, new ClientUtils.RequestCallback<RecommendBean>() {
				
				@Override
				public void onSuccess(RecommendBean recommendBean) {
					// changeData must run before the flag is set, since it returns early once
					// isRecommendGetSuccess is true.
					changeData(recommendBean);
					isRecommendGetSuccess = true;
				}
				
				@Override
				public void onFailed(int code, String msg) {
					
				}
			}, RecommendBean.class);
		}
	}

	/**
	 * Shared by the server callback and the cached-file path; synchronized so the two don't
	 * interleave their view updates. Each section reads the list stored under "recommend" plus its
	 * type number, for example type 2 under recommend2. Cached data passes through here too, so it
	 * is written back to the file unchanged.
	 */
	private synchronized void changeData(RecommendBean recommendBean) {
		if(isAttached && !isRecommendGetSuccess){
			setAutoScrollBanner(recommendBean.getData().get("recommend1"));
			setHotActiveTableView(recommendBean.getData().get("recommend2"));
			setUser(recommendBean.getData().get("recommend3"));
			setTopic(recommendBean.getData().get("recommend4"));
			//存储到本地
			storeRecomend(recommendBean);
		}
	}

	// 广告栏
	private void setAutoScrollBanner(List<RecommendInfo> list) {
		// The pages are built before the dots, and the dot count equals the list size, so each
		// banner item has one dot.
		setAutoScrollpager(list);
		setAutoScrollIndicator(list.size());
	}

	private List<View> autoScrollBanners = new ArrayList<View>();

	private void setAutoScrollpager(List<RecommendInfo> list) {
		
		// The shared list is cleared and refilled, and a new adapter is created, so the pager
		// keeps no pages from an earlier response.
		autoScrollBanners.clear();
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < list.size(); i++) {
			final RecommendInfo info = list.get(i);
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.public_square_autoscroll_banner_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.autoscroll_banner_image);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// Placeholder shown until loadImage fills the view; an empty URL leaves it in place.
			iv.setImageResource(R.drawable.note_default_icon);
			
			String url = CommonUtils.getNotePicUrl(info.getBucket(), info.getImageUrl());
			loadImage(iv,url);
			
			TextView tv = (TextView) view
					.findViewById(R.id.autoscroll_banner_text);
			tv.setText(CommonUtils.decode(info.getContent()));
			tv.setVisibility(View.VISIBLE);
			// The info is stored on the view so that the click handler can read it back from the
			// tag.
			view.setTag(info);
			view.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(isLogin()){
						if (v.getTag() != null) {
							RecommendInfo info = (RecommendInfo) v.getTag();
							WebViewActivity.showWeb(getActivity(), info.getLink());
						}
					}
				}
			});
			views.add(view);
		}
		autoScrollBanners.addAll(views);
		asAdapter = new AutoScrollpagerAdapter();
		autoScrollBanner.setAdapter(asAdapter);
		// Starts at the first page, matching setAutoScrollIndicator, which selects dot 0.
		autoScrollBanner.setCurrentItem(0);
		
		bannerStartScroll();
	}
	
	private void bannerStartScroll() {
		autoScrollBanner.startAutoScroll();
	}
	
	private void bannerStopScroll() {
		autoScrollBanner.stopAutoScroll();
	}
	
	private void setAutoScrollIndicator(int size) {
		bannerIndiactorParent.removeAllViews();
		indicators.clear();
		// Each dot is a square of this size, with 10 px margins on each side; its selector
		// drawable shows the selected state.
		int w_h = getResources().getDimensionPixelSize(R.dimen.hot_autoscroll_banner_indicator_h_w);
		for (int i = 0; i < size; i++) {
			LinearLayout indicator = new LinearLayout(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w_h, w_h);
			params.setMargins(10, 0, 10, 0);
			indicator.setLayoutParams(params);
			bannerIndiactorParent.addView(indicator);
			indicator.setBackgroundResource(R.drawable.autoscroll_banner_indicator_selector);
			indicators.add(indicator);
		}
		
		//default selected first
		setCurrentBannerIndicator(0);
	}

	class AutoScrollpagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return autoScrollBanners.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Folds the pager position onto the item list; with 4 banners, position 6 maps to 6 %
			// 4 = 2.
			int realPos = getRealBannerPos(position);
			View view = autoScrollBanners.get(realPos);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}
	
	/**
	 * Selects the dot at pos and deselects the rest; a pos outside the list deselects all of them.
	 */
	private void setCurrentBannerIndicator(int pos){
		for(int i = 0;i < indicators.size();i++){
			indicators.get(i).setSelected(pos == i);
		}
	}

	// ---------------HotActive--------------------
	private void setHotActiveTableView(List<RecommendInfo> list) {

		// Cleared first, so each call shows only the items of the latest list.
		hotActiveTableView.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			final RecommendInfo info = list.get(i);
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.hot_active_table_item, null);
			CustomShapeImageView icon = (CustomShapeImageView) view
					.findViewById(R.id.hot_active_icon);
			TextView text = (TextView) view.findViewById(R.id.hot_active_text);
			
			String url = CommonUtils.getScaleNotePicUrl(info.getBucket(), info.getImageUrl(), 150, 0);
			
			// When the image name is not an http URL, the icon draws only its border.
			icon.setOnlyDrawBorder(!CommonUtils.isHttpUrl(info.getImageUrl()));
			
			loadImage(icon,url);
			
			text.setText(CommonUtils.decode(info.getContent()));
			hotActiveTableView.addView(view);
			view.setTag(info);
			view.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isLogin()){
						// info is captured as a final local, so each cell opens its own link, and
						// only after the login check.
						WebViewActivity.showWeb(getActivity(), info.getLink());
					}
				}
			});
		}
	}

	// ---------------User Star--------------------
	private void setUser(List<RecommendInfo> list) {
		userStarTableView.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			final RecommendInfo info = list.get(i);
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.user_star_table_item, null);
			CustomShapeImageView icon = (CustomShapeImageView) view
					.findViewById(R.id.user_star_icon);
			TextView text = (TextView) view.findViewById(R.id.user_star_name);
			String bucket = info.getBucket();
			String name   = info.getImageUrl();
			// Avatar URL for a circular image scaled to 100.
			String url = CommonUtils.getScaleCircleAvatarUrl(bucket, name, 100);
			icon.setOnlyDrawBorder(!CommonUtils.isHttpUrl(name));
			icon.setOnlyDrawBorder(!CommonUtils.isHttpUrl(info.getImageUrl()));
			loadImage(icon,url);

			text.setText(CommonUtils.decode(info.getContent()));
			userStarTableView.addView(view);

			view.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isLogin()){
						WebViewActivity.showWeb(getActivity(), info.getLink());
					}
				}
			});
		}

	}

	// ---------------HotTopic--------------------
	private void setTopic(List<RecommendInfo> list) {

		// Only the first three entries fill the fixed tiles (left, right-top, right-bottom); extra
		// entries are ignored, and missing ones leave their tiles unchanged.
		for (int i = 0; i < list.size(); i++) {
			if (i == 0) {
				setTopic(list.get(i), topicLeftImageView, topicLeftTextView);
			} else if (i == 1) {
				setTopic(list.get(i), topicRightTopImageView,
						topicRightTopTextView);
			} else if (i == 2) {
				setTopic(list.get(i), topicRightBottomImageView,
						topicRightBottomTextView);
			}
		}
	}

	private void setTopic(final RecommendInfo info, ImageView iv, TextView tv) {
		String url = CommonUtils.getNotePicUrl(info.getBucket(), info.getImageUrl());
		loadImage(iv, url);
		
		// The caption is made visible here, so a tile shows no caption until its topic arrives.
		tv.setVisibility(View.VISIBLE);
		tv.setText(CommonUtils.decode(info.getContent()));
		iv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isLogin()){
					WebViewActivity.showWeb(getActivity(), info.getLink());
				}
			}
		});
	}
	
	private void loadImage(ImageView iv,String url){
		// Null or empty URLs are skipped, leaving whatever image the view already has.
		if(!TextUtils.isEmpty(url)){
			ImageGetter.fetchBitmap(getActivity(), iv, url);
		}
	}

	//-------------Reocmend--onClick-----------------
	@OnClick(R.id.more_user_star)
	private void onMoreUserStarClick(View view){
		// Header copy of the star-user title; the sticky copy reaches the same helper through
		// onClick.
		intentToMorUser();
	}
	
	@OnClick(R.id.more_hot_topic)
	private void onMoreTopicClick(View view){
		intentToMoreTopic();
	}
	
	@OnClick(R.id.more_hot_active)
	private void onMoreActiveClick(View view){
		intentToMoreActive();
	}
	
	@OnClick(R.id.hot)
	private void onHotClick(View view){
		changeToHot();
	}
	
	@OnClick(R.id.newest)
	private void onNewClick(View view){
		changeToNew();
	} 
	
	private void intentToMorUser(){
		if(isLogin()){
			StarUserActivity.getStarIntent(getActivity());
		}
	}
	
	private void intentToMoreTopic(){
		if(isLogin()){
			HotTopicAvtivity.toHotTopicActivity(getActivity());
		}
	}
	
	private void intentToMoreActive(){
	}
	
	private void changeToHot(){
		// Updates the selection on both the header and the sticky tabs, then switches the list's
		// note type.
		setSelectedView(NoteLayout2.NOTE_TYPE_HOT);
		changeNote(NoteLayout2.NOTE_TYPE_HOT);
	}
	
	private void changeToNew(){
		setSelectedView(NoteLayout2.NOTE_TYPE_NEW);
		changeNote(NoteLayout2.NOTE_TYPE_NEW);
	}
	
	private void setSelectedView(int type) {
		hotTextView.setSelected(type == NoteLayout2.NOTE_TYPE_HOT);
		newTextView.setSelected(type == NoteLayout2.NOTE_TYPE_NEW);
		stickNoteHotTextView.setSelected(type == NoteLayout2.NOTE_TYPE_HOT);
		stickNoteNewTextView.setSelected(type == NoteLayout2.NOTE_TYPE_NEW);
	}
	
	private void changeNote(int type) {
		recomendLayout.setCurrentNoteType(type);
	}
	//--------------UTILS-------------------------
	private int getRealBannerPos(int position) {
		// Maps a pager position to an item index; for example, 9 with 4 items gives 1.
		return position % autoScrollBanners.size();
	}
	
	/**
	 * Returns true for an available account; otherwise shows a login prompt and returns false, and
	 * each recommend link click checks this first.
	 */
	private boolean isLogin(){
		AccountManager am = AccountManager.getInsatnce();
		if(am.getAccountInfo().isAvailable()){
			return true;
		}else{
			SVProgressHUD.showInfoWithStatus(getActivity(), R.string.please_login);
			return false;
		}
	}
	// ----------------RECOMEND END------------------
	
	//---------------Store the Recommend-------------
	private void storeRecomend(final RecommendBean recommendBean){
		// The file I/O runs on its own thread so that the UI thread is not blocked. The old file
		// is deleted, then rewritten with the whole bean as one fastjson string; exceptions are
		// swallowed.
		new Thread(){
			public void run() {
				String path = FileUtils.getRecomendFile().getPath();
				if(!TextUtils.isEmpty(path)){
					File file = new File(path);
					FileWriter fw = null;
					try {
						if(file.exists()){
							file.delete();
						}
						fw = new FileWriter(file);
						String beanStr = JSON.toJSONString(recommendBean);
						fw.write(beanStr);
						fw.flush();
					} catch (Exception e) {
					}finally{
						try {
							fw.close();
						} catch (Exception e2) {
						}
					}					
				}
			};
		}.start();
	}
	
	private void showStoreData(final RecommendBean recommendBean){
		if(!isRecommendGetSuccess && isAttached){
			// The file is read on a background thread, so the view update is posted to the UI
			// thread; changeData checks the flags again, because server data may arrive in
			// between.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					changeData(recommendBean);
				}
			});
		}
	}
	
	private void showStoreRecomend() {
		new Thread(){
			public void run() {
				String path = FileUtils.getRecomendFile().getPath();
				if(!TextUtils.isEmpty(path)){
					File file = new File(path);
					FileReader fr = null;
					
					try {
						fr = new FileReader(file);
						BufferedReader br = new BufferedReader(fr);
						// Reads a single line, matching the single-line JSON that storeRecomend
						// writes; any failure, including a missing file, is swallowed and nothing
						// is shown.
						String jsonStr = br.readLine();
						final RecommendBean recommendBean = JSON.parseObject(jsonStr, RecommendBean.class);
						showStoreData(recommendBean);						
					} catch (Exception e) {
					}finally{
						try {
							fr.close();
						} catch (Exception e2) {
						}
					}					
				}
			};
		}.start();
	}
	//---------------Store the Recommend-------------
}
