/*
 * A fragment with three swipeable pages: a note feed shown by a NoteLayout, an all-games page with
 * a category list and a paged game list, and a grid of followed games that long-press turns into a
 * multi-select delete mode. onCreateView binds views, builds the adapters and pager, and starts a
 * chain of loads: followed games first, then categories from that callback, then the first
 * category's games. followGames is shared: the grid draws it, and each game row checks it to
 * decide its follow button state. Follow changes reported by GameAttentionHelper are stored in
 * changeGameId/changeState and applied when that game's row is next bound. Loading flags let a
 * page switch show a progress HUD for work already running, and isAttached stops network callbacks
 * from touching the UI after detach.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.activity.GameDetialActivity;
import com.valrono.prirenix.activity.MainActivity;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.game.GameCategory;
import com.valrono.prirenix.bean.game.GameCategoryList;
import com.valrono.prirenix.bean.game.FollowGameList;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.manager.GameManager;
import com.valrono.prirenix.oss.OSSUtils;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.ErrorHelper;
import com.valrono.prirenix.utlis.GameAttentionHelper;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.TokenInvalidUtils;
import com.valrono.prirenix.utlis.http.ConfigHttp;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.view.NoteLayout;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;
import com.valrono.prirenix.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives note click callbacks from the NoteLayout and follow-state changes from
 * GameAttentionHelper; it registers with the helper in onCreateView and unregisters in
 * onDestroyView.
 */
public class PrireNixFragment extends BaseStateFragment implements NoteLayout.NoteClickListener, GameAttentionHelper.OnGameAttentionStateChangeListener {

	private static final String TAG = PrireNixFragment.class.getSimpleName();

	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;

	@ViewInject(R.id.indicator)
	private TabPageIndicator indicator;

	/**
	 * Root views of the three pages, in the order new, all, mine, so a page's index matches
	 * NEWVIEW, ALLVIEW and MYVIEW; the pager adapter hands out these same instances instead of
	 * inflating new ones.
	 */
	private List<View> pageViews = new ArrayList<View>();

	/**
	 * Filled lazily by getPageTitle from a string array resource.
	 */
	private String[] titles;

	private FriendCirclePagerAdapter adapter;

	private LayoutInflater inflater;

	@ViewInject(R.id.game_type_list)
	private ListView categoryView;

	@ViewInject(R.id.game_list)
	private LoadMoreListView gameView;

	@ViewInject(R.id.friend_circle_new_note)
	private NoteLayout newNote;

	@ViewInject(R.id.follow_games_grid_view)
	private GridView followView;

	@ViewInject(R.id.all_view_offline_refresh)
	private View allOffLineView;

	@ViewInject(R.id.onLine_view)
	private View allOnLineView;

	@ViewInject(R.id.mine_game_offline)
	private View mineGameOffLineView;

	@ViewInject(R.id.mine_game_online)
	private View mineGameOnLineView;

	@ViewInject(R.id.not_followed_any_game)
	private View notFollowedView;

	private CategoryAdapter categoryAdapter;

	private GameAdapter gameAdapter;

	private HttpUtils httpUtils;

	/**
	 * Replaced as a whole when a category response succeeds; a row's position in the category list
	 * is its index here.
	 */
	private List<GameCategory> categories = new ArrayList<GameCategory>();

	/**
	 * Games cached per category id; each loaded page is appended to that category's list, and a
	 * cached list makes a page-1 load skip the network.
	 */
	private Map<Long, List<Game>> games = new HashMap<Long, List<Game>>();

	/**
	 * Starts at 0 and is compared in setCategorySelected, so tapping the already-current category
	 * does nothing.
	 */
	private long currentCategoryId;

	private GridAdapter gridAdapter;

	/**
	 * Followed games drawn by the grid; game rows call contains on it, so membership depends on
	 * Game's equality.
	 */
	private List<Game> followGames = new ArrayList<Game>();

	/**
	 * Every grid cell view GridAdapter has returned; showCheckBox and disMissCheckBox walk it to
	 * toggle all checkboxes at once.
	 */
	private Set<View> followGameSet = new HashSet<>();

	/**
	 * Bar supplied by MainActivity; injecting into it binds onDeleteOkClick and
	 * onDeleteCancleClick to its buttons.
	 */
	private View deleteLayout;

	/**
	 * Page indices, matching the order in which initPagerView adds the pages.
	 */
	private final int NEWVIEW = 0;

	private final int ALLVIEW = 1;

	private final int MYVIEW = 2;

	/**
	 * State codes sent with follow requests and compared against changeState.
	 */
	private static final int GAME_CANCLE_FOLLOW = 0;

	private static final int GAME_FOLLOW = 1;

	private int currentPos = NEWVIEW;

	/**
	 * Page number for currentCategoryId: reset to 1 when the category changes and incremented by
	 * load-more before each request.
	 */
	private int pageNo = 1;

	private int followGamePage = 1;

	/**
	 * Games requested per page.
	 */
	private int pageSize = 20;

	/**
	 * Game id of a follow change not yet applied; 0 means none is pending, and a newer change
	 * overwrites an older one.
	 */
	private long changeGameId;

