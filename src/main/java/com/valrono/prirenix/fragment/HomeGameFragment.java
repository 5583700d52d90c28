/*
 * Shows the game catalogue as a list grouped under first-letter index rows, with a header that
 * holds a hot-game grid of four cells. getContentView binds the views, adds the header, registers
 * the adapter and the fragment as notifiers, and then getData requests all games and the
 * recommendations. prepareData builds index rows and game rows on a background thread and sorts
 * them. It then hands them to the adapter on the UI thread and posts each index row's position so
 * the side IndexView can jump to it. onDestroyView unregisters both notifiers that setGameList
 * added.
 */
package com.valrono.prirenix.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prirenix.common.overscroll.OverScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.GameDetailActivity;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.component.MoreTab;
import com.valrono.prirenix.component.game.GameInfoItem;
import com.valrono.prirenix.component.game.HomeGameGridItem;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.data.GameData;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.pinyin.Cn2Spell;
import com.valrono.prirenix.view.IndexView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeGameFragment extends BaseNoDataRefreshFragment implements DataNotifier {
	private static final String DEF_GAME1 = "大杂烩";
	private static final String DEF_GAME2 = "游戏综合讨论";
	/**
	 * Index title given to the two default games so that they sort ahead of every letter group.
	 */
	private static final String INDEX_DEF="☆";
	@ViewInject(R.id.tab_hot_game)
	private MoreTab hotGameTab;
	@ViewInject(R.id.home_grid_item1)
	private HomeGameGridItem gameGridItem1;
	@ViewInject(R.id.home_grid_item2)
	private HomeGameGridItem gameGridItem2;
	@ViewInject(R.id.home_grid_item3)
	private HomeGameGridItem gameGridItem3;
	@ViewInject(R.id.home_grid_item4)
	private HomeGameGridItem gameGridItem4;
	@ViewInject(R.id.tab_game_circle)
	private MoreTab prireNixTab;
	@ViewInject(R.id.game_list)
	private OverScrollListView gameList;
	@ViewInject(R.id.index_view)
	private IndexView indexView;
	private GameAdapter adapter;
	/**
	 * Maps an index title to its position in the adapter's data, which does not count list
	 * headers.
	 */
	private Map<String, Integer> indexPosMap = new HashMap<String, Integer>();
	private List<Long> recommendGames;
	/**
	 * types and limits go to getRecommend as parallel arrays: one recommendation type, and a limit
	 * of 4 that matches the four grid cells setHotGame can fill.
	 */
	private int[]types=new int[]{CommonController.RECOMMEND_GAME};
	private int[] limits=new int[]{4};
	/**
	 * A no-argument Handler posts to the looper of the thread that constructs it. initIndexPos
	 * runs on the worker thread and uses it to reach the views.
	 */
	private Handler handler=new Handler();
	private ArrayList<String> indexArray=new ArrayList<String>();
	@Override
	public View getContentView(LayoutInflater inflater) {
		View view=inflater.inflate(R.layout.home_game_fragment_layout, null);
		ViewUtils.inject(this, view);
		setGameList(inflater);
		getData();
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		GameController.getInstance().removeDataNotifier(adapter);
		CommonController.getInstance().removeDataNotifier(this);
	}

	private void setIndexView(List<String> indexArray){
		indexView.addIndex(indexArray);
		indexView.setOnIndexTouchedListenner(new IndexView.OnIndexTouchedListener() {
			
			@Override
			public void onIndexTouched(int position, String indexName) {
				Integer pos = indexPosMap.get(indexName);
				if (pos != null) {
					// The stored position is a data index, so the header count is added. With one
					// header, an index at data position 5 selects list row 6.
					gameList.setSelection(pos + gameList.getHeaderViewsCount());
				}
				
			}
		});
		indexView.setVisibility(View.VISIBLE);
	}
	
	
	
	private void setGameList(LayoutInflater inflater) {

		// The header is added before setAdapter, which older Android versions require for
		// addHeaderView to work.
		setGameListHeader(inflater);
		gameList.setTopOverScrollEnable(false);
		adapter = new GameAdapter(getActivity());
		gameList.setAdapter(adapter);
		gameList.setHeaderDividersEnabled(false);
		GameController.getInstance().addDataNotifier(adapter);
		CommonController.getInstance().addDataNotifier(this);
	}

	/**
	 * The header is injected separately because the hot-game tabs and grid cells live in this
	 * layout, not in the fragment's main view.
	 */
	private void setGameListHeader(LayoutInflater inflater) {
		View headerView=inflater.inflate(R.layout.home_game_fragment_list_header, null);
		
		ViewUtils.inject(this, headerView);
		gameList.addHeaderView(headerView);
		hotGameTab.setTitle(R.string.hot_game);
		prireNixTab.setTitle(R.string.game_circle);
	}

	private void getData() {
		GameController.getInstance().getAllGames(new ClientUtils.RequestCallback<List<Game>>() {

			@Override
			public void onSuccess(List<Game> t) {
				// An empty result still goes through prepareData, so the adapter gets an empty
				// list.
				showNoDataView(t.isEmpty());
				prepareData(t);
			}

			@Override
			public void onFailed(int resultCode, String errorMsg) {
				showNoDataView(true);
				setNodataPromptText(R.string.nothing_to_show);
			}

		});
		CommonController.getInstance().getRecommend(types, limits, new OnDataCallback<Map<String, List<Long>>>(){
			@Override
			public void onSuccess(Map<String, List<Long>> t) {
				super.onSuccess(t);
				// The same "recommend_5" key is later passed to getRecommendInfo. The ids are
				// cached so that notifyDataChange can redraw the grid without a new request.
				List<Long> recommends = t.get("recommend_5");
				recommendGames=recommends;
				setHotGame(recommends);
			}
			@Override
			public void onFailed(int resultCode, String errorMsg) {
				super.onFailed(resultCode, errorMsg);
			}
		});
	}
	
	/**
	 * Returns a value in 0..size-1; SecureRandom.nextInt throws IllegalArgumentException when size
	 * is zero or negative.
	 */
	private int getStart(int size){
		return new SecureRandom().nextInt(size);
	}

	/**
	 * Builds, for each game, one type-1 game row and possibly a type-0 index row placed before it.
	 * It sorts the rows, sends them to the adapter, and records the positions of the index rows.
	 */
	private void prepareData(final List<Game> list) {
		new Thread() {
			public void run() {
				List<GameData> gameDataList = new ArrayList<GameData>();
				for (int i = 0; i < list.size(); i++) {
					Game game = list.get(i);
					String pinYin = Cn2Spell.getPinYin(game.getName());
					pinYin=pinYin.toUpperCase();
					// The pinyin is uppercased first. A leading letter keeps it, except for the
					// two default games, which get "☆". Empty text or a non-letter start gives
					// "#". For example, "ABC" yields title "A".
					if (!TextUtils.isEmpty(pinYin)&&Character.isLetter(pinYin.charAt(0))) {
						// default games are grouped under the star index
						if(DEF_GAME1.equals(game.getName())||DEF_GAME2.equals(game.getName())){
							pinYin=INDEX_DEF;
						}
					} else {
						pinYin="#";
					}
					String title=pinYin.substring(0, 1);
					GameData gameData=new GameData();
					gameData.setGame(game);
					gameData.setGameNamePinyin(pinYin);
					gameData.setTitle(title);
					gameData.setType(1);
					// Whether an index row is added depends on how GameData.equals compares this
					// new game row with the rows already in the list.
					if(!gameDataList.contains(gameData)){
						GameData indexData=new GameData();
						indexData.setTitle(title);
						indexData.setType(0);
						gameDataList.add(indexData);
					}
					gameDataList.add(gameData);
				}
				sort(gameDataList);
				// When the fragment is detached, the adapter update is skipped, but index
				// positions are still computed and posted.
				if(isAttached){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.setData(gameDataList);
						}
					});
				}
				initIndexPos(gameDataList);
				
			}

		}.start();
	}
	
	/**
	 * Orders "☆" first and "#" last, and every other title alphabetically. Within a title, type 0
	 * comes before type 1, so an index row leads its games.
	 */
	private void sort(List<GameData> gameDataList){
		Collections.sort(gameDataList, new Comparator<GameData>() {
			@Override
			public int compare(GameData gameData1, GameData gameData2) {
				if(INDEX_DEF.equals(gameData1.getTitle())&&!INDEX_DEF.equals(gameData2.getTitle())){
					return -1;
				}
				if(!INDEX_DEF.equals(gameData1.getTitle())&&INDEX_DEF.equals(gameData2.getTitle())){
					return 1;
				}
				if(INDEX_DEF.equals(gameData1.getTitle())&&INDEX_DEF.equals(gameData2.getTitle())){
					return gameData1.getType()-gameData2.getType();
				}
				if("#".equals(gameData1.getTitle())&&!"#".equals(gameData2.getTitle())){
					return 1;
				}
				if(!"#".equals(gameData1.getTitle())&&"#".equals(gameData2.getTitle())){
					return -1;
				}
				// Returning 0 for two "#" rows leaves them in insertion order, because
				// Collections.sort is stable.
				if("#".equals(gameData1.getTitle())&&"#".equals(gameData2.getTitle())){
					return 0;
				}
				int sort= gameData1.getTitle().compareTo(gameData2.getTitle());
				if(sort==0){
					sort= gameData1.getType()-gameData2.getType();
				}
				return sort;
			}
		});
	}

	/**
	 * Positions are taken from the sorted list, so they line up with what the adapter was given.
	 */
	private void initIndexPos(List<GameData> gameDataList) {
		final Map<String, Integer> posMap = new HashMap<String, Integer>();
		final List<String> titles = new ArrayList<String>();
		for (int i = 0; i < gameDataList.size(); i++) {
			GameData data=gameDataList.get(i);
			if (data.getType() == 0) {
				String title = data.getTitle();
					posMap.put(title, i);
					titles.add(title);
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Merged on the UI thread through handler, since IndexView must be changed there.
				indexPosMap.putAll(posMap);
				indexArray.addAll(titles);
				setIndexView(indexArray);
			}
		});
	}

	/**
	 * Gives index rows and game rows separate view types so that convert views are reused only
	 * within their own layout. GameController changes trigger a plain redraw.
	 */
	class GameAdapter extends BaseAdapterInject<GameData> implements DataNotifier {
		private int type_index=0;
		private int type_game=1;
		public GameAdapter(Context context) {
			super(context);
		}

		@Override
		public void notifyDataChange() {
			notifyDataSetChanged();

		}

		@Override
		public void deleteData(int id, long... dataId) {

		}

		@Override
		public void addData(int id, long... dataId) {

		}
		
		@Override
		public int getItemViewType(int position) {
			return getItem(position).getType()==1?type_game:type_index;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getConvertViewId(int position) {
			return getItemViewType(position)==type_game?R.layout.home_game_list_item:R.layout.home_game_list_index_item;
		}

		@Override
		public BaseHolderInject<GameData> getNewHolder(int position) {

			return new ViewHolder();
		}

		class ViewHolder extends BaseHolderInject<GameData> {
			@ViewInject(R.id.game_info_item)
			GameInfoItem gameInfoItem;
			@ViewInject(R.id.index_name)
			TextView indexNameTv;
			@ViewInject(R.id.index_top)
			View indexTop;
			@Override
			public void loadData(GameData data,int position) {
				if(data.getType()==type_index){
					// The spacer above an index row is hidden only on the first row, so the list
					// does not open with a gap.
					if(position==0){
						indexTop.setVisibility(View.GONE);
					}else{
						indexTop.setVisibility(View.VISIBLE);
					}
					indexNameTv.setText(data.getTitle());
				}else{
					Game game = data.getGame();
					if (game != null) {
						gameInfoItem.setData(game);
						gameInfoItem.setGameNameTextColor(Color.parseColor("#484848"));
						// Clicking a game item opens GameDetailActivity with the game id as the
						// "data_id" parameter.
						gameInfoItem.setAction(getActivityAction(GameDetailActivity.class,
								game.getGameId()));
					}
				}
				
			}

		}

	}

	private String getActivityAction(Class<?> clazz, long dataId) {
		return ActivityOperateAction.getActivityActionUrl(clazz.getName(),
				getActivityActionParams(dataId));

	}

	private Map<String, String> getActivityActionParams(long dataId) {
		Map<String, String> actionParams = new HashMap<String, String>();
		actionParams.put("data_id",
				String.valueOf(dataId));
		return actionParams;
	}

	/**
	 * Called by CommonController. It redraws the hot-game grid from the cached recommendation ids.
	 */
	@Override
	public void notifyDataChange() {
		notifyHotGameChange();
	}

	@Override
	public void deleteData(int id, long... dataId) {
		
	}

	@Override
	public void addData(int id, long... dataId) {
		
	}
	
	private void notifyHotGameChange(){
		setHotGame(recommendGames);
	}
	
	/**
	 * The ids at positions 0 to 3 fill the four grid cells in order, and any further ids are
	 * ignored. A null RecommendInfo leaves that cell as it was.
	 */
	private void setHotGame(List<Long> gameIds){
		if(gameIds!=null&&!gameIds.isEmpty()){
			for(int i=0;i<gameIds.size();i++){
				RecommendInfo info=null;
				if (i < gameIds.size()) {
					info = CommonController.getInstance().getRecommendInfo(
							"recommend_5", gameIds.get(i));
				}
				if(i==0){
					setHotGameItem(info, gameGridItem1);
				}else if(i==1){
					setHotGameItem(info, gameGridItem2);
				}else if(i==2){
					setHotGameItem(info, gameGridItem3);
				}else if(i==3){
					setHotGameItem(info, gameGridItem4);
				}
			}
		}
	}
	
	private void setHotGameItem(RecommendInfo info,HomeGameGridItem item){
		if(info!=null){
			item.setData(info);
		}
	}
	
	@Override
	public void onTabDoubleClick() {
		gameList.setSelection(0);
	}
	
	/**
	 * Reloads only once the view exists and the no-data view is showing, for example after a
	 * failed load.
	 */
	@Override
	public void onShow() {
		if(isViewCreated&&isNoDataViewShow()){
			getData();
		}
	}
}
