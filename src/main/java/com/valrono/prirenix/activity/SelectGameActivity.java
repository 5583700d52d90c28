/*
 * Lets the user pick one game before a post goes on. Games come from GameController and become
 * heading and game rows, grouped by the first letter of each name's pinyin, in a ListView with a
 * side IndexView that jumps to each heading. The fetch callback starts LoadTask, whose
 * onPostExecute builds, sorts and indexes the rows on the main thread. The chosen Game sits in
 * selectedGame, which the adapter, the clicks and the guide all share. Next stores it in
 * PublishNoteHelper and, when the screen was opened by an action url, opens PublishActivity.
 */
package com.valrono.prirenix.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.component.MoreTab;
import com.valrono.prirenix.component.game.SelectGameItem;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.controllor.GuideProcessControllor;
import com.valrono.prirenix.controllor.ImageProcessController;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.PublishNoteHelper;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.camera.DensityUtil;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.pinyin.Cn2Spell;
import com.valrono.prirenix.view.IndexView;
import com.valrono.prirenix.view.guide.GuideWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectGameActivity extends BaseCameraActivity implements View.OnClickListener {

	private static final String TAG = "SelectGameActivity";

	/**
	 * Heading character for the special entries; sort and sortIndex place it ahead of every other
	 * heading.
	 */
	private char star = (char) 11088;

	@ViewInject(R.id.next_btn)
	private View nextBtn;

	@ViewInject(R.id.index_view)
	private IndexView indexView;

	@ViewInject(R.id.header_tab)
	private MoreTab headerTab;

	@ViewInject(R.id.header_layout)
	private LinearLayout headerLayout;

	@ViewInject(R.id.listview)
	private ListView listView;

	private View headerView;

	private ListAdapter adapter;

	private String videoPath;

	private String videoTitle;

	private Game selectedGame;

	private List<Game> allGames = new ArrayList<Game>();

	/**
	 * Heading text to its row position in dataList, filled by setIndex; the index view looks
	 * headings up here to scroll the list.
	 */
	private Map<String, Integer> titleIndex = new HashMap<String, Integer>();

	/**
	 * Rows shown by the list: a heading row (an Item with no game) followed by its game rows, in
	 * the order sort gives.
	 */
	private List<Item> dataList = new ArrayList<Item>();

	/**
	 * Every SelectGameItem the adapter has bound, so disSelectList can clear the mark on all of
	 * them before a new one is marked.
	 */
	private Set<SelectGameItem> itemSet = new HashSet<SelectGameItem>();

	/**
	 * Row of the first game whose id matches the current topic's game; stays -1 when none does.
	 */
	private int scrollPos = -1;

	/**
	 * True while the one-time guide is still due; cleared as soon as showGuide schedules it.
	 */
	private boolean shouldShowGuide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_game_activity_layout);
		// Injection must follow setContentView, since the @ViewInject fields are looked up in the
		// inflated layout, and initListView needs listView to be set.
		ViewUtils.inject(this);
		initListView();
		initData();
	}

	private void initListView() {
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
	}

	private void initVideoData() {
		Uri uri = getIntent().getData();
		videoPath = uri.getQueryParameter("extra_video_path");
		videoTitle = uri.getQueryParameter("extra_video_title");
	}

	private void initIndexView() {
		indexView.addIndex(indexArray);
		indexView.setOnIndexTouchedListenner(new IndexView.OnIndexTouchedListener() {
			@Override
			public void onIndexTouched(int y, String index) {
				// Headings absent from titleIndex are ignored, so touching a label with no games
				// does nothing.
				if (titleIndex.containsKey(index)) {
					int pos = titleIndex.get(index);
					listView.setSelection(pos);
				}
			}
		});
		indexView.setVisibility(View.VISIBLE);
	}

	private void initData() {
		// The guide is due only when both the per-screen flag and the general post-guide flag are
		// set.
		shouldShowGuide = PreferenceUtils.getPostGuideFlag(getApplicationContext(), "guide_select_game")
				&& PreferenceUtils.getShouldShowPostGuide(getApplicationContext());
		GameController.getInstance().getAllGames(new ClientUtils.RequestCallback<List<Game>>() {
			@Override
			public void onSuccess(List<Game> t) {
				// Games are appended here, then LoadTask turns them into rows.
				allGames.addAll(t);
				new LoadTask().execute();
			}

			@Override
			public void onFailed(int code, String e) {
				Log.e(TAG, " SelectGameActivity --> initData error code : " + code + " msg : " + e);
			}
		});
		// A game kept in PublishNoteHelper from an earlier pick is preselected; setIndex replaces
		// it when a game matches the current topic.
		if (PublishNoteHelper.getInstance().getGame() != null) {
			selectedGame = PublishNoteHelper.getInstance().getGame();
		}
	}

	@Override
	public void onClick(View v) {
		// Clears every bound row before marking the clicked one, so only one row shows as
		// selected.
		disSelectList();
		SelectGameItem item = (SelectGameItem) v.getTag();
		selectedGame = (Game) item.getTag();
		item.setSelect(true);
	}

	private ArrayList<String> indexArray = new ArrayList<String>();

	/**
	 * Each game becomes an Item headed by the first letter of its upper-cased pinyin, and a
	 * heading Item is added the first time that heading is seen. Item equality compares only the
	 * heading character, so contains(gameItem) tells whether that heading is already present.
	 * Example: pinyin "WANGZHE" gives heading 'W', and a second W game adds no new heading. Games
	 * whose name or pinyin is empty are left out.
	 */
	private void prepareData() {
		StringBuilder builder = new StringBuilder();
		for (Game item : allGames) {
			String name = item.getName();
			// Special entries are grouped under the star heading
			if ("\u5927\u6742\u70e9".equals(name) || "\u6e38\u620f\u7efc\u5408\u8ba8\u8bba".equals(name)) {
				// Star entries skip pinyin, so their Item's pinYin is the star text itself.
				String starText = new String(new char[] { star });
				Item gameItem = new Item(starText, item);
				if (!dataList.contains(gameItem)) {
					Item titleItem = new Item(starText, null);
					dataList.add(titleItem);
				}
				dataList.add(gameItem);
			} else if (!TextUtils.isEmpty(name)) {
				String pinYin = Cn2Spell.getPinYin(item.getName());
				if (!TextUtils.isEmpty(pinYin)) {
					pinYin = pinYin.toUpperCase();
					Item gameItem = new Item(pinYin, item);
					if (!dataList.contains(gameItem)) {
						Item titleItem = new Item(pinYin, null);
						dataList.add(titleItem);
					}
					dataList.add(gameItem);
				}
			}
		}
		// Headings were appended next to their first game in input order, so the sections only
		// come together after sort.
		sort();
	}

	/**
	 * Orders the rows as: the star section first, then the letter sections in character order,
	 * then the '#' section last. Within each section the heading comes first. Star games put the
	 * name tested below ahead of the other. '#' games sort by name, and letter games by full
	 * pinyin; for example, "SANGUO" comes before "SHUIHU" under 'S'.
	 */
	private void sort() {
		Collections.sort(dataList, new Comparator<Item>() {
			@Override
			public int compare(Item lhs, Item rhs) {
				if (lhs.title == star && rhs.title == star) {
					if (lhs.isTitle() && rhs.isTitle()) {
						return 0;
					} else if (lhs.isTitle() && !rhs.isTitle()) {
						return -1;
					} else if (!lhs.isTitle() && rhs.isTitle()) {
						return 1;
					} else {
						if ("\u6e38\u620f\u7efc\u5408\u8ba8\u8bba".equals(lhs.item.getName())) {
							return -1;
						} else if ("\u6e38\u620f\u7efc\u5408\u8ba8\u8bba".equals(rhs.item.getName())) {
							return 1;
						} else {
							return 0;
						}
					}
				} else if (lhs.title == star && rhs.title != star) {
					return -1;
				} else if (lhs.title != star && rhs.title == star) {
					return 1;
				} else if (lhs.title == '#' && rhs.title == '#') {
					if (lhs.isTitle() && rhs.isTitle()) {
						return 0;
					} else if (lhs.isTitle() && !rhs.isTitle()) {
						return -1;
					} else {
						if (!lhs.isTitle() && rhs.isTitle()) {
							return 1;
						} else {
							return lhs.item.getName().compareTo(rhs.item.getName());
						}
					}
				} else if (lhs.title == '#' && rhs.title != '#') {
					return 1;
				} else if (lhs.title != '#' && rhs.title == '#') {
					return -1;
				} else if (lhs.title == rhs.title) {
					if (lhs.isTitle() && rhs.isTitle()) {
						return 0;
					} else if (lhs.isTitle() && !rhs.isTitle()) {
						return -1;
					} else {
						if (!lhs.isTitle() && rhs.isTitle()) {
							return 1;
						} else {
							return lhs.pinYin.compareTo(rhs.pinYin);
						}
					}
				} else {
					// Different letter headings compare by char difference; for example, 'A' - 'C'
					// = -2 puts A before C.
					return lhs.title - rhs.title;
				}
			}
		});
	}

	/**
	 * Same order for the index labels: star first, '#' last, and the rest by string order.
	 */
	private void sortIndex() {
		Collections.sort(indexArray, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				if (String.valueOf(star).equals(lhs) && !String.valueOf(star).equals(rhs)) {
					return -1;
				} else if (!String.valueOf(star).equals(lhs) && String.valueOf(star).equals(rhs)) {
					return 1;
				} else {
					if ("#".equals(lhs) && !"#".equals(rhs)) {
						return 1;
					} else if (!"#".equals(lhs) && "#".equals(rhs)) {
						return -1;
					} else {
						return lhs.compareTo(rhs);
					}
				}
			}
		});
	}

	/**
	 * Walks the sorted dataList once, recording each heading's row in titleIndex and indexArray,
	 * so indexArray comes out in list order. The first game whose id equals the topic's game id
	 * becomes both the scroll target and the selected game; later matches are skipped because
	 * scrollPos is no longer negative.
	 */
	private void setIndex() {
		TopicInfo topic = PublishNoteHelper.getInstance().getTopic();
		for (int i = 0; i < dataList.size(); i++) {
			Item item = dataList.get(i);
			if (item.isTitle()) {
				String title = String.valueOf(item.title);
				titleIndex.put(title, i);
				indexArray.add(title);
			}
			if (scrollPos < 0 && topic != null && item.item != null) {
				if (item.item.getGameId() == topic.getGameId()) {
					scrollPos = i;
					selectedGame = item.item;
				}
			}
		}
	}

	private void showGuide(final Item item, final View view) {
		// Acts only for the game row with the name tested here, and the flag is cleared before
		// posting, so later binds of that row schedule nothing.
		if (shouldShowGuide && !item.isTitle() && "\u5927\u6742\u70e9".equals(item.item.getName())) {
			shouldShowGuide = false;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Rect nextBtnRect = new Rect();
					nextBtn.getGlobalVisibleRect(nextBtnRect);
					// The guided game is marked selected, and the list is rebound, before the
					// guide opens.
					selectedGame = item.item;
					adapter.notifyDataSetChanged();
					Rect requestGameRect = new Rect();
					view.getGlobalVisibleRect(requestGameRect);
					Rect[] showRects = new Rect[] { nextBtnRect, requestGameRect };
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yd_xz);
					Rect rect = new Rect();
					// The guide image hangs below the Next button, with its right edge half a
					// button width from the screen's right. With a 1080 px screen and a 200 px
					// button, right is 980 and left is 980 minus the bitmap width.
					rect.top = nextBtnRect.bottom;
					rect.bottom = rect.top + bitmap.getHeight();
					rect.right = DensityUtil.getScreenWidth(getApplicationContext())
							- (nextBtnRect.right - nextBtnRect.left) / 2;
					rect.left = rect.right - bitmap.getWidth();
					Bitmap closeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_cancle);
					Rect closeRect = GuideProcessControllor.getPostCloseRect2(getApplicationContext(), closeBitmap);
					GuideProcessControllor.showPostGuide(SelectGameActivity.this, showRects, new int[] { -1, 0 },
							bitmap, rect, closeBitmap, closeRect, "guide_select_game",
							new GuideWindow.OnDismissListener() {
								@Override
								public void onDismiss(boolean clickHight, boolean clickClose, int clickIndex) {
									// Index 0 of showRects is the Next button, so tapping it
									// through the guide, rather than the close button, acts as
									// Next.
									if (!clickClose && clickIndex == 0) {
										onNextClicked();
									}
								}
							});
				}
			}, 300L);
		}
	}

	private class LoadTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Object doInBackground(Object... params) {
			// dataList, titleIndex and indexArray are filled on the main thread in onPostExecute,
			// where the adapter is told about the new rows.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			prepareData();
			setIndex();
			initIndexView();
			adapter.notifyDataSetChanged();
			// Row 0 is already at the top, so only a later row needs scrolling. The selection
			// waits for the next pre-draw, when the list holds its new rows, and the listener
			// removes itself so it runs once.
			if (scrollPos > 0) {
				listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        listView.getViewTreeObserver().removeOnPreDrawListener(this);
                        listView.setSelection(scrollPos);
                        return true;
                    }
                });

			}
		}
	}

	/**
	 * Heading rows can't be chosen; for a game row, the clicked view's holder is marked and its
	 * game kept.
	 */
	private void selectGame(Item item, View view) {
		if (!item.isTitle()) {
			disSelectList();
			ItemHolder holder = (ItemHolder) view.getTag();
			holder.item.setSelect(true);
			selectedGame = item.item;
		}
	}

	private void disSelectList() {
		for (SelectGameItem item : itemSet) {
			item.setSelect(false);
		}
	}

	/**
	 * Uses two row types, heading and game, so a recycled view of one type is not handed to a row
	 * of the other.
	 */
	private class ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		public final int TYPE_TILTE = 0;

		public final int TYPE_ITEM = 1;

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
			return dataList.get(position).isTitle() ? TYPE_TILTE : TYPE_ITEM;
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
			if (convertView == null) {
				convertView = getConvertViewByType(type);
			}
			// A recycled view whose holder doesn't match this row's type is replaced by a fresh
			// one.
			Object obj = convertView.getTag();
			if (type == TYPE_TILTE) {
				if (obj instanceof TitleHolder) {
					titleHolder = (TitleHolder) obj;
				} else {
					convertView = getConvertViewByType(type);
					titleHolder = (TitleHolder) convertView.getTag();
				}
			} else if (TYPE_ITEM == type) {
				if (obj instanceof ItemHolder) {
					itemHolder = (ItemHolder) obj;
				} else {
					convertView = getConvertViewByType(type);
					itemHolder = (ItemHolder) convertView.getTag();
				}
			}
			Item item = dataList.get(position);
			if (type == TYPE_TILTE) {
				titleHolder.item.setTitle(new String(new char[] { item.title }));
			} else if (TYPE_ITEM == type) {
				Game data = (Game) item.item;
				itemHolder.item.setData(data);
				// Selection is set by id on every bind, since a recycled view may still carry the
				// mark of another game.
				if (selectedGame != null && selectedGame.getGameId() == data.getGameId()) {
					itemHolder.item.setSelect(true);
				} else {
					itemHolder.item.setSelect(false);
				}
				if (shouldShowGuide) {
					showGuide(item, convertView);
				}
				// The set keeps each view once, even when a recycled view is bound again.
				itemSet.add(itemHolder.item);
			}
			return convertView;
		}

		/**
		 * Inflates the layout for the type and stores its holder as the view tag, which getView
		 * reads back.
		 */
		private View getConvertViewByType(int type) {
			View view;
			if (TYPE_ITEM == type) {
				view = View.inflate(SelectGameActivity.this, R.layout.select_game_list_game_item, null);
				ItemHolder holder = new ItemHolder();
				holder.item = (SelectGameItem) view.findViewById(R.id.game_item);
				view.setTag(holder);
			} else {
				view = View.inflate(SelectGameActivity.this, R.layout.select_game_list_title_item, null);
				TitleHolder holder = new TitleHolder();
				holder.item = (MoreTab) view.findViewById(R.id.more_tab);
				holder.item.setMoreIconVisible(false);
				view.setTag(holder);
			}
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Item item = dataList.get(position);
			selectGame(item, view);
		}
	}

	private static class ItemHolder {
		SelectGameItem item;
	}

	private static class TitleHolder {
		MoreTab item;
	}

	/**
	 * A list row: a heading when item is null, otherwise a game. title is the first char of
	 * pinYin, turned into '#' unless it is a letter or star; for example, pinyin "2048" gives '#'.
	 */
	private class Item {
		private Game item;
		private char title;
		private String pinYin;

		public Item(String pinYin, Game game) {
			item = game;
			// pinYin must not be empty: prepareData skips games with an empty pinyin.
			title = pinYin.toCharArray()[0];
			if (!Character.isLetter(title) && title != star) {
				title = '#';
			}
			this.pinYin = pinYin;
		}

		public boolean isTitle() {
			return item == null;
		}

		/**
		 * Equality and hash use only the heading char, so a heading and its games compare equal;
		 * prepareData's contains test relies on this.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			Item item = (Item) o;
			return title == item.title;
		}

		@Override
		public int hashCode() {
			return (int) title;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@OnClick(R.id.header_back)
	public void onBackClicked(View view) {
		finish();
	}

	@OnClick(R.id.next_btn)
	public void onNextClicked(View view) {
		onNextClicked();
	}

	private void onNextClicked() {
		// With no game chosen, a prompt is shown and the screen stays open.
		if (selectedGame == null) {
			showPromptWindow();
		} else {
			// The pick is stored in PublishNoteHelper before the screen finishes, so it outlives
			// this activity.
			PublishNoteHelper.getInstance().setGame(selectedGame);
			// Opened by the crop of a new post (ImageProcessController.cropSuccess, an action url),
			// not by PublishActivity for a result: the post's screen comes next, with the cropped photo.
			if (getIntent().getData() != null) {
				Map<String, String> param = new HashMap<String, String>();
				param.put(PublishActivity.EXTRA_URL, ImageProcessController.getInstance().getOutputUri());
				ActionUtils.runAction(this, ActivityOperateAction.getActivityActionUrl(PublishActivity.class.getName(), param));
			}
			finish();
		}
	}

	private void showPromptWindow() {
		View layout = LayoutInflater.from(this).inflate(R.layout.prompt_view, null);
		TextView promptTV = (TextView) layout.findViewById(R.id.content_text);
		promptTV.setText(R.string.not_select_game);
		// The prompt layout is shown through ToastUtils at offset 0, 0.
		ToastUtils.showPromptWindow(layout, 0, 0);
	}
}
