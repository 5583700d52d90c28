/*
 * Builds the header above a RecyclerView list: a search box, a looping banner with dot indicators,
 * hot games, topics, four activity slots, a raiders section and a note tab, all inflated from one
 * layout. setData fills these sections from a map of id lists, and CommonController resolves each
 * id. After each content or visibility change, a one-shot pre-draw listener records where the
 * section tabs sit. The nested scroll listener, handed out by getOnScrollListener, turns scroll
 * deltas into a clamped scrollY. It uses the recorded offsets to show one floating tab copy,
 * supplied through setFloatBars, and pushes that copy up as the next section arrives.
 */
package com.valrono.prirenix.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.prirenix.common.familiarrecyclerview.Utils;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.BucketDiagramListActivity;
import com.valrono.prirenix.activity.HotActiveActivity;
import com.valrono.prirenix.activity.MoreRaidersActivity;
import com.valrono.prirenix.activity.SearchActivity;
import com.valrono.prirenix.activity.TopicActivity;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.fightpic.BucketDiagramTitleBean;
import com.valrono.prirenix.bean.game.HotGame;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.component.active.DiscoveryActiveItem;
import com.valrono.prirenix.component.bucket.BucketDiagramLayout;
import com.valrono.prirenix.component.game.HotGameList;
import com.valrono.prirenix.component.raiders.HotRaidersView;
import com.valrono.prirenix.component.seach.SearchView;
import com.valrono.prirenix.component.topic.HotTopicLayout;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.view.convenientbanner.ConvenientBanner;
import com.valrono.prirenix.view.convenientbanner.holder.CBViewHolderCreator;
import com.valrono.prirenix.view.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotHeader extends LinearLayout {
	private BucketDiagramLayout hot_bucket_diagram;
	private SearchView searchView;
	private ConvenientBanner bannerView;
	private LinearLayout indicatorLayout;
	private HotGameList hotGameList;

	private List<View> indicators = new ArrayList<>();
	private MoreTab moreTopic;
	private HotTopicLayout hotTopicLayout;
	private MoreTab moreActive;
	private MoreTab moreRaiders;
	private DiscoveryActiveItem activeItem1;
	private DiscoveryActiveItem activeItem2;
	private DiscoveryActiveItem activeItem3;
	private DiscoveryActiveItem activeItem4;
	private HotRaidersView hotRaidersView;

	/**
	 * Tops of the topic, active, raiders and note tabs, stored by getOffset. They stay 0 until the
	 * first pre-draw pass, so before then every scrollY of 0 or more falls into the note band of
	 * checkShow.
	 */
	private int OFFSET_TOPIC;

	private int OFFSET_ACTIVE;

	private int OFFSET_RAIDERS;

	private int OFFSET_NOTE;

	/**
	 * Height of the topic tab, used for every floating tab: it is the width of the push-up band
	 * before each offset and the shift given to the tab above.
	 */
	private int TAB_HEIGHT;
	private OnScrollListener onScrollListener;

	private Context context;
	private NoteTab moreNote;
	private View raiderLine;
	/**
	 * False once the raiders section is hidden; the scroll listener then skips the raiders band
	 * and lets the active band run up to OFFSET_NOTE.
	 */
	private boolean raiderFlag = true;
	/**
	 * Full height of this header, also stored by getOffset; it is the upper bound for scrollY.
	 */
	private int mineHeight;
	private boolean shouldGetOffset = true;

	public HotHeader(Context context) {
		super(context);
		init(context);
	}

	public HotHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HotHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@SuppressLint("NewApi")
	public HotHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		onScrollListener = new OnScrollListener();
		View view = View.inflate(this.context, R.layout.hot_header, this);
		hot_bucket_diagram = (BucketDiagramLayout) view.findViewById(R.id.hot_bucket_diagram);
		searchView = (SearchView) view.findViewById(R.id.search_view);
		bannerView = (ConvenientBanner) view.findViewById(R.id.bannerView);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.indicator);
		hotGameList = (HotGameList) view.findViewById(R.id.hot_game_list);
		moreTopic = (MoreTab) view.findViewById(R.id.tab_hot_topic);
		hotTopicLayout = (HotTopicLayout) view.findViewById(R.id.hot_topic_layout);
		moreActive = (MoreTab) view.findViewById(R.id.tab_new_active);
		moreRaiders = (MoreTab) view.findViewById(R.id.tab_hot_raiders);
		activeItem1 = (DiscoveryActiveItem) view.findViewById(R.id.active_item1);
		activeItem2 = (DiscoveryActiveItem) view.findViewById(R.id.active_item2);
		activeItem3 = (DiscoveryActiveItem) view.findViewById(R.id.active_item3);
		activeItem4 = (DiscoveryActiveItem) view.findViewById(R.id.active_item4);
		moreNote = (NoteTab) view.findViewById(R.id.note_tab);
		hotRaidersView = (HotRaidersView) view.findViewById(R.id.hot_raiders);
		raiderLine = view.findViewById(R.id.raider_line);
		setView();
		getOffset();
	}

	/**
	 * Registers a pre-draw listener that removes itself on its first call, so each getOffset call
	 * measures once, after the next layout. Returning false cancels the draw pass in which the
	 * values were read. setData and setRaidersLayoutFlag call this again because filling or hiding
	 * sections moves the tabs below them.
	 */
	private void getOffset(){
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				getViewTreeObserver().removeOnPreDrawListener(this);
				OFFSET_TOPIC = moreTopic.getTop();
				OFFSET_ACTIVE = moreActive.getTop();
				OFFSET_RAIDERS = moreRaiders.getTop();
				OFFSET_NOTE = moreNote.getTop();
				TAB_HEIGHT = moreTopic.getHeight();
				mineHeight = getHeight();
				return false;
			}
		});
	}


	public void setOnModeClickListener(NoteTab.OnModeClickListener listener){
		moreNote.setOnModeClickListener(listener);
	}
	
	public RecyclerView.OnScrollListener getOnScrollListener() {
		return onScrollListener;
	}

	/**
	 * Runs once from init. The banner loops, can be paged by hand and gets 200 as its scroll
	 * duration. The three MoreTabs and the bucket-diagram view get action URLs built from activity
	 * class names.
	 */
	private void setView() {
		searchView.setSearchInputTextHint(R.string.search);
		bannerView.setScrollDuration(200);
		bannerView.setCanLoop(true);
		bannerView.setManualPageable(true);
		moreTopic.setTitle(R.string.hot_topic);
		moreActive.setTitle(R.string.new_active);
		moreRaiders.setTitle(R.string.hot_raiders);
		moreNote.setTitle(R.string.casual_look);

		moreActive.setAction(getActivityAction(HotActiveActivity.class));
		moreTopic.setAction(getActivityAction(TopicActivity.class));
		moreRaiders.setAction(getActivityAction(MoreRaidersActivity.class));

		hot_bucket_diagram.setAction(getActivityAction(BucketDiagramListActivity.class));

		String action = ActivityOperateAction.getActivityActionUrl(
				SearchActivity.class.getName(), null);
		searchView.setBgSearchAction(action);
	}

	/**
	 * Builds an action URL for the named activity with a null second argument; setFloatBars wires
	 * the floating tabs the same way.
	 */
	private String getActivityAction(Class clazz){
		return  ActivityOperateAction.getActivityActionUrl(
				clazz.getName(), null);
	}

	/**
	 * Each section reads its own key, and a missing key yields null. Banner, games, topics and
	 * activities then stay as they were, while raiders are hidden. Offsets are measured again
	 * afterwards because the new content changes section heights.
	 */
	public void setData(Map<String, List<Long>> map) {
		setBannerView(map.get("recommend_1"));
		setHotGame(map.get("recommend_7"));
		setTopicView(map.get("recommend_4"));
		setActiveView(map.get("recommend_2"));
		setRaidersView(map.get("recommend_9"));
		getOffset();
	}

	public void setBucketDiagramTitle(BucketDiagramTitleBean bucketDiaBean) {
		hot_bucket_diagram.setContent(bucketDiaBean);
	}

	/**
	 * Ids are resolved one by one, and ids with no RecommendInfo are dropped, so the page and dot
	 * counts follow the resolved list. Example: five ids with one unresolved give four pages and
	 * four dots. A null or empty id list leaves the banner untouched.
	 */
	private void setBannerView(List<Long> bannerInfo) {
		if (bannerInfo != null && bannerInfo.size() > 0) {
			List<RecommendInfo> list = new ArrayList<>();
			for (int i = 0; i < bannerInfo.size(); i++) {
				long id = bannerInfo.get(i);
				RecommendInfo info = CommonController.getInstance()
						.getRecommendInfo("recommend_1", id);
				if (info != null) {
					list.add(info);
				}
			}
			// Page 0 matches the dot that setBannerIndicator selects at the end of this method.
			bannerView.setcurrentitem(0);
			bannerView.setPages(new CBViewHolderCreator<BannerHolder>() {
				@Override
				public BannerHolder createHolder() {
					return new BannerHolder();
				}
			}, list);

			bannerView.setBackgroundColor(Color.WHITE);
			bannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// Keeps the dot row in step with the page being shown.
					setIndicatorSelected(position);
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			setBannerIndicator(list.size());
		}
	}

	/**
	 * Copies four fields of each resolved RecommendInfo into a HotGame and skips unresolved ids;
	 * an empty result is still passed to hotGameList.
	 */
	private void setHotGame(List<Long> gameInfo) {
		if (gameInfo != null) {
			List<HotGame> list = new ArrayList<>();
			for (int i = 0; i < gameInfo.size(); i++) {
				long id = gameInfo.get(i);
				RecommendInfo info = CommonController.getInstance().getRecommendInfo("recommend_7",
						id);
				if (info != null) {
					HotGame hotGame = new HotGame();
					hotGame.setGameId(info.getGameId());
					hotGame.setIcoBucket(info.getIcoBucket());
					hotGame.setIcoUrl(info.getIcoUrl());
					hotGame.setName(info.getName());
					list.add(hotGame);
				}
			}
			hotGameList.setData(list);
		}
	}


	/**
	 * Rebuilds the dot row from scratch, so repeated setData calls do not pile up dots. The list
	 * and the layout hold the same views in the same order, which setIndicatorSelected relies on.
	 */
	private void setBannerIndicator(int size) {
		indicators.clear();
		indicatorLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			BannerIndicatorView indicatorView = new BannerIndicatorView(context);
			indicators.add(indicatorView);
			indicatorLayout.addView(indicatorView);
		}
		setIndicatorSelected(0);
	}

	/**
	 * Exactly one dot is selected when pos is in range; an out-of-range pos clears them all.
	 * forceLayout marks each dot for a fresh layout pass.
	 */
	private void setIndicatorSelected(int pos) {
		for (int i = 0; i < indicators.size(); i++) {
			indicators.get(i).setSelected(pos == i);
			indicators.get(i).forceLayout();
		}
	}

	/**
	 * Builds one entry per id, in id order, and hands the whole list to the topic layout.
	 */
	private void setTopicView(List<Long> topicInfo) {
		if (topicInfo != null) {
			List<RecommendInfo> list = new ArrayList<>();
			for (int i = 0; i < topicInfo.size(); i++) {
				RecommendInfo info = CommonController.getInstance().getRecommendInfo("recommend_4",
						topicInfo.get(i));
				list.add(info);
			}
			hotTopicLayout.setData(list);
		}
	}

	/**
	 * Supplies the floating tab copies that are shown while scrolling. Call it before the scroll
	 * listener receives events, because checkShow uses these tabs without null checks. Only the
	 * active and topic copies get actions here.
	 */
	public void setFloatBars(MoreTab topicTab, MoreTab activeTab, MoreTab raidersTab,
							 NoteTab noteTab, View floatTabParent) {
		this.onScrollListener.topicTab = topicTab;
		this.onScrollListener.activeTab = activeTab;
		this.onScrollListener.raidersTab = raidersTab;
		this.onScrollListener.noteTab = noteTab;
		this.onScrollListener.floatTabParent = floatTabParent;
		this.onScrollListener.activeTab.setAction(getActivityAction(HotActiveActivity.class));
		this.onScrollListener.topicTab.setAction(getActivityAction(TopicActivity.class));
	}

	private void setActiveView(List<Long> activeInfo) {
		if (activeInfo != null) {
			// Always fills all four fixed slots: ids past the fourth are ignored, and slots
			// without an id get null. Example: two ids fill slots 1 and 2 and pass null to slots 3
			// and 4. A null list leaves all four unchanged.
			for (int i = 0; i < 4; i++) {
				RecommendInfo info = null;
				if (i < activeInfo.size()) {
					info = CommonController.getInstance().getRecommendInfo("recommend_2", activeInfo.get(i));
				}
				if (i == 0) {
					activeItem1.setData(info);
					activeItem1.setEvent(EventHandler.LEVEL_POSSIBLE, "clickHotActive1");
				} else if (i == 1) {
					activeItem2.setData(info);
					activeItem2.setEvent(EventHandler.LEVEL_POSSIBLE, "clickHotActive2");
				} else if (i == 2) {
					activeItem3.setData(info);
					activeItem3.setEvent(EventHandler.LEVEL_POSSIBLE, "clickHotActive3");
				} else if (i == 3) {
					activeItem4.setData(info);
					activeItem4.setEvent(EventHandler.LEVEL_POSSIBLE, "clickHotActive4");
				}
			}
		}
	}

	/**
	 * A null or empty list hides the raiders section. A non-empty list only sets data and leaves
	 * visibility as it was, so showing a hidden section again takes setRaidersLayoutFlag(true).
	 */
	private void setRaidersView(List<Long> raidersInfo) {
		if (raidersInfo != null) {
			List<RecommendInfo> raiders = new ArrayList<>();
			if (raidersInfo.isEmpty()) {
				setRaidersLayoutFlag(false);
			} else {
				for (int x = 0; x < raidersInfo.size(); x++) {
					RecommendInfo info = CommonController.getInstance().getRecommendInfo(
							"recommend_9", raidersInfo.get(x));
					raiders.add(info);
				}
				hotRaidersView.setData(raiders);
			}
		} else {
			setRaidersLayoutFlag(false);
		}
	}

	/**
	 * Toggles the tab, the list and the divider together and stores the flag that the scroll
	 * listener reads. GONE removes their space, so offsets are measured again.
	 */
	public void setRaidersLayoutFlag(boolean flag) {
		raiderFlag = flag;
		if (flag) {
			moreRaiders.setVisibility(VISIBLE);
			hotRaidersView.setVisibility(VISIBLE);
			raiderLine.setVisibility(VISIBLE);
		} else {
			moreRaiders.setVisibility(GONE);
			hotRaidersView.setVisibility(GONE);
			raiderLine.setVisibility(GONE);
		}
		getOffset();
	}

	public void setNoteTabCurrentMode(int mode){
		moreNote.setCureentMode(mode);
	}

	/**
	 * Builds banner pages. createView caches the picture view in a field that UpdateUI writes to,
	 * so each holder must have its view created before it is updated.
	 */
	class BannerHolder implements Holder<RecommendInfo> {
		private PictureView imageView;

		@Override
		public View createView(Context context) {
			View view = View.inflate(context, R.layout.discovery_hot_fragment_banner_view, null);
			imageView = (PictureView) view.findViewById(R.id.pic_view);
			return view;
		}

		@Override
		public void UpdateUI(Context context, int position, RecommendInfo data) {
			String url = data.getBannerImageUrl();
			imageView.setData(url, R.drawable.default_pic_small);
			imageView.setAction(data.getLink());
			imageView.setEvent(EventHandler.LEVEL_POSSIBLE, "clickBanner");
		}
	}

	public ConvenientBanner getBanner() {
		return bannerView;
	}


	/**
	 * Returns the position tracked from scroll deltas, always within 0..mineHeight, not a value
	 * read from the RecyclerView.
	 */
	public int getCurrentY(){
		return onScrollListener.scrollY;
	}

	/**
	 * Resets the tracked position to 0 and reapplies the floating-tab state at once, without
	 * waiting for scroll deltas.
	 */
	public void fastToTop(){
		onScrollListener.fastToTop();
	}

	/**
	 * Tracks a scroll position from deltas instead of querying the list, and from it decides which
	 * floating tab is visible and how far it is pushed.
	 */
	class OnScrollListener extends RecyclerView.OnScrollListener {
		private int scrollY;
		MoreTab topicTab;
		MoreTab activeTab;
		MoreTab raidersTab;
		NoteTab noteTab;
		View floatTabParent;
		private View currentTab;
		private View aboveTab;

		private static final String TAG = "OnScrollListener";

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// While position 0 is first visible, deltas add up and are clamped. Example:
			// mineHeight 1200, scrollY 1150 and dy 100 give 1250, clamped to 1200. Once a later
			// item is first, scrollY is pinned to mineHeight. A negative fvp changes nothing.
			int fvp = Utils.getFirstVisiblePos(recyclerView);
			if (fvp == 0) {
				scrollY += dy;
				scrollY = Math.min(scrollY, mineHeight);
				scrollY = Math.max(0, scrollY);
				if(scrollY >= 0 && scrollY <= mineHeight) {
					onScrolled(scrollY, dy);
				}
			}else if(fvp > 0){
				scrollY = mineHeight;
				onScrolled(scrollY, dy);
			}
		}

		public void fastToTop(){
			scrollY = 0;
			onScrolled(0, 0);
		}

		/**
		 * Order matters: checkShow first sets visibility and the current tab. The raiders copy is
		 * then forced hidden while raiderFlag is false. Last, the current tab is either moved by
		 * dy or reset to 0.
		 */
		public void onScrolled(int scrollY, int dy) {
			currentTab = checkShow(scrollY);
			if (!raiderFlag) {
				raidersTab.setVisibility(View.GONE);
			}
			boolean currentAnim = checkCurrentAnim(scrollY);
			if (currentAnim) {
				doAnim(currentTab, dy);
			} else {
				if (currentTab != null) {
					currentTab.setTranslationY(0);
				}
			}
		}

		/**
		 * True within TAB_HEIGHT before the active offset, the raiders offset (only while that
		 * section is shown) or the note offset. Example: with OFFSET_ACTIVE 900 and TAB_HEIGHT
		 * 100, scrollY 800..899 is where the topic tab gets pushed. No band precedes OFFSET_TOPIC.
		 */
		private boolean checkCurrentAnim(int scrollY) {
			return (scrollY >= OFFSET_ACTIVE - TAB_HEIGHT && scrollY < OFFSET_ACTIVE)
					|| (raiderFlag && scrollY >= OFFSET_RAIDERS - TAB_HEIGHT && scrollY < OFFSET_RAIDERS)
					|| (scrollY >= OFFSET_NOTE - TAB_HEIGHT && scrollY < OFFSET_NOTE);
		}

		/**
		 * The shift is relative: each call subtracts dy from the current translation, so scrolling
		 * down 30 and then up 30 puts the tab back where it was. The int cast drops any fractional
		 * translation.
		 */
		private void doAnim(View tab, int dy) {
			if (tab != null) {
				int translationY = (int) tab.getTranslationY();
				tab.setTranslationY(translationY - dy);
			}
		}

		private void doAboveAnim(View aboveTab, int dy){
			if(aboveTab != null){
				aboveTab.setVisibility(VISIBLE);
				doAnim(aboveTab, dy);
			}
		}

		/**
		 * Picks one floating tab by band. Example with offsets 400, 900, 1500 and 2000: scrollY
		 * 1000 shows the active tab and parks the topic tab at -TAB_HEIGHT. With raiderFlag false,
		 * the active band runs up to 2000 and the note band's above tab becomes activeTab. Below
		 * OFFSET_TOPIC the whole float bar is hidden and null is returned.
		 */
		private View checkShow(int scrollY) {
			View tab = null;
			if (scrollY >= OFFSET_TOPIC && scrollY < OFFSET_ACTIVE) {
				topicTab.setVisibility(View.VISIBLE);
				activeTab.setVisibility(View.GONE);
				raidersTab.setVisibility(View.GONE);
				noteTab.setVisibility(View.GONE);
				floatTabParent.setVisibility(VISIBLE);
				aboveTab = null;
				tab = topicTab;
			} else if (scrollY >= OFFSET_ACTIVE && scrollY < (raiderFlag ? OFFSET_RAIDERS : OFFSET_NOTE)) {
				topicTab.setVisibility(View.GONE);
				activeTab.setVisibility(View.VISIBLE);
				raidersTab.setVisibility(View.GONE);
				noteTab.setVisibility(View.GONE);
				floatTabParent.setVisibility(VISIBLE);
				aboveTab = topicTab;
				aboveTab.setTranslationY(-TAB_HEIGHT);
				tab = activeTab;
			} else if (raiderFlag && scrollY >= OFFSET_RAIDERS && scrollY < OFFSET_NOTE) {
				topicTab.setVisibility(View.GONE);
				activeTab.setVisibility(View.GONE);
				raidersTab.setVisibility(View.VISIBLE);
				noteTab.setVisibility(View.GONE);
				floatTabParent.setVisibility(VISIBLE);
				aboveTab = activeTab;
				aboveTab.setTranslationY(-TAB_HEIGHT);
				tab = raidersTab;
			} else if (scrollY >= OFFSET_NOTE) {
				topicTab.setVisibility(View.GONE);
				activeTab.setVisibility(View.GONE);
				raidersTab.setVisibility(View.GONE);
				noteTab.setVisibility(View.VISIBLE);
				floatTabParent.setVisibility(VISIBLE);
				aboveTab = raiderFlag ? raidersTab : activeTab;
				aboveTab.setTranslationY(-TAB_HEIGHT);
				tab = noteTab;
			}else{
				floatTabParent.setVisibility(GONE);
				aboveTab = null;
			}
			return tab;
		}
	}

}
