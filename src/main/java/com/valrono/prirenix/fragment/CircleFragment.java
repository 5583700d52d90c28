/*
 * Lists games under single-character headers with a side index for jumping to them. In manage mode
 * each row has a follow button and a followed-games count is shown; in post mode rows carry a
 * checkbox that picks one game. Data flows onCreateView → initData → getAllGames →
 * LoadAllGameCallBack, which fetches followed games → LoadFollowedGameCallBack → LoadTask, which
 * groups, sorts and indexes off the main thread and then binds the adapter. Follow changes are
 * posted to the server, then broadcast through GameAttentionHelper, whose callbacks land in
 * onStateChange to keep followedGames and the count in step.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.activity.GameDetialActivity;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.manager.GameManager;
import com.valrono.prirenix.oss.OSSUtils;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.GameAttentionHelper;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.utlis.pinyin.HanziToPinyinToken;
import com.valrono.prirenix.utlis.pinyin.HanziToPinyinUtil;
import com.valrono.prirenix.view.IndexView;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers with GameAttentionHelper in onCreateView and unregisters in onDestroyView, so follow
 * broadcasts reach it only while its view exists.
 */
public class CircleFragment extends BaseFragment implements GameAttentionHelper.OnGameAttentionStateChangeListener {

	private static final String TAG = "CircleFragment";
	/**
	 * TYPE_MANAGE shows follow buttons and the followed count and opens game details on tap;
	 * TYPE_POST hides both and lets the user check a single game.
	 */
	public static final int TYPE_MANAGE = 1;
    public static final int TYPE_POST = 2;

	@ViewInject(R.id.listview)
	private ListView listView;
	@ViewInject(R.id.index_view)
	private IndexView indexView;

	@ViewInject(R.id.count_layout)
	private View countLayout;
	@ViewInject(R.id.count_tv)
	private TextView countText;
	
	/**
	 * Flat list mixing title rows (Item with a null game) and game rows; after sort each title row
	 * sits directly before its games.
	 */
	private List<Item> dataList = new ArrayList<Item>();
	/**
	 * Maps a header character's code to the position of its title row in dataList; setIndex fills
	 * it and the index touch listener reads it.
	 */
	private Map<Integer, Integer> titleIndex = new HashMap<Integer, Integer>();
	/**
	 * Game row views bound in post mode, so clearCheckBox can unselect every on-screen checkbox
	 * before one is selected.
	 */
	private Set<View> itemViewSet = new HashSet<View>();
    private List<String> indexArray;
	
