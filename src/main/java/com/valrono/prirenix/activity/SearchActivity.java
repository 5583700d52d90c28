/*
 * A search screen with a text box, tappable hot keywords, a search history list, auto-complete
 * suggestions and five result pages shown in a tabbed pager. onCreate builds the views, then loads
 * the history and the hot keywords through SearchController callbacks, and starts watching the
 * input. A typed search, a hot keyword, a history entry or a suggestion each records a History in
 * the static historyMap, asks the controller to store it and calls doSearch. doSearch swaps the
 * history list for the pager and starts the same query in every fragment. Two adapters register
 * with the controller as DataNotifiers and receive its insert, delete and click notices by id.
 */
package com.valrono.prirenix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.search.History;
import com.valrono.prirenix.bean.search.Hot;
import com.valrono.prirenix.component.MoreTab;
import com.valrono.prirenix.component.note.SearchNoteItem;
import com.valrono.prirenix.component.seach.SearchFooterView;
import com.valrono.prirenix.component.seach.SearchView;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.SearchController;
import com.valrono.prirenix.fragment.SearchGameFragment;
import com.valrono.prirenix.fragment.SearchNoteFragment;
import com.valrono.prirenix.fragment.SearchRaidersFragment;
import com.valrono.prirenix.fragment.SearchTopicFragment;
import com.valrono.prirenix.fragment.SearchUsersFragment;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.view.CustomViewPager;
import com.valrono.prirenix.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class SearchActivity extends BaseActivity implements SearchView.OnSearchListener{
	@ViewInject(R.id.llyt_parent)
	private LinearLayout llytParent;
	@ViewInject(R.id.llyt_no_data_view)
	private LinearLayout llytNoDataView;
	@ViewInject(R.id.search_view)
	private SearchView searchView;
	@ViewInject(R.id.indicator)
	private TabLayout indicator;
	@ViewInject(R.id.search_pager)
	private CustomViewPager searchPager;
	@ViewInject(R.id.search_history_lv)
	private LoadMoreListView historyListView;
	@ViewInject(R.id.auto_complete)
	private LoadMoreListView autoCompleteListView;
	private ArrayList<Fragment> fragmentArrayList;
	private int[] bgColor = {R.drawable.bg_hot_search1, R.drawable.bg_hot_search2, R.drawable.bg_hot_search3, R.drawable.bg_hot_search4, R.drawable.bg_hot_search5};
	private HistoryAdapter historyAdapter;
	private SearchFooterView footView;
	private SuggestAdapter suggestAdapter;
	/**
	 * Set just before the input text is changed from code, so the watcher skips one auto-complete
	 * request for that change and then clears the flag.
	 */
	private boolean searchFlag;
	// Bumped by each search, so a suggestion reply asked for before it is dropped.
	private int searches;
	private FlowLayout flowLayout;
	private SearchGameFragment gameFragment;
	private SearchUsersFragment userFragment;
	private SearchNoteFragment noteFragment;
	private SearchTopicFragment topicFragment;
	private SearchRaidersFragment raidersFragment;
	private SearchPagerAdapter pagerAdapter;
	private MoreTab moreTab;
	private View headView;
	private Context mContext = SearchActivity.this;
	private List<TextView> tabList = new ArrayList<>();
	private List<String> tabTitleList = new ArrayList<>();  
	/**
	 * Static and shared by every instance of this screen; both adapters and the click handlers
	 * find History objects by id only through this map, so an entry must be present before any
	 * notice that names its id.
	 */
	public static HashMap<Long, History> historyMap = new HashMap<>();
	
	
	@Override
	protected boolean isWhiteTitleBg() {
		return true;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Reported before the layout is inflated, so it happens once per screen creation.
		EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "search_click");
		
		setContentView(R.layout.search_activity);
		
		ViewUtils.inject(this);
		
		// init must run first: it fills tabList, which initViewPager reads by index, and it
		// creates headView, footView and historyAdapter, which the history and hot keyword
		// callbacks use.
		init();
		
		initViewPager();
		
		getHistoryData();
		
		getHotKeyWordData();
		
		addSearchInputWatcher();
		
	}
	
	private void init(){
		initTab();
		
		searchView.setOnSearchListener(this);
		searchView.setSearchInputTextHint(R.string.search_hint);
		searchView.setSearchInputDefaultShow(true);
		
		
		headView = View.inflate(this, R.layout.search_recommend_header, null);
		flowLayout = (FlowLayout) headView.findViewById(R.id.flow_hot);
		RelativeLayout rlytParent = (RelativeLayout) headView.findViewById(R.id.rlyt_parent);
		moreTab = (MoreTab) headView.findViewById(R.id.more_tab);
		moreTab.setMoreIconVisible(false);
		moreTab.setTitle(R.string.search_history);
		
		footView = new SearchFooterView(this);
		footView.setClearText(R.string.clear_all_history);
		
		footView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The controller deletes the stored history. The title and footer are hidden here
				// directly, because the list itself is cleared through the TYPE_DELETE_ALLHISTORY notice.
				SearchController.getInstance().deletAllHistory(mContext);
				footView.setVisibility(View.GONE);
				moreTab.setVisibility(View.GONE);
				CommonUtils.hideSoftInput(SearchActivity.this, searchView.getSearchInput());
			}
		});
		
		rlytParent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtils.hideSoftInput(SearchActivity.this, searchView.getSearchInput());
			}
		});
		
		// Neither list pages further; each shows one fetched batch.
		historyListView.setLoadMoreEnable(false);
		autoCompleteListView.setLoadMoreEnable(false);
		suggestAdapter = new SuggestAdapter(this);
		autoCompleteListView.setAdapter(suggestAdapter);
		
		// Registered with the controller so that a tap on a suggestion comes back through addData
		// with TYPE_SUGGEST_CLICK.
		SearchController.getInstance().addDataNotifier(suggestAdapter);
		
		// Registered like the suggestion adapter, so that insert and delete notices from the
		// controller update the visible history; onDestroy removes both registrations.
		historyAdapter = new HistoryAdapter(mContext);
		SearchController.getInstance().addDataNotifier(historyAdapter);
		
	}
	
	/**
	 * Adds tabs in the same order as the pager pages, so tab position i selects page i and
	 * tabList.get(i) belongs to the fragment at index i.
	 */
	private void initTab(){
		tabTitleList.add(getString(R.string.game_num));
		tabTitleList.add(getString(R.string.user_num));
		tabTitleList.add(getString(R.string.note_num));
		tabTitleList.add(getString(R.string.topic_num));
		tabTitleList.add(getString(R.string.raiders_num));
		
		
		indicator.setTabMode(TabLayout.MODE_SCROLLABLE);
		for(String data : tabTitleList){
			TabLayout.Tab tab = indicator.newTab();
			View view = View.inflate(this, R.layout.tab_title, null);
			tab.setCustomView(view);
			TextView tv = (TextView) view.findViewById(R.id.text);
			tv.setText(data);
			indicator.addTab(tab);
			tabList.add(tv);
		}
		
		indicator.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			
			public void onTabSelected(TabLayout.Tab tab) {
				searchPager.setCurrentItem(tab.getPosition());
				setTab(tab);
			}
			
			public void onTabUnselected(TabLayout.Tab tab) {
			}
			
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		// Styles the first tab as selected at startup. The listener only reacts to selection
		// changes, so without this call no tab would look selected.
		setTab(indicator.getTabAt(0));
	}
	/**
	 * Goes through every tab so that exactly one shows the selected style. A tab is recognised by
	 * identity with sel.
	 */
	private void setTab(TabLayout.Tab sel){
		for(int i = 0 ; i < indicator.getTabCount() ; i++){
			TabLayout.Tab tab = indicator.getTabAt(i);
			if(sel == tab){
				selectTab(tab, true);
			}else{
				selectTab(tab, false);
			}
		}
	}
	private void selectTab(TabLayout.Tab tab, boolean sel){
		View view = tab.getCustomView();
		TextView textView = (TextView) view.findViewById(R.id.text);
		View bg = view.findViewById(R.id.bg);
		if(sel){
			textView.setTextColor(getResources().getColor(R.color.theme_color));
			bg.setBackgroundResource(R.drawable.theme_color);
		}else{
			textView.setTextColor(Color.parseColor("#9d9d9d"));
			bg.setBackgroundResource(R.drawable.transparent);
		}
	}
	
	/**
	 * Each page is created through restoredPage with its pager index and a new fragment, then
	 * linked to the tab label at that same index.
	 */
	private void initViewPager(){
		gameFragment = restoredPage(searchPager, 0, new SearchGameFragment());
		gameFragment.setTextView(tabList.get(0));
		userFragment = restoredPage(searchPager, 1, new SearchUsersFragment());
		userFragment.setTextView(tabList.get(1));
		noteFragment = restoredPage(searchPager, 2, new SearchNoteFragment());
		noteFragment.setTextView(tabList.get(2));
		topicFragment = restoredPage(searchPager, 3, new SearchTopicFragment());
		topicFragment.setTextView(tabList.get(3));
		raidersFragment = restoredPage(searchPager, 4, new SearchRaidersFragment());
		raidersFragment.setTextView(tabList.get(4));
		fragmentArrayList = new ArrayList<>();
		fragmentArrayList.add(gameFragment);
		fragmentArrayList.add(userFragment);
		fragmentArrayList.add(noteFragment);
		fragmentArrayList.add(topicFragment);
		fragmentArrayList.add(raidersFragment);
		pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
		searchPager.setAdapter(pagerAdapter);
		searchPager.setSlidable(false);
		// A limit of 5 with 5 pages keeps every fragment alive, so the results of all five
		// searches stay loaded while the user switches tabs.
		searchPager.setOffscreenPageLimit(5);
	}
	
	/**
	 * The counter rises even for an empty keyword, so any suggestion reply still pending is
	 * dropped once a search is made. The view switches to the pager in every case, but the
	 * fragments are only asked to search when there is text.
	 */
	private void doSearch(String keyWords){
		searches++;
		if(historyListView.getVisibility() == View.VISIBLE){
			historyListView.setVisibility(View.GONE);
		}
		if(searchPager.getVisibility() == View.GONE){
			searchPager.setVisibility(View.VISIBLE);
		}
		if(!TextUtils.isEmpty(keyWords)){
			userFragment.startSearch(keyWords);
			noteFragment.startSearch(keyWords);
			gameFragment.startSearch(keyWords);
			topicFragment.startSearch(keyWords);
			raidersFragment.startSearch(keyWords);
		}
	}
	
	/**
	 * Text set from code (a hot keyword, a history entry or a suggestion) also reaches this
	 * watcher; searchFlag keeps those changes from fetching suggestions.
	 */
	private void addSearchInputWatcher() {
		searchView.getSearchInput().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				//如果是选中热搜 不调用下面      获取标志
				if(searchFlag){
					searchFlag = false;
					return;
				}
				//不是中文就不调用 转化中文能调用   //半角全角含英文都不会再调用（）
				String strRegex = "[\\u4e00-\\u9fa5]+";
				// Auto-complete fires when the whole trimmed text is characters in the range
				// U+4E00 to U+9FA5.
				if(s.toString().trim().matches(strRegex)){
					// The request uses the search view's own text rather than the trimmed editable
					// that was checked.
					String word = searchView.getText();
					loadSearchAutoComplete(word);
				}
			}
		});
	}
	
	private void loadSearchAutoComplete(String word){
		// Worked case: typing sends a request with asked = 2, then the user submits a search and
		// searches becomes 3; when the reply arrives, 2 != 3 and it is ignored.
		final int asked = searches;
		SearchController.getInstance().getAutoCompleteContent(word, new ClientUtils.RequestCallback<List<String>>() {
			
			@Override
			public void onSuccess(List<String> t) {
				// A reply that comes after a search was made doesn't cover its results or the history.
				if(asked != searches){
					return;
				}
				// The adapter always gets the reply, but the list is only made visible when there
				// is at least one suggestion; an empty reply leaves it as it was.
				suggestAdapter.setData(t);
				if(t != null && t.size() != 0){
					autoCompleteListView.setVisibility(View.VISIBLE);
				}
				
			}
			
			@Override
			public void onFailed(int code, String msg) {
			}
		});
	}

	/**
	 * The first back press only hides an open suggestion list; the next one leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if(autoCompleteListView.getVisibility() == View.VISIBLE){
			autoCompleteListView.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}
	
	@OnClick(R.id.vw_empty)
	public void onBackgroundClick(View v) {
		CommonUtils.hideSoftInput(this, searchView.getSearchInput());
	}
	
	/**
	 * Also called from onCancel to refresh the list when going back from results. An empty result
	 * hides the history title and footer and leaves the adapter data unchanged. A non-empty result
	 * replaces the adapter data and rebuilds historyMap, so ids are resolved only against the
	 * latest list.
	 */
	private void getHistoryData(){
		SearchController.getInstance().getSearchHistory(this, new ClientUtils.RequestCallback<List<History>>() {
			
			@Override
			public void onSuccess(List<History> t) {
				if(t.size()==0){
					moreTab.setVisibility(View.GONE);
					footView.setVisibility(View.GONE);
				}else{
					historyAdapter.setData(t);
					historyMap.clear();
					for(int x = 0; x < t.size(); x++){
						long id = t.get(x).getId();
						historyMap.put(id, t.get(x));
					}
				}
			}
			
			@Override
			public void onFailed(int code, String msg) {
				
			}
		});
	}
	
	private void getHotKeyWordData(){
		// Asks for up to 20 hot keywords. The history list's header, footer and adapter are
		// attached only in the non-empty branch. An empty list or a failure shows the no-data view
		// instead of the history list.
		SearchController.getInstance().getSearchHotKeyword(20, new ClientUtils.RequestCallback<List<Hot>>() {
			
			@Override
			public void onSuccess(List<Hot> t) {
				if(t.size() == 0){
					llytNoDataView.setVisibility(View.VISIBLE);
					historyListView.setVisibility(View.GONE);
				}else{
					// One background index per keyword, so neighbouring chips never share a
					// background.
					ArrayList<Integer> randomList = getRandom(t.size());
					for(int x = 0; x < t.size(); x++){
						TextView child = (TextView) View.inflate(SearchActivity.this, R.layout.search_hot_text, null);
						final Hot hot = t.get(x);
						child.setText(t.get(x).getText());
						// getRandom only yields 0 to 4, which matches the five entries of bgColor.
						child.setBackgroundResource(bgColor[randomList.get(x)]);
						child.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// history 存dao
								historyListView.setVisibility(View.GONE);
								History history = new History();
								history.setContent(hot.getText());
								history.setId(hot.getId());
								// The entry goes into historyMap before insertHistory, so that a
								// notice naming hot.getId() can find it.
								historyMap.put(history.getId(), history);
								SearchController.getInstance().insertHistory(mContext, history);
								doSearch(child.getText().toString());
								// Must be set before setText below, because setText runs
								// afterTextChanged right away.
								searchFlag = true;
								searchView.getSearchInput().setText(child.getText().toString());
								CommonUtils.hideSoftInput(SearchActivity.this, searchView.getSearchInput());
							}
						});
						flowLayout.addView(child);
					}
					// Header and footer are added before setAdapter, which ListView requires on
					// older Android versions.
					historyListView.addHeaderView(headView);
					historyListView.addFooterView(footView);
					historyListView.setAdapter(historyAdapter);
				}
			}
			
			@Override
			public void onFailed(int code, String msg) {
				llytNoDataView.setVisibility(View.VISIBLE);
				historyListView.setVisibility(View.GONE);
			}
		});
	}
	
	// Random background indexes in [0, 5), no two neighbours alike
	private ArrayList<Integer> getRandom(int size) {
		ArrayList<Integer> arr = new ArrayList<>();
		int lastNum = 0;
		Random random = new Random();
		while (true) {
			if (arr.size() < size) {
				int num = random.nextInt(5);
				if (num == lastNum) {
					continue;
				} else {
					arr.add(Integer.valueOf(num));
					lastNum = num;
				}
			} else {
				break;
			}
		}
		return arr;
	}
	
	
	/**
	 * Holds the history rows under the hot keyword header. Through DataNotifier the controller
	 * drives its changes, and each id it passes is resolved through historyMap.
	 */
	class HistoryAdapter extends BaseAdapterInject<History> implements DataNotifier{
		public HistoryAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public BaseHolderInject getNewHolder(int position) {
			return new ViewHolder();
		}

		@Override
		public int getConvertViewId(int position) {
			return R.layout.search_history_item;
		}

		class ViewHolder extends BaseHolderInject<History>{
			@ViewInject(R.id.search_card_item)
			SearchNoteItem noteItem;

			@Override
			public void loadData(History data, int position) {
				noteItem.setData(data);
			}
		}

		@Override
		public void notifyDataChange() {
			notifyDataSetChanged();
		}

		/**
		 * TYPE_DELETE_HISTORY removes the single entry named by ids[0] from both the adapter and
		 * the map, and hides the history title and footer once nothing is left.
		 * TYPE_DELETE_ALLHISTORY empties both; the footer click has already hidden the title and
		 * footer.
		 */
		@Override
		public void deleteData(int type, long... ids) {
			if(type == TYPE_DELETE_HISTORY){
				History history = historyMap.get(ids[0]);
				delete(history);
				historyMap.remove(ids[0]);
				if(isEmpty()){
					moreTab.setVisibility(View.GONE);
					footView.setVisibility(View.GONE);
				}
			}else if(type == TYPE_DELETE_ALLHISTORY){
				deleteAll();
				historyMap.clear();
			}
			
			notifyDataSetChanged();
		}

		/**
		 * TYPE_INSERT_HISTORY appends the entry named by ids[0] and shows the title and footer
		 * again, which an earlier clear may have hidden. TYPE_DO_SEARCH stores the tapped entry
		 * again, searches its content and puts that content in the box without asking for
		 * suggestions.
		 */
		@Override
		public void addData(int type, long... ids) {
			if(type == TYPE_INSERT_HISTORY){
				History history = historyMap.get(ids[0]);
				addData(history);
				if(moreTab.getVisibility() == View.GONE){
					moreTab.setVisibility(View.VISIBLE);
				}
				if(footView.getVisibility() == View.GONE){
					footView.setVisibility(View.VISIBLE);
				}
				notifyDataSetChanged();
			}else if(type == TYPE_DO_SEARCH){
				History history = historyMap.get(ids[0]);
				SearchController.getInstance().insertHistory(mContext, history);
				doSearch(history.getContent());
				CommonUtils.hideSoftInput(SearchActivity.this, searchView.getSearchInput());
				searchFlag = true;
				searchView.setSearchInputText(history.getContent());
			}
			
		}

	}
	
	 /**
	  * Rows reuse the history item layout. Only TYPE_SUGGEST_CLICK notices do anything; deletes
	  * are ignored.
	  */
	 class SuggestAdapter extends BaseAdapterInject<String> implements DataNotifier{
		public SuggestAdapter(Context ctx) {
			super(ctx);
		}
		@Override
		public BaseHolderInject getNewHolder(int position) {
			return new ViewHolder();
		}
		@Override
		public int getConvertViewId(int position) {
			return R.layout.search_history_item;
		}
		class ViewHolder extends BaseHolderInject<String>{
			@ViewInject(R.id.search_card_item)
			SearchNoteItem noteItem;
			@Override
			public void loadData(String data, int position) {
				noteItem.setData(data, position);
			}
		}
		@Override
		public void notifyDataChange() {
			notifyDataSetChanged();
		}
		@Override
		public void deleteData(int type, long... ids) {
		}
		@Override
		public void addData(int type, long... ids) {
			// A tapped suggestion is searched first, then the suggestion list is hidden and the
			// word is written to the box with searchFlag set, so no new request starts. Last, it
			// is recorded as history.
			if(type == TYPE_SUGGEST_CLICK){						
				// For TYPE_SUGGEST_CLICK, ids[0] is a position in the suggestion list, not a History id.
				String word = getDatas().get((int)ids[0]);
				doSearch(word);	
				autoCompleteListView.setVisibility(View.GONE);
				searchFlag = true;
				searchView.setSearchInputText(word);
				CommonUtils.hideSoftInput(SearchActivity.this, searchView.getSearchInput());
				History history = new History();
				history.setContent(word);
				historyMap.put(history.getId(), history);
				SearchController.getInstance().insertHistory(mContext, history);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Serves the fragments that initViewPager placed in fragmentArrayList, so page order follows
	 * that list.
	 */
	private class SearchPagerAdapter extends FragmentPagerAdapter {

		public SearchPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentArrayList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentArrayList.size();
		}
	}

	@Override
	public void onSearch(String keyWords) {
		if(!"".equals(keyWords) && keyWords != null){
			// history 存dao
			History history = new History();
			history.setContent(keyWords);
			historyMap.put(history.getId(), history);
			SearchController.getInstance().insertHistory(mContext, history);
			doSearch(keyWords);
			autoCompleteListView.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onSearchInputClick() {
		return true;
	}

	@Override
	public void onDelete() {
	}

	/**
	 * Leaves the screen when the no-data view or the history list is showing. From the results
	 * pager it goes back to the history list and reloads the history.
	 */
	@Override
	public void onCancel() {
		if(llytNoDataView.getVisibility() == View.VISIBLE){
			finish();
		}else if(historyListView.getVisibility() == View.VISIBLE){
			finish();
		}else{
			if(historyListView.getVisibility() == View.GONE){
				historyListView.setVisibility(View.VISIBLE);
			}
			if(searchPager.getVisibility() == View.VISIBLE){
				searchPager.setVisibility(View.GONE);
			}
			getHistoryData();	
		}
	}
	
	/**
	 * Removes the two notifiers registered in init, so the controller stops calling adapters of
	 * this finished screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SearchController.getInstance().removeDataNotifier(historyAdapter);
		SearchController.getInstance().removeDataNotifier(suggestAdapter);
	}

	/**
	 * Starts this screen from any Context.
	 */
	public static void toSearchActivity(Context context) {
		context.startActivity(new Intent(context, SearchActivity.class));
	}
}