	private int changeState;


	/**
	 * Set in onAttach and cleared in onDetach; network callbacks check it before updating views.
	 */
	private boolean isAttached = false;

	private boolean isDeleteMode;

	/**
	 * Every category row view the adapter has returned, so changeStatus can unhighlight all rows
	 * except the tapped one.
	 */
	private Set<View> categoryItems = new HashSet<>();

	/**
	 * Lets CategoryAdapter highlight row 0 on its first bind only.
	 */
	private boolean isFirstLoad = true;

	/**
	 * Lets refreshNote trigger the note auto-refresh just once.
	 */
	private boolean noteShoudRefresh = true;


	private GameManager gameManager;

	/**
	 * Games ticked in delete mode; emptied whenever delete mode ends.
	 */
	private List<Game> checkedList = new ArrayList<>();

	/**
	 * In-flight flags read by the page-change handler to decide whether to show a loading HUD.
	 */
	private boolean isCategoryLoading = false;

	private boolean isGameLoading = false;

	private boolean isMineGameLoading = false;

	/**
	 * Set when a game detail screen is opened.
	 */
	private boolean shoulRefreshGame = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container , Bundle savedInstanceState) {

		this.inflater = inflater;

		View view = inflater.inflate(R.layout.friends_circle_fragment_layout, null);

		// This binds the fields in the fragment layout itself; the page fields are bound later, by
		// initPagerView.
		ViewUtils.inject(this , view);

		// Creates the adapters and managers that every later step here uses.
		init();

		// Needs the host activity to be a MainActivity.
		initDeleteLayout();

		// Injecting each page layout binds the category list, game list, grid, note layout and
		// offline views; the steps below and loadData's callbacks use these fields.
		initPagerView(inflater);

		setViewPager();

		setIndicator();

		setCategoryListView();

		setFollowGridView();

		// Starts the load chain: followed games, then categories, then the first category's games.
		loadData();

		newNote.setAttached(true);

		GameAttentionHelper.getHelper().addListener(this);


		return view;
	}

	/**
	 * The only load started at creation; categories are requested from inside the followed-games
	 * callback.
	 */
	private void loadData(){
		loadFollowGames();
	}

	private void loadFollowGames(){
		isMineGameLoading = true;
		gameManager.getFollowGames(new GameManager.GameCallBack() {
			@Override
			public void onGameCallBack(Map<Long, Game> gameMap) {
				isMineGameLoading = false;
				// A null or empty map leaves followGames as it was, but the views are still
				// updated and categories still load.
				if(gameMap != null && gameMap.size() != 0) {
					// Grid order follows the iteration order of the returned map.
					List<Game> tempList = new ArrayList<>();
					for(Long gameId : gameMap.keySet()){
						Game game = gameMap.get(gameId);
						tempList.add(game);
					}
					followGames.clear();
					followGames.addAll(tempList);
					// Game rows are redrawn too, because their follow button state comes from
					// followGames.
					gameAdapter.notifyDataSetChanged();
					gridAdapter.notifyDataSetChanged();
				}
				setMineGameOffLineView(false);
				setMineGameNoFollowedShow();
				// A result HUD is shown only when the user is on the mine page and a HUD is
				// already up, such as the one checkMineGameLoading shows.
				if(currentPos == MYVIEW && SVProgressHUD.isShowing(getActivity())){
					if(followGames.isEmpty()){
						SVProgressHUD.showInfoWithStatus(getActivity() , R.string.not_followed_any_game);
					}else{
						showToast(true , R.string.loading_mine_games_success);
					}
				}
				// Categories load only after followGames is filled, so the first game rows are
				// bound against the loaded follow set.
				loadCategory();
			}

			@Override
			public void onFailed() {
				// On failure categories are not requested; the offline view's refresh button
				// retries the whole chain.
				setMineGameOffLineView(true);
				isMineGameLoading = false;
				if(currentPos == MYVIEW && SVProgressHUD.isShowing(getActivity())){
					showToast(false , R.string.loading_mine_games_failed);
				}
			}
		});
	}


	/**
	 * Toggles the mine page between the offline view and the grid content; the button listeners
	 * are set again each time the offline view is shown.
	 */
	private void setMineGameOffLineView(boolean show){
		if(show){
			mineGameOffLineView.setVisibility(View.VISIBLE);
			mineGameOnLineView.setVisibility(View.GONE);
			mineGameOffLineView.findViewById(R.id.offline_bt_refresh).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadFollowGames();
					// loadFollowGames sets isMineGameLoading before its request returns, so this
					// call shows the loading HUD.
					checkMineGameLoading();
				}
			});
			mineGameOffLineView.findViewById(R.id.offline_bt_setting_network).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.openNetSettings(getActivity());
				}
			});

		}else{
			mineGameOffLineView.setVisibility(View.GONE);
			mineGameOnLineView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the empty-state view instead of the grid when nothing is followed.
	 */
	private void setMineGameNoFollowedShow(){
		if(followGames.isEmpty()){
			notFollowedView.setVisibility(View.VISIBLE);
			followView.setVisibility(View.GONE);
		}else{
			notFollowedView.setVisibility(View.GONE);
			followView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Must run before the list and grid setup and before loadData, which use these adapters and
	 * the manager.
	 */
	private void init(){
		httpUtils = new HttpUtils();
		ConfigHttp.config(httpUtils);
		categoryAdapter = new CategoryAdapter();
		gameAdapter = new GameAdapter(getActivity());
		gridAdapter = new GridAdapter();

		gameManager = new GameManager(getActivity());
	}

	private void refreshNote(){
		// Runs only while the flag is set and the network is usable; the flag is cleared inside
		// the runnable, one second after posting.
		if(noteShoudRefresh && CommonUtils.isNetworkCanUse(getActivity())){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					newNote.autoRefreshNote();
					noteShoudRefresh = false;
				}
			},1000);
		}
	}

	/**
	 * On returning to the note page, refreshes only if the note layout is showing its offline view
	 * and the network can be used.
	 */
	private void checkShoudRefrshWhenPageChange(){
		if(CommonUtils.isNetworkCanUse(getActivity())){
			if(newNote.isOffLineViewShow()){
				newNote.autoRefreshNote();
			}
		}
	}

	private void initDeleteLayout(){
		// Does nothing when the fragment has no activity; otherwise the activity is cast to
		// MainActivity.
		Activity activity = getActivity();
		if(activity != null){
			MainActivity mainActivity = (MainActivity) activity;
			deleteLayout = mainActivity.getDeleteLayout();
			ViewUtils.inject(this , deleteLayout);
			// The empty click listener makes the bar take its own clicks, so taps on it do not
			// reach the views underneath.
			deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	private void initPagerView(LayoutInflater inflater) {

		// Clearing first keeps a repeated call from adding the pages a second time.
		pageViews.clear();

		View circleNew = inflater.inflate(R.layout.friends_circle_new_view, null);

		ViewUtils.inject(this, circleNew);

		View circleAll = inflater.inflate(R.layout.friends_circle_all_view, null);

		ViewUtils.inject(this, circleAll);

		View circleMine = inflater.inflate(R.layout.friends_circle_mine_view, null);

		ViewUtils.inject(this, circleMine);

		// The order of these adds sets each page's index.
		pageViews.add(circleNew);

		pageViews.add(circleAll);

		pageViews.add(circleMine);

		newNote.setAttached(true);

		newNote.setNoteClickListener(this);

	}

	/**
	 * The pager adapter is created once and set only when the pager has none.
	 */
	private void setViewPager() {

		if (viewPager.getAdapter() == null) {
			if (adapter == null) {
				adapter = new FriendCirclePagerAdapter();
			}
			viewPager.setAdapter(adapter);
		}
	}

	private void setIndicator() {
		indicator.setViewPager(viewPager);

		// Leaving for the note or all page ends delete mode; the all page refreshes list
		// visibility and offline state, shows a HUD if its loads are running, and redraws game
		// rows so a pending follow change is applied.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int current) {
				switch (current) {
					case NEWVIEW:
						currentPos = NEWVIEW;
						if (isDeleteMode) {
							exitDeleteMode();
						}
						checkShoudRefrshWhenPageChange();
						break;
					case ALLVIEW:
						currentPos = ALLVIEW;
						if (isDeleteMode) {
							exitDeleteMode();
						}
						setcategoryViewVisiblity();
						checkCategoryOnLine();
						checkCategoryLoading();
						gameAdapter.notifyDataSetChanged();
						break;
					// The mine page keeps delete mode, shows a HUD if followed games are still
					// loading, and redraws the grid.
					case MYVIEW:
						currentPos = MYVIEW;
						checkMineGameLoading();
						gridAdapter.notifyDataSetChanged();
						break;
				}
			}
		});
	}

	/**
	 * The category list and game list are hidden together until at least one category is loaded.
	 */
	private void setcategoryViewVisiblity(){
		if(categories == null || categories.size() == 0){
			categoryView.setVisibility(View.GONE);
			gameView.setVisibility(View.GONE);
		}else{
			categoryView.setVisibility(View.VISIBLE);
			gameView.setVisibility(View.VISIBLE);
		}
	}

	private void checkCategoryOnLine(){
		// With a usable network this is always false; without one, the offline view appears only
		// if both caches are empty. For example, no network and no categories or games gives true,
		// while no network with categories already cached gives false.
		boolean isOffLine = CommonUtils.isNetworkCanUse(getActivity()) ? false : categories.isEmpty() && games.isEmpty();
		setCategoryOffLineShow(isOffLine);
	}

	private void checkCategoryLoading(){
		if(isGameLoading || isCategoryLoading){
			showCategoryLoading();
		}
	}

	private void showCategoryLoading(){
		SVProgressHUD.showWithStatus(getActivity() , R.string.loading_all_games);
	}

	private void checkMineGameLoading(){
		if(isMineGameLoading){
			SVProgressHUD.showWithStatus(getActivity() , R.string.loading_mine_games);
		}
	}

	/**
	 * Stores only the latest change and redraws game rows; GameHolder.setChangeState applies it
	 * when that game's row is bound, so it stays pending while the row is off screen.
	 */
	@Override
	public void onStateChange(Game game, int type) {
		if(game != null){
			changeGameId = game.getGameId();
			changeState = type;
			gameAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置关注游戏列表
	 */
	private void setFollowGridView() {
		// A tap toggles selection in delete mode and otherwise opens the game's detail; a long
		// press enters delete mode.
		if(followView != null) {
			if (followView.getAdapter() == null) {
				followView.setAdapter(gridAdapter);
				followView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if(isDeleteMode){
							seleteFollowItem(view , position);
						}else{
							Game game = followGames.get(position);
							toGameDetial(game);
						}
					}
				});
				followView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						// The bar and checkboxes are shown before isDeleteMode is set, because
						// showDeleteLayout animates only while delete mode is off.
						showDeleteLayout();
						showCheckBox();
						isDeleteMode = true;
						return false;
					}
				});
			}
		}
	}

	/**
	 * Flips the row's checkbox and mirrors the choice in checkedList; removal matches games by
	 * equality.
	 */
	private void seleteFollowItem(View view , int position){
		FollowGameHolder holder = (FollowGameHolder) view.getTag();
		if(holder.checkBox.isChecked()){
			holder.checkBox.setChecked(false);
			checkedList.remove(followGames.get(position));
		}else{
			holder.checkBox.setChecked(true);
			checkedList.add(followGames.get(position));
		}
	}

	/**
	 * 设置分类
	 */
	private void setCategoryListView() {
		// A tap scrolls the game list to the top, switches the category and moves the highlight to
		// the tapped row.
		if(categoryView != null) {
			if (categoryView.getAdapter() == null) {
				categoryView.setAdapter(categoryAdapter);
			}
		}
		if(categoryView.getOnItemClickListener() == null){
			categoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					gameView.setSelection(0);
					GameCategory category = categories.get(position);
					setCategorySelected(category.getCategoryId());
					changeStatus(view);
				}
			});
		}
	}

	/**
	 * Highlights the tapped row and clears the highlight on every other row seen so far.
	 */
	private void changeStatus(View view){
		selectItem(view);
		for(View item : categoryItems){
			if(item != view){
				disSelectedItem(item);
			}
		}
	}
	/**
	 * 选择分类
	 * @param categoryId
	 */
	private void setCategorySelected(long categoryId) {
		// A different category clears the game list at once, resets paging to 1 and loads, using
		// the cache if that category already has games.
		if(categoryId != currentCategoryId) {
			gameAdapter.setData(new ArrayList<Game>());
			currentCategoryId = categoryId;
			pageNo = 1;
			loadGame(categoryId , pageNo);
		}
	}

	/**
	 * 设置游戏的listView
	 */
	private void setGameListView(long categoryId){
		// The adapter is attached to the list on the first load, with that category's cached list
		// as its data.
		if(gameView != null) {
			if (gameView.getAdapter() == null) {
				gameAdapter.setData(games.get(categoryId));
				gameView.setAdapter(gameAdapter);
			} else {
				gameAdapter.setData(games.get(categoryId));
			}
		}
		// The load-more listener is set once and always pages through currentCategoryId,
		// increasing pageNo before each request.
		if(gameView.getOnloadMoreListener() == null) {
			gameView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
					if (CommonUtils.isNetworkCanUse(getActivity())) {
						pageNo++;
						loadGame(currentCategoryId, pageNo);
					} else {
						showToast(false, R.string.network_instability);
					}
				}
			});
		}
	}

	/**
	 * Swaps the all page between its offline view and its content; the refresh button shows the
	 * HUD and reloads categories.
	 */
	private void setCategoryOffLineShow(boolean show){
		if(show){
			allOffLineView.setVisibility(View.VISIBLE);
			allOnLineView.setVisibility(View.GONE);
			allOffLineView.findViewById(R.id.offline_bt_refresh).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCategoryLoading();
					loadCategory();
				}
			});
			allOffLineView.findViewById(R.id.offline_bt_setting_network).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.openNetSettings(getActivity());
				}
			});
		}else{
			allOffLineView.setVisibility(View.GONE);
			allOnLineView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 加载游戏分类
	 */
	private void loadCategory(){
		// Without network the offline view and an info HUD are shown and no loading flag is set.
		if(!CommonUtils.isNetworkCanUse(getActivity())){
			setCategoryOffLineShow(true);
			SVProgressHUD.showInfoWithStatus(getActivity() , R.string.network_instability);
		}else {
			isCategoryLoading = true;
			setCategoryOffLineShow(false);
			String url = CommonUrl.getGameCategoryUrl();
			httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					isCategoryLoading = false;
					// The flag is cleared first, so a later page switch does not show a HUD for a
					// finished request.
					if (isAttached) {
						boolean success = false;
						String msg = "";
						if (responseInfo != null && responseInfo.statusCode == 200) {
							try {
								GameCategoryList categoryList = JSON.parseObject(responseInfo.result, GameCategoryList.class);
								// The server marks success with the string "1".
								if ("1".equals(categoryList.getSuccess())) {
									categories.clear();
									// A null category list makes addAll throw; the catch below
									// leaves success false, so the error path runs.
									categories.addAll(categoryList.getCategories());
									categoryAdapter.notifyDataSetChanged();
									if(categoryList.getCategories() == null || categoryList.getCategories().size() == 0){
										if(SVProgressHUD.isShowing(getActivity()) && currentPos == ALLVIEW) {
											showToast(false, R.string.loading_all_games_failed);
										}
									}else{
										// Setting isGameLoading marks the next game load as the
										// initial one, whose callback reports to the HUD and can
										// show the offline view.
										isGameLoading = true;
										currentCategoryId = categoryList.getCategories().get(0).getCategoryId();
										loadGame(categoryList.getCategories().get(0).getCategoryId(), pageNo);
									}
									success = true;
								} else {
									msg = ErrorHelper.getErrorMsg(getActivity(), categoryList);
								}
							} catch (Exception e) {
							}
						}
						if(!success){
							showToast(false, msg);
							setCategoryOffLineShow(true);
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					isCategoryLoading = false;
					if (isAttached) {
						showToast(false, ErrorHelper.getErrorMsg(getActivity(), error));
					}
					// The offline view is shown even when the fragment is detached.
					setCategoryOffLineShow(true);
				}
			});
		}
	}

	/**
	 * 加载游戏
	 * @param categoryId
	 */
	private void loadGame(final long categoryId , int pageNo){

		// Only page 1 can come from the cache. For category 7 with a cached list, page 1 just
		// rebinds it, while page 2 goes to the network and is appended.
		List<Game> list = games.get(categoryId);
		if(list != null && pageNo == 1){
			isGameLoading = false;
			setGameListView(categoryId);
			if(SVProgressHUD.isShowing(getActivity()) && currentPos == ALLVIEW) {
				showToast(true, R.string.loading_all_games_success);
			}
			return;
		}
		// The pageNo parameter hides the field of the same name.
		String url = CommonUrl.getGameByCategoryUrl(categoryId , pageNo , pageSize);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(isAttached) {
					boolean success = false;
					if (responseInfo.statusCode == 200) {
						try {
							FollowGameList gameList = JSON.parseObject(responseInfo.result, FollowGameList.class);
							if ("1".equals(gameList.getSuccess())) {
								// Reusing the existing list makes later pages append to earlier
								// ones.
								List<Game> list = games.get(categoryId);
								if(list == null){
									list = new ArrayList<Game>();
									games.put(categoryId,list);
								}
								list.addAll(gameList.getGames());
								setGameListView(categoryId);
								setcategoryViewVisiblity();
								success = true;
								if(isGameLoading && SVProgressHUD.isShowing(getActivity())){
									if(currentPos == ALLVIEW) {
										showToast(true, R.string.loading_all_games_success);
									}
									setCategoryOffLineShow(false);
								}
							} else {
								if (isGameLoading && SVProgressHUD.isShowing(getActivity())) {//分类加载结束后的其实游戏加载
									if(currentPos == ALLVIEW) {
										showToast(false, R.string.loading_all_games_failed);
									}
								} else {
									showToast(false, ErrorHelper.getErrorMsg(getActivity(), gameList));
								}
							}
						} catch (Exception e) {
						}
					}
					// The offline view appears only when the initial load after categories fails
					// while the all page is shown.
					if(!success){
						if(currentPos == ALLVIEW && isGameLoading){
							setCategoryOffLineShow(true);
						}
					}
					// Cleared last because the checks above read it.
					isGameLoading = false;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure shows the offline view only for the initial load, and this part runs
				// even after detach.
				if(isGameLoading){
					setCategoryOffLineShow(true);
				}
				isGameLoading = false;
				if (isAttached) {
					showToast(false, ErrorHelper.getErrorMsg(getActivity(), error));
				}
			}
		});
	}

	/**
	 * Row views for one category: its name and the marker shown when selected.
	 */
	private static class ViewHolder{
		TextView content;
		View selector;
	}

	/**
	 * getItem returns the position rather than the category; callers read categories directly.
	 */
	class CategoryAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return categories.size();
		}
		@Override
		public Object getItem(int i) {
			return i;
		}
		@Override
		public long getItemId(int i) {
			return i;
		}
		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			if(view == null){
				holder = new ViewHolder();
				view = View.inflate(getActivity() , R.layout.friend_circle_game_type_item , null);
				holder.content = (TextView) view.findViewById(R.id.game_type_item);
				holder.selector = view.findViewById(R.id.selector_view);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			holder.content.setText(categories.get(position).getName());

			// Highlights row 0 on the first bind only, so the first category looks selected before
			// any tap.
			if(isFirstLoad && position == 0){
				selectItem(view);
				isFirstLoad = false;
			}

			// The set keeps each recycled view once.
			categoryItems.add(view);

			return view;
		}
	}

	@Override
	public void onDanmuViewClick(int x , int y , NoteData noteData) {
		// Opens the note detail with the tap coordinates and an "action_img" tag.
		NoteDetailActivity.startNoteDetailActivity(getActivity(), noteData, x, y, "action_img");
	}

	/**
	 * 获取游戏的适配器
	 */
	class GameAdapter extends BaseAdapterInject {

		public GameAdapter(Context context) {
			super(context);
		}

		@Override
		public int getConvertViewId(int i) {
			return R.layout.friend_circle_game_item;
		}

		@Override
		public BaseHolderInject getNewHolder(int i) {
			return new GameHolder();
		}

		/**
		 * Binds one game row and handles its follow button and row taps.
		 */
		class GameHolder extends BaseHolderInject<Game>{

			@ViewInject(R.id.game_item)
			RelativeLayout item;

			@ViewInject(R.id.game_icon)
			ImageView icon;

			@ViewInject(R.id.game_name)
			TextView name;

			@ViewInject(R.id.game_attention)
			Button attention;

			@Override
			public void loadData(Game game, int i) {
				// A placeholder is set first so a recycled row does not keep the previous game's
				// icon while the new one loads.
				icon.setImageResource(R.drawable.note_default_icon);
				loadImage(icon, OSSUtils.getOssLink(game.getIcoBucket(), game.getIcoUrl()));
				name.setText(game.getName());
				attention.setTag(game);

				// Any pending follow change is applied before followGames is checked below, so the
				// button reflects it.
				setChangeState(game);

				if(followGames.contains(game)){
					setFollow(attention , game);
				}else{
					setCancleFollow(attention , game);
				}

				item.setTag(game);
			}

			private void setChangeState(Game game){
				// When this row is the pending game, state 0 adds it to followGames if absent and
				// state 1 removes it if present; the grid and empty view are then refreshed and
				// the pending change cleared.
				if(changeGameId == game.getGameId()) {
					if (changeState == GAME_CANCLE_FOLLOW) {
						if(!followGames.contains(game)){
							followGames.add(game);
						}
					} else if (changeState == GAME_FOLLOW) {
						if(followGames.contains(game)){
							followGames.remove(game);
						}
					}
					gridAdapter.notifyDataSetChanged();
					setMineGameNoFollowedShow();
					resetChangeState();
				}
			}

			/**
			 * Id 0 means no change is pending.
			 */
			private void resetChangeState(){
				changeGameId = 0;
				changeState = GAME_FOLLOW;
			}

			@OnClick(R.id.game_attention)
			public void onAttentionClick(View view){
				// A followed game sends an unfollow request and any other game sends a follow
				// request; the button is passed along so it can be disabled while the request
				// runs.
				Game game = (Game) view.getTag();
				if(game != null){
					if(followGames.contains(game)){
						attentionToGame(game , GAME_CANCLE_FOLLOW , attention);
					}else{
						attentionToGame(game ,GAME_FOLLOW , attention);
					}
				}
			}

			@OnClick(R.id.game_item)
			public void onItemClick(View view){
				Game game = (Game) view.getTag();
				if(game != null){
					toGameDetial(game);
				}
			}
		}
	}

	/**
	 * Serves the three fixed page views: instantiateItem adds the stored view, destroyItem removes
	 * it, and pages are matched by identity.
	 */
	class FriendCirclePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {

			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = pageViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = pageViews.get(position);
			container.removeView(view);
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Titles are read once; the array needs an entry for each of the three pages.
			if (titles == null) {
				titles = getResources().getStringArray(R.array.friend_circle_pager_titles);
			}

			return titles[position];
		}
	}

	/**
	 * 加载图片
	 * @param imageView
	 * @param url
	 */
	private void loadImage(ImageView imageView , String url) {
		// An empty URL skips the fetch, leaving the placeholder in place.
		if(!TextUtils.isEmpty(url)) {
			ImageGetter.fetchBitmap(getActivity(), imageView, url);
		}
	}

	private void selectItem(View view){
		// Views without a ViewHolder tag are ignored.
		ViewHolder holder = (ViewHolder) view.getTag();
		if(holder != null){
			holder.selector.setVisibility(View.VISIBLE);
			holder.content.setBackgroundColor(Color.WHITE);
		}
	}

	private void disSelectedItem(View view){
		ViewHolder holder = (ViewHolder) view.getTag();
		if(holder != null){
			holder.selector.setVisibility(View.GONE);
			// The unselected background color.
			holder.content.setBackgroundColor(0xfff0f0f0);
		}
	}

	/**
	 * Changes both the button's selected look and the game's follow flag.
	 */
	private void setCancleFollow(Button attention , Game game){
		attention.setSelected(false);
		game.setIsFollow(false);
	}

	private void setFollow(Button attention , Game game){
		attention.setSelected(true);
		game.setIsFollow(true);
	}

	private void toGameDetial(Game game){
		// Records that a detail screen was opened before starting it.
		shoulRefreshGame = true;
		GameDetialActivity.toGameDetial(getActivity(), game.getGameId());
	}

	private void showToast(boolean success , int resId){
		String msg = getString(resId);
		showToast(success , msg);
	}

	private void showToast(boolean success , String msg){
		// An empty message is replaced with the unknown-error text, so every HUD has text.
		if (TextUtils.isEmpty(msg)) {
			msg = getString(R.string.unkonwn_error);
		}
		if(success){
			SVProgressHUD.showSuccessWithStatus(getActivity() , msg);
		}else{
			SVProgressHUD.showErrorWithStatus(getActivity() , msg);
		}
	}
	/**
	 * 关注游戏
	 * @param game
	 * @param state
	 */
	private void attentionToGame(final Game game , final int state , final Button attention){
		// Checks network, then login, where a user id of -1 means not logged in; the button stays
		// disabled until the request ends.
		if(!CommonUtils.isNetworkCanUse(getActivity())){
			showToast(false , R.string.network_instability);
		}else {
			long userId = AccountManager.getInsatnce().getAccountInfo().getUserId();
			if (userId == -1) {
				showToast(false, R.string.please_login);
			} else {
				attention.setEnabled(false);
				final long gameId = game.getGameId();
				RequestParams params = ParameterUtils.getAttentionGameParams(gameId, state);
				httpUtils.send(HttpRequest.HttpMethod.POST, CommonUrl.getAttentionGameUrl(), params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (isAttached) {
							boolean success = false;
							String msg = "";
							if (responseInfo != null && responseInfo.statusCode == 200) {
								try {
									CommonBean commonBean = JSON.parseObject(responseInfo.result, CommonBean.class);
									// A null body re-enables the button and shows an unknown error
									// before returning.
									if (commonBean == null) {
										attention.setEnabled(true);
										showToast(false, R.string.unkonwn_error);
										return;
									}
									if ("1".equals(commonBean.getSuccess())) {
										success = true;
										// On success the button, gameManager's follows and
										// followGames are updated, and an event is sent with the
										// game id and an action code.
										if (state == GAME_FOLLOW) {
											setFollow(attention, game);
											gameManager.addFollows(game);
											changeFollowedGame(true , game);
											handleEvent(game , EventHandler.LEVEL_NECESSARY , "game_attention");
										} else {
											setCancleFollow(attention, game);
											gameManager.deleteFollows(game);
											changeFollowedGame(false , game);
											handleEvent(game , EventHandler.LEVEL_NECESSARY , "delete_game_btn");
										}
									}
									// The message is taken from the response for both success and
									// failure results.
									msg = ErrorHelper.getErrorMsg(getActivity(), commonBean);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Reached after a parse error as well, so the button is enabled again.
							attention.setEnabled(true);
							showToast(success, msg);
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						if (isAttached) {
							showToast(false, ErrorHelper.getErrorMsg(getActivity(), e));
						}
						attention.setEnabled(true);
					}
				});

			}
		}
	}

	/**
	 * Bound through the delete bar; with nothing ticked it just leaves delete mode.
	 */
	@OnClick(R.id.dialog_ok)
	private void onDeleteOkClick(View view){
		if(checkedList != null) {
			if(checkedList.size() == 0){
				exitDeleteMode();
			}else {
				deleteGame();
			}
		}
	}

	/**
	 * Sends all ticked games in one request.
	 */
	private void deleteGame(){
		String url = CommonUrl.getDeleteGameUrl();
		RequestParams params = ParameterUtils.getDeleteGameParams(checkedList);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(isAttached) {
					boolean success = false;
					String msg = "";
					if (responseInfo != null) {
						try {
							if (responseInfo.statusCode == 200) {
								CommonBean commonBean = JSON.parseObject(responseInfo.result, CommonBean.class);
								if (commonBean == null) {
									showToast(false, R.string.unkonwn_error);
									return;
								}
								if ("1".equals(commonBean.getSuccess())) {
									// followGames and gameManager are updated before
									// exitDeleteMode, because exitDeleteMode clears checkedList.
									followGames.removeAll(checkedList);
									gameManager.deleteFollows(checkedList);
									exitDeleteMode();
									gridAdapter.notifyDataSetChanged();
									setMineGameNoFollowedShow();
									success = true;
								} else  if(TokenInvalidUtils.checkTokenInvalid(getActivity(), commonBean.getCode())){
									return ;
								}
								msg = ErrorHelper.getErrorMsg(getActivity(), commonBean);
							}
						} catch (Exception e) {
						}
					}
					// A non-200 status leaves msg empty, so the unknown-error text appears.
					showToast(success, msg);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				if (isAttached) {
					showToast(false, ErrorHelper.getErrorMsg(getActivity(), e));
				}
			}
		});
	}

	@OnClick(R.id.dialog_cancle)
	private void onDeleteCancleClick(View view){
		exitDeleteMode();
	}

	private void exitDeleteMode(){
		// The bar is hidden before isDeleteMode is cleared, because disMissDeleteLayout acts only
		// while delete mode is on.
		disMissDeleteLayout();
		disMissCheckBox();
		isDeleteMode = false;
		checkedList.clear();
	}

	private void disMissDeleteLayout(){
		// Starts the slide-out animation and hides the bar.
		if(isDeleteMode && deleteLayout != null){
			Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.delete_layout_bottom_out);
			deleteLayout.startAnimation(animation);
			deleteLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onShow() {
		// Restarts the danmu if it was started before, otherwise starts it.
		if(newNote.isDanmuStarted()){
			newNote.reStartDanmu();
		}else{
			newNote.startDanmu();
		}
	}

	private void showDeleteLayout(){
		// Acts only when delete mode is not yet on, so a second long press does not replay the
		// animation.
		if(!isDeleteMode && deleteLayout != null) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.delete_layout_bottom_in);
			deleteLayout.setVisibility(View.VISIBLE);
			deleteLayout.startAnimation(animation);
		}
	}

	private void showCheckBox(){
		// Shows and unticks the checkbox on every grid cell view returned so far.
		if(followGameSet != null && followGameSet.size() != 0){
			Iterator<View> iterator = followGameSet.iterator();
			while (iterator.hasNext()){
				View view = iterator.next();
				FollowGameHolder holder = (FollowGameHolder) view.getTag();
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(false);
			}
		}
	}

	private void disMissCheckBox(){
		// Hides the checkboxes on all recorded grid cells without changing their checked state.
		if(followGameSet != null && followGameSet.size() != 0){
			Iterator<View> iterator = followGameSet.iterator();
			while (iterator.hasNext()){
				View view = iterator.next();
				FollowGameHolder holder = (FollowGameHolder) view.getTag();
				holder.checkBox.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isAttached = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The one-time note refresh is tried on each resume, and the danmu is started or
		// restarted.
		refreshNote();
		if(newNote.isDanmuStarted()){
			newNote.reStartDanmu();
		}else{
			newNote.startDanmu();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		newNote.stopDanmu();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// From here on, pending network callbacks skip their UI updates.
		isAttached = false;
		newNote.setAttached(false);
		newNote.stopDanmu();
	}

	@Override
	public void onHidden() {
		newNote.stopDanmu();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the addListener call in onCreateView.
		GameAttentionHelper.getHelper().removeListener(this);
	}

	@Override
	public void onPraiseViewClick(NoteData noteData , boolean isPraised) {

	}

	@Override
	public void onCommentViewClick(NoteData noteData) {
		NoteDetailActivity.startNoteDetailActivity(getActivity(),noteData, 0, 0, "action_btn");
	}

	@Override
	public void onGameViewClick(NoteData noteData) {

		// Opens the detail of the note's game.
		GameDetialActivity.toGameDetial(getActivity(), noteData.getNoteInfo().getGameId());
	}

	@Override
	public void onUserClick(NoteData noteData) {

	}

	/**
	 * The data map carries the game id, and is null when no game is given.
	 */
	private void handleEvent(Game game , int level , String code){
		Map<String , Object> datas = null;
		if(game != null){
			datas = new HashMap<>();
			datas.put("gameId" , game.getGameId());
		}
		EventHandler.instance.handleEvent(level , code , datas);
	}

	/**
	 * 改变已经关注的游戏
	 * @param add
	 * @param game
	 */
	private void changeFollowedGame(boolean add , Game game){
		if(add){
			followGames.add(game);
		}else{
			followGames.remove(game);
		}
		gridAdapter.notifyDataSetChanged();
		setMineGameNoFollowedShow();
	}

	/**
	 * Draws followedGames; the checkbox state is rebuilt from checkedList on each bind because
	 * cells are recycled, and each returned cell is added to followGameSet.
	 */
	class GridAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return followGames.size();
		}
		@Override
		public Object getItem(int i) {
			return i;
		}
		@Override
		public long getItemId(int i) {
			return i;
		}
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			FollowGameHolder holder = null;
			if(view == null){
				view = View.inflate(getActivity() , R.layout.follow_game_item , null);
				holder = new FollowGameHolder();
				holder.icon = (ImageView) view.findViewById(R.id.game_icon);
				holder.name = (TextView) view.findViewById(R.id.game_name);
				holder.checkBox = (CheckBox) view.findViewById(R.id.follow_game_checkbox);
				view.setTag(holder);
			}else{
				holder = (FollowGameHolder) view.getTag();
			}
			Game game = followGames.get(i);
			if(game != null){
				holder.name.setText(game.getName());
				holder.icon.setImageResource(R.drawable.note_default_icon);
				loadImage(holder.icon, OSSUtils.getOssLink(game.getIcoBucket() , game.getIcoUrl()));
				if(isDeleteMode){
					holder.checkBox.setVisibility(View.VISIBLE);
					if(checkedList.contains(game)){
						holder.checkBox.setChecked(true);
					}else{
						holder.checkBox.setChecked(false);
					}
				}else{
					holder.checkBox.setVisibility(View.INVISIBLE);
				}
			}
			followGameSet.add(view);
			return view;
		}
	}

	/**
	 * Views of one grid cell, stored as the cell's tag.
	 */
	static class FollowGameHolder{
		CheckBox checkBox;
		ImageView icon;
		TextView name;
	}
}