    private int type = TYPE_MANAGE;
	/**
	 * Header character for the two special game names; sort puts its group first.
	 */
	private char star = '\u2b50';
	/**
	 * Set in onAttach and cleared in onDetach; guards code that calls getResources.
	 */
	private boolean isAttach;
	private Map<Long, Game> allGames;
	private Map<Long, Game> followedGames;
	/**
	 * The one game picked in post mode, exposed through getCheckedGame.
	 */
	private Game checkedGame;
	private ListAdapter adapter;
	private GameManager gameManager;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.manager_fragment_circle_view, null);
		ViewUtils.inject(this, view);
        
        // init must run before initData because gameManager is used there, and initIndexView must
        // run first because prepareData reads indexArray; this setCount shows 0 since
        // followedGames is still null.
        init();
        initIndexView();
        setCount();
        initData();
		
		GameAttentionHelper.getHelper().addListener(this);
		return view;
	}

	private void initIndexView() {
        if(indexArray == null) {
            indexArray = Arrays.asList(getResources().getStringArray(R.array.index_array_circle));
        }
		indexView.addIndex(indexArray);

		indexView.setOnIndexTouchedListenner(new IndexView.OnIndexTouchedListener() {
			@Override
			public void onIndexTouched(int position, String txt) {
				// The first character's code is the titleIndex key; letters with no games have no
				// title row, so touching them does nothing.
				int text = txt.toCharArray()[0];
				if(titleIndex.containsKey(text)) {
					int index = titleIndex.get((int) txt.toCharArray()[0]);
					listView.setSelection(index);
				}
			}
		});
	}

	private void loadData() {
		// prepareData reads getResources(), which throws once the fragment is detached (left before
		// the games came back).
		if(isAttach) {
			new LoadTask().execute();
		}
	}

	private void init() {
		gameManager = new GameManager(getActivity());
	}

	private void initData() {
		// Both modes fetch all games; manage mode also refreshes the count first.
		if(TYPE_MANAGE == type) {
			setCount();
			gameManager.getAllGames(new LoadAllGameCallBack());
		} else if(TYPE_POST == type) {
			gameManager.getAllGames(new LoadAllGameCallBack());
		}
	}
	
	/**
	 * Runs on the LoadTask background thread. A game's header is the star for the two special
	 * names, else the uppercased first letter of the pinyin of its first character, e.g. a target
	 * of "wang" gives "W"; a letter not in indexArray becomes "#". Games with an empty name or no
	 * pinyin token are left out.
	 */
	private void prepareData() {
		dataList.clear();
		titleIndex.clear();
		for(long id : allGames.keySet()) {
			Game item = allGames.get(id);
			String gameName = item.getName();
			if(getResources().getString(R.string.da_za_hui).equals(gameName) || getResources().getString(R.string.you_xi_zong_he).equals(gameName)) {
				String title = new String(new char[]{star});
                Item listItem = new Item(title, item);
				// Item.equals compares only the header character, so this finds any row under the
				// same header and a title row is added once per header.
				if(!dataList.contains(listItem)) {
    				Item listTitle = new Item(title, null);
    				dataList.add(listTitle);
				}
				dataList.add(listItem);
			} else {
				if(!TextUtils.isEmpty(gameName)) {
					List<HanziToPinyinToken> tokens = HanziToPinyinUtil.getToken(gameName.substring(0, 1));
					if(tokens != null && tokens.size() > 0) {
						String str = tokens.get(0).target;
						if(!TextUtils.isEmpty(str)) {
							str = str.substring(0, 1).toUpperCase();
							if(!indexArray.contains(str)) {
								str = "#";
							}
				            Item listItem = new Item(str, item);
							if(!dataList.contains(listItem)) {
								Item listTitle = new Item(str, null);
								dataList.add(listTitle);
							}
							dataList.add(listItem);
						}
					}
				}
			}
		}
		sort();
	}
	
	/**
	 * Uses 0 while followedGames has not loaded; does nothing when detached.
	 */
	private void setCount() {
		if(isAttach) {
			if(TYPE_POST == type) {
				countLayout.setVisibility(View.GONE);
			} else {
				countLayout.setVisibility(View.VISIBLE);
				String text = getResources().getString(R.string.dingyue_count, followedGames == null ? 0 : followedGames.size());
				countText.setText(text);
			}
		}
	}
	
	/**
	 * equals and hashCode look only at the header character, so two games under one header are
	 * equal; prepareData relies on this to add each title once.
	 */
	private class Item {
		private Game item;
		private char title; 
		
		public Item(String title, Game item) {
			this.item = item;
			this.title = title.toCharArray()[0];
		}
		
		public boolean isTitle() {
			return item == null;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Item item = (Item) o;

			return title == item.title;

		}

		@Override
		public int hashCode() {
			return (int) title;
		}
	}
	
	private class LoadAllGameCallBack implements GameManager.GameCallBack{
		@Override
		public void onGameCallBack(Map<Long, Game> data) {
			// Keeps a copy of the map, then chains the followed-games request; onFailed leaves the
			// list unloaded.
			allGames = new HashMap<Long, Game>(data);
			gameManager.getFollowFromServer(new LoadFollowedGameCallBack());
		}

		@Override
		public void onFailed() {
		}
	}
	
	private class LoadFollowedGameCallBack implements GameManager.GameCallBack{
		@Override
		public void onGameCallBack(Map<Long, Game> data) {
			followedGames  = new HashMap<Long, Game>(data);
			// loadData runs only after both maps are set, so the adapter never sees a null
			// followedGames.
			loadData();
			setCount();
		}

		@Override
		public void onFailed() {
			// On failure the count is shown but loadData is never called, so the list stays empty.
			setCount();
		}
	}
	
	/**
	 * doInBackground rebuilds dataList and titleIndex off the main thread; onPostExecute attaches
	 * the adapter and refreshes on the main thread.
	 */
	private class LoadTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground(Object[] params) {
			prepareData();
			return null;
		}

		@Override
		protected void onPostExecute(Object aVoid) {
			setCount();
			setListView();
			notifyDataChanged();
		}
	}

	/**
	 * Order: star group first, '#' group last, others by character code, e.g. '#','A','⭐' become
	 * ⭐, A, #. Within one header the title comes first and games compare equal, so
	 * Collections.sort, being stable, keeps their map iteration order.
	 */
	private void sort() {
		Collections.sort(dataList, new Comparator<Item>() {

			@Override
			public int compare(Item lhs, Item rhs) {
				if(lhs.title == rhs.title) {
					// the title row comes before the games under it
					return lhs.isTitle() ? -1 : (rhs.isTitle() ? 1 : 0);
				} else if(lhs.title == '#'){
					return 1;
				} else if(rhs.title == '#') {
					return -1;
				} else if(lhs.title == star) {
					return -1;
				} else if(rhs.title == star) {
					return 1;
				} else if(lhs.title > rhs.title) {
					return 1;
				} else {
					return -1;
				}
			}
		});
		setIndex();
	}

	/**
	 * Needs the sorted list; titleIndex was cleared in prepareData, so only current positions
	 * remain.
	 */
	private void setIndex() {
		for(int index = 0; index < dataList.size(); index ++) {
			Item item = dataList.get(index);
			if(item.isTitle()) {
				titleIndex.put((int)item.title, index);
			}
		}
	}
	
	private void setListView() {
		// The adapter is created once; later reloads only go through notifyDataChanged.
		if(listView != null && listView.getAdapter() == null) {
			adapter = new ListAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Item item = dataList.get(position);
					if(!item.isTitle()) {
						Game game = item.item;
						if(TYPE_POST == type) {
							ItemHolder holder = (ItemHolder) view.getTag();
							boolean isChecked = game.isChecked();
							// Tapping the already-checked game does nothing, keeping the selection
							// single.
							if(!isChecked) {
								// Recycled rows may still show an old selection, so every recorded
								// view is reset before this row's checkbox is selected; the
								// previous game's flag is reset through checkedGame.
								clearCheckBox();
								holder.checkbox.setSelected(true);
								if(checkedGame != null) {
									checkedGame.setIsChecked(false);
								}
								game.setIsChecked(true);
								checkedGame = game;
							}
						} else if(TYPE_MANAGE == type) {
							GameDetialActivity.toGameDetial(getActivity(), game.getGameId());
						}
					}
				}
			});
		}
	}

	private void clearCheckBox() {
		Iterator<View> iterator = itemViewSet.iterator();
		while(iterator.hasNext()) {
			ItemHolder holder = (ItemHolder) iterator.next().getTag();
			holder.checkbox.setSelected(false);
		}
	}
	
	private void notifyDataChanged() {
		// Skipped while dataList is empty.
		if(adapter != null && dataList != null && dataList.size() != 0) {
			adapter.notifyDataSetChanged();
		}
	}

    /**
     * Must be called before onCreateView, since initData, setCount and changeUI read type as the
     * view is built.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isAttach = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		isAttach = false;
	}

	/**
	 * Two view types, title and game; the adapter is also the click listener for every follow
	 * button.
	 */
	private class ListAdapter extends BaseAdapter implements View.OnClickListener{
	
		
		/**
		 * Keys into the map tagged on each follow button.
		 */
		private final int GAME = 0;
		private final int ITEM_HOLDER = 1;
		
		private final int TYPE_TILTE = 0;
		private final int TYPE_ITEM = 1;
		
		/**
		 * Replaced on every game-row bind; each button keeps its own map through its tag.
		 */
		Map<Integer, Object> map = new HashMap<Integer, Object>();
		
		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			Item item = dataList.get(position);
			return item.isTitle() ? TYPE_TILTE : TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			TitleHolder titleHolder = null;
			ItemHolder itemHolder = null;
			// A new view is inflated only when nothing is recycled; a recycled view comes from the
			// same view type, so its tag holder matches.
			if(convertView == null) {
				if(type == TYPE_TILTE) {
					convertView = View.inflate(getActivity(), R.layout.manager_list_title, null);
					titleHolder = new TitleHolder();
					titleHolder.title = (TextView) convertView.findViewById(R.id.title);
					convertView.setTag(titleHolder);
				} else if(TYPE_ITEM == type) {
					convertView = View.inflate(getActivity(), R.layout.manager_list_item, null);
					itemHolder = new ItemHolder();
					itemHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
					itemHolder.name = (TextView) convertView.findViewById(R.id.name);
					itemHolder.description = (TextView) convertView.findViewById(R.id.description);
					itemHolder.followCount = (TextView) convertView.findViewById(R.id.follow_count);
					itemHolder.followBtn = convertView.findViewById(R.id.follow_btn);
					itemHolder.btnImg = convertView.findViewById(R.id.follow_btn_yiguanzhu_img);
					itemHolder.btnText = (TextView)convertView.findViewById(R.id.follow_btn_text);
					itemHolder.checkbox = convertView.findViewById(R.id.checkbox);
					
					// changeUI runs only at inflation, so a row keeps the layout for the type in
					// force when it was created.
					changeUI(itemHolder);
					convertView.setTag(itemHolder);
					
					itemHolder.followBtn.setOnClickListener(this);
				}
			} else {
				if(type == TYPE_TILTE) {
					titleHolder = (TitleHolder) convertView.getTag();
				} else if(TYPE_ITEM == type) {
					itemHolder = (ItemHolder) convertView.getTag();
				}
			}

			Item item = dataList.get(position);
			if(type == TYPE_TILTE) {
				titleHolder.title.setText(new String(new char[]{item.title}));
			} else if(TYPE_ITEM == type) {
				Game game = item.item;
				String path = OSSUtils.getOssLink(game.getIcoBucket(), game.getIcoUrl());
				loadImage(itemHolder.icon, path);
				itemHolder.name.setText(game.getName());
				itemHolder.description.setText(game.getIntroduction());
				String text = getResources().getString(R.string.dingyue_count, game.getFollowCount());
				itemHolder.followCount.setText(text);
				setCheckOrFollowedState(game, itemHolder);
				// A fresh map per bind keeps each button pointing at its current game and holder;
				// sharing one map would make every button act on the last bound row.
				map = new HashMap<Integer, Object>();
				map.put(GAME, game);
				map.put(ITEM_HOLDER, itemHolder);
				itemHolder.followBtn.setTag(map);

				// The local type shadows the fragment field here, hence the explicit
				// CircleFragment.this.type.
				if(TYPE_POST == CircleFragment.this.type) {
					itemViewSet.add(convertView);
				}
			}
			return convertView;
		}

		
		private void setCheckOrFollowedState(Game game, ItemHolder itemHolder) {
			// type here is the fragment field, since the adapter declares none.
			if(TYPE_POST == type) {
				selectCheckBox(game.isChecked(), itemHolder);
			} else if(TYPE_MANAGE == type) {
				if(followedGames == null) {
					selectBtn(false, itemHolder);
				} else {
					selectBtn(followedGames.containsKey(game.getGameId()), itemHolder);
				}
			}
		}
		
		private void changeUI(ItemHolder itemHolder) {
			if(TYPE_POST == type) {
				itemHolder.followBtn.setVisibility(View.GONE);
				itemHolder.checkbox.setVisibility(View.VISIBLE);
			} else if(TYPE_MANAGE == type) {
				itemHolder.followBtn.setVisibility(View.VISIBLE);
				itemHolder.checkbox.setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			// Reads back the map set in getView. followedGames is non-null here because the
			// adapter exists only after the followed load succeeded.
			Map<Integer, Object> map = (Map<Integer, Object>) v.getTag();
			Game game = (Game) map.get(GAME);
			ItemHolder itemHolder = (ItemHolder) map.get(ITEM_HOLDER);
			if(game != null) {
				boolean isfollowed = followedGames.containsKey(game.getGameId());
				followGame(game, !isfollowed, itemHolder);
			}
		}
	}
	
	/**
	 * Stops with a toast when there is no network or the user id is 0. Otherwise it disables the
	 * button for the request and posts 1 to follow or 0 to unfollow; both callbacks re-enable it.
	 */
	private void followGame(final Game game, final boolean isToFollow, final ItemHolder btn) {
		if (!CommonUtils.isNetworkCanUse(getActivity())) {
			showToast(false, R.string.network_instability);
			return;
		} else if (AccountManager.getInsatnce().getAccountInfo().getUserId() == 0) {
			showToast(false, R.string.please_login);
			return;
		} else {
			btn.followBtn.setEnabled(false);
			long gameId = game.getGameId();
			Log.i(TAG, "====isToFollow====" + isToFollow);
			RequestParams params = ParameterUtils.getAttentionGameParams(gameId, isToFollow ? 1 : 0);
			ClientUtils.post(getActivity(), CommonUrl.getAttentionGameUrl(), params,
					new ClientUtils.RequestCallback<CommonBean>() {
						@Override
						public void onSuccess(CommonBean commonBean) {

							if (isToFollow) {
								// selectBtn reads colors via getResources, which needs the
								// fragment attached.
								if(isAttach) {
									selectBtn(true, btn);
								}
								gameManager.addFollows(game);
								game.setIsFollow(true);
								handleEvent(game, EventHandler.LEVEL_NECESSARY, "game_attention");
								if(followedGames != null) {
									followedGames.put(game.getGameId(), game);
									setCount();
								}
								// Broadcasts state 0 for follow and 1 for unfollow; this
								// fragment's own onStateChange returns early because the game is
								// already in followedGames with isFollow set.
								GameAttentionHelper.getHelper().onStateChange(game, 0);
							} else {
								selectBtn(false, btn);
								gameManager.deleteFollows(game);
								game.setIsFollow(false);
								handleEvent(game, EventHandler.LEVEL_NECESSARY, "delete_game_btn");
								if(followedGames != null && followedGames.containsKey(game.getGameId())) {
									followedGames.remove(game.getGameId());
									setCount();
								}
								GameAttentionHelper.getHelper().onStateChange(game, 1);
							}
							btn.followBtn.setEnabled(true);
						}

						@Override
						public void onFailed(int errorCode, String message) {
							btn.followBtn.setEnabled(true);
						}
					}, CommonBean.class);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		GameAttentionHelper.getHelper().removeListener(this);
	}

	/**
	 * 触发事件
	 */
	private void handleEvent(Game game, int level, String code) {
		// data stays null when game is null; otherwise it carries only the game id.
		Map<String, Object> data = null;
		if (game != null) {
			data = new HashMap<String, Object>();
			data.put("gameId", game.getGameId());
		}
		EventHandler.instance.handleEvent(level, code, data);
	}
	
	private static class TitleHolder{
		TextView title;
	}
	
	private static class ItemHolder{
		ImageView icon;
		TextView name;
		TextView description;
		TextView followCount;
		View followBtn;
		View checkbox;
		TextView btnText;
		View btnImg;
	}
	
	/**
	 * Both overloads end in an error or success HUD; an empty text falls back to the unknown-error
	 * string.
	 */
	private void showToast(boolean isSuccess, int resId) {
		String text = getString(resId);
		showToast(isSuccess, text);
	}

	private void showToast(boolean isSuccess, String text) {
		if (TextUtils.isEmpty(text)) {
			text = getString(R.string.unkonwn_error);
		}
		if (isSuccess) {
			SVProgressHUD.showSuccessWithStatus(getActivity(), text);
		} else {
			SVProgressHUD.showErrorWithStatus(getActivity(), text);
		}
	}

	/**
	 * Switches icon, label, color and selected state together, so a recycled row shows no mix of
	 * followed and unfollowed looks.
	 */
	private void selectBtn(boolean isToFollow, ItemHolder btn) {
		if (isToFollow) {
			btn.btnImg.setBackgroundResource(R.drawable.rank_list_yiguanzhu);
			btn.btnText.setText(R.string.yidingyue);
			btn.btnText.setTextColor(getResources().getColor(R.color.game_yiguanzhu_text_corler));
			btn.followBtn.setSelected(true);
		} else {
			btn.btnImg.setBackgroundResource(R.drawable.guanzhu_icon);
			btn.btnText.setText(R.string.dingyue);
			btn.btnText.setTextColor(Color.WHITE);
			btn.followBtn.setSelected(false);
		}
	}

	private void selectCheckBox(boolean isChecked, ItemHolder btn) {
		if (isChecked) {
			btn.checkbox.setSelected(true);
		} else {
			btn.checkbox.setSelected(false);
		}
	}
	
	private void loadImage(ImageView iconImage, String url) {
		if (iconImage != null) {
			// The placeholder is set first so a recycled row does not show the previous icon while
			// the new one is fetched.
			iconImage.setImageResource(R.drawable.note_default_icon_small);
			if (!TextUtils.isEmpty(url)) {
				ImageGetter.fetchBitmap(getActivity(), iconImage, url);
			}
		}
	}
	
	/**
	 * Null until a game is checked in post mode.
	 */
	public Game getCheckedGame() {
		return checkedGame;
	}

	@Override
	public void onStateChange(Game game, int state) {
		// State 0 means followed and 1 unfollowed, as in followGame; ignored until followedGames
		// has loaded.
		if(game != null && followedGames != null) {
			if(state == 0) {
				if(followedGames.containsKey(game.getGameId())) {
					Game followedGame = followedGames.get(game.getGameId());
					// An entry already marked followed needs no refresh, so it returns before
					// setCount and notifyDataChanged.
					if(followedGame.isFollow()) {
						return;
					} else {
						followedGame.setIsFollow(true);
					}
				} else {
					game.setIsFollow(true);
					followedGames.put(game.getGameId(), game);
				}
			} else if(1 == state) {
				if(followedGames.containsKey(game.getGameId())) {
					followedGames.remove(game.getGameId());
				}
			}
			setCount();
			notifyDataChanged();
		}
	}
}
