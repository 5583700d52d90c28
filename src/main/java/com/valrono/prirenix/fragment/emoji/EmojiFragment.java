/*
 * Shows one emoji category as a set of swipeable grid pages with a dot indicator, and passes taps
 * on to listeners found at attach time. onCreateView runs a fixed chain: init picks the category
 * array from the fragment arguments, and initData cuts it into pages of PAGE_COUNT emojis plus one
 * trailing backspace cell. initViews then inflates one grid per page, and the pager adapter and
 * indicator are bound last. The page map and view list are shared by the grid click handler and
 * the pager adapter. The static input and backspace helpers edit an EditText on behalf of a host.
 */
package com.valrono.prirenix.fragment.emoji;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.prirenix.emoji_lib.EmojiAdapter;
import com.prirenix.emoji_lib.EmojiconRecents;
import com.prirenix.emoji_lib.emoji.Emojicon;
import com.prirenix.emoji_lib.emoji.Nature;
import com.prirenix.emoji_lib.emoji.Objects;
import com.prirenix.emoji_lib.emoji.People;
import com.prirenix.emoji_lib.emoji.Places;
import com.prirenix.emoji_lib.emoji.Symbols;
import com.valrono.prirenix.R;
import com.valrono.prirenix.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmojiFragment extends Fragment {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	/**
	 * Both listeners are resolved in onAttach, which throws if either is missing, and are cleared
	 * again in onDetach.
	 */
	private OnEmojiconClickedListener emojiconClickedListener;

	private OnEmojiconBackspaceClickedListener backspaceClickedListener;

	private EmojiPagerAdapter emojiPagerAdapter;

	/**
	 * Maps each page index as a decimal string, such as "0" or "1", to that page's PAGE_COUNT + 1
	 * cells; filled by initData and read by initViews and the click handler.
	 */
	private Map<String, List<Emojicon>> map = new HashMap<String, List<Emojicon>>();

	/**
	 * Holds one inflated grid view per page, in page order; the pager adapter hands these out by
	 * position.
	 */
	private List<View> views = new ArrayList<View>();

	/**
	 * Category emojis chosen by init from the type argument; initData pages through this array.
	 */
	protected Emojicon[] mData;

	private CirclePageIndicator indicator;

	private EmojiconRecents mRecents;

	private ViewPager viewPager;

	private static final String KEY_TYPE = "type";

	/**
	 * Emojis per page. Each page list also carries one extra cell at index PAGE_COUNT that acts as
	 * backspace, and EmojiRecentFragment reuses this count for its single page.
	 */
	public static final int PAGE_COUNT = 20;

	/**
	 * Type codes stored in the arguments under KEY_TYPE and matched by the switch in init.
	 */
	public static final int TYPE_PEOPLE = 0;

	public static final int TYPE_NATURE = 1;

	public static final int TYPE_OBJECTS = 2;

	public static final int TYPE_PLACES = 3;

	public static final int TYPE_SYMBOLS = 4;

	/**
	 * The type goes into the arguments bundle so init can read it, while recents is held in a
	 * plain field rather than in the bundle.
	 */
	public static EmojiFragment newInstance(int type, EmojiconRecents recents) {
		EmojiFragment emojiFragment = new EmojiFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_TYPE, type);
		emojiFragment.setArguments(args);
		emojiFragment.setRecents(recents);
		return emojiFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emoji_layout, null);
		viewPager = (ViewPager) view.findViewById(R.id.emojis_pager);
		indicator = (CirclePageIndicator) view.findViewById(R.id.circle_indicator);
		// These steps depend on running in this order: initData needs mData from init, initViews
		// needs the filled map, and the indicator is attached only after the pager has its
		// adapter.
		init();
		initData();
		initViews(inflater);
		setViewPagerAdapter();
		setIndicator();
		return view;
	}

	private void setIndicator() {
		indicator.setViewPager(viewPager);
		indicator.setSnap(true);
		indicator.setRadius(5.f);
		indicator.setFillColor(Color.GRAY);
		indicator.setStrokeWidth(0.f);
		indicator.setPageColor(Color.WHITE);
	}

	private void init() {
		// Defaults to TYPE_PEOPLE when the fragment has no arguments.
		int position = 0;
		Bundle bundle = getArguments();
		if (bundle != null) {
			position = bundle.getInt(KEY_TYPE);
		}
		switch (position) {
		case TYPE_PEOPLE:
			mData = People.DATA;
			break;
		case TYPE_NATURE:
			mData = Nature.DATA;
			break;
		case TYPE_OBJECTS:
			mData = Objects.DATA;
			break;
		case TYPE_PLACES:
			mData = Places.DATA;
			break;
		case TYPE_SYMBOLS:
			mData = Symbols.DATA;
			break;
		}
	}

	private void initData() {
		// Ceiling division: 45 emojis give 45 / 20 = 2 with remainder 5, so count becomes 3 pages.
		int count = mData.length / PAGE_COUNT;
		if (mData.length % PAGE_COUNT > 0) {
			count++;
		}
		for (int i = 0; i < count; i++) {
			List<Emojicon> list = new ArrayList<Emojicon>();
			// Runs PAGE_COUNT + 1 times, so each page list has 21 cells; the pass where j ==
			// PAGE_COUNT adds the backspace cell.
			for (int j = 0; j <= PAGE_COUNT; j++) {
				if (j == PAGE_COUNT) {
					Emojicon emojicon = Emojicon.fromChar('b');
					// Placeholders are flagged as not real so the click handler ignores taps on
					// them.
					emojicon.setRealEmoji(false);
					list.add(emojicon);
				} else {
					int index = i * PAGE_COUNT + j;
					if (index < mData.length) {
						list.add(mData[index]);
					} else {
						// Pads the last page. With 45 emojis, page 2 takes indices 40 to 44 and
						// fills cells 5 to 19 with placeholders, so every page has the same size.
						Emojicon emojicon = Emojicon.fromChar('b');
						emojicon.setRealEmoji(false);
						list.add(emojicon);
					}
				}
			}
			map.put(i + "", list);
		}
	}

	private void initViews(LayoutInflater inflater) {
		views.clear();
		// map.size() equals the page count, so views ends up with one view per page, in key order.
		for (int i = 0; i < map.size(); i++) {
			View view = inflater.inflate(R.layout.emojicon_grid, null);
			GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The page is looked up from the pager's current item rather than from the
					// grid that was built, so this relies on the tapped grid being the visible
					// one.
					int currentItem = viewPager.getCurrentItem();
					List<Emojicon> list = map.get(currentItem + "");
					Emojicon emojicon = list.get(position);
					// Cell PAGE_COUNT is the backspace cell on every page.
					if (position == PAGE_COUNT) {
						backspaceClickedListener.onEmojiconBackspaceClicked(view);
					} else {
						// Taps on placeholder cells are skipped.
						if (emojicon.isRealEmoji()) {
							emojiconClickedListener.onEmojiconClicked(emojicon);
							if (mRecents != null) {
								// When recents were supplied, they receive the emoji as reported
								// by the grid's adapter at the tapped position.
								mRecents.addRecentEmoji(view.getContext(), (Emojicon) parent.getItemAtPosition(position));
							}
						}
					}
				}
			});
			List<Emojicon> list = map.get(i + "");
			EmojiAdapter adapter = new EmojiAdapter(getActivity(), list);
			gridView.setAdapter(adapter);
			views.add(view);
		}
	}

	private void setViewPagerAdapter() {
		// One adapter is reused across view recreations; its count and pages come from map and
		// views, which are rebuilt on each onCreateView.
		if (emojiPagerAdapter == null) {
			emojiPagerAdapter = new EmojiPagerAdapter();
		}
		viewPager.setAdapter(emojiPagerAdapter);
	}

	class EmojiPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return map.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its view itself, which is what instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses the prebuilt view instead of inflating a new one; destroyItem removes it from
			// the container so it can be added again later.
			View view = views.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = views.get(position);
			container.removeView(view);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is checked first, then the parent fragment. If neither implements the
		// interface, attaching fails with IllegalArgumentException.
		if (activity instanceof OnEmojiconClickedListener) {
			emojiconClickedListener = (OnEmojiconClickedListener) activity;
		} else if (getParentFragment() instanceof OnEmojiconClickedListener) {
			emojiconClickedListener = (OnEmojiconClickedListener) getParentFragment();
		} else {
			throw new IllegalArgumentException(activity + " must implement interface " + OnEmojiconClickedListener.class.getSimpleName());
		}

		if (activity instanceof OnEmojiconBackspaceClickedListener) {
			backspaceClickedListener = (OnEmojiconBackspaceClickedListener) activity;
		} else if (getParentFragment() instanceof OnEmojiconBackspaceClickedListener) {
			backspaceClickedListener = (OnEmojiconBackspaceClickedListener) getParentFragment();
		} else {
			throw new IllegalArgumentException(activity + " must implement interface " + OnEmojiconBackspaceClickedListener.class.getSimpleName());
		}
	}

	public void setCurrentItem(int position) {
		// Does nothing until onCreateView has set the indicator.
		if (indicator != null) {
			indicator.setCurrentItem(position);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		emojiconClickedListener = null;
		backspaceClickedListener = null;
	}

	private void setRecents(EmojiconRecents recents) {
		mRecents = recents;
	}

	/**
	 * Inputs an {@link Emojicon} into the specified {@link EditText}.
	 * 
	 * @param editText
	 *            The {@link EditText} to input into
	 * @param emojicon
	 *            The {@link Emojicon} to input
	 */
	@SuppressWarnings("deprecation")
	public static void input(EditText editText, Emojicon emojicon) {
		if (editText == null || null == emojicon) {
			return;
		}

		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		// A negative selection start means there is no cursor, so the emoji is appended. Otherwise
		// the selection is replaced, and min/max covers a reversed selection: start 5 and end 2
		// give the range 2 to 5.
		if (start < 0) {
			editText.append(emojicon.getEmoji());
		} else {
			editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0, emojicon.getEmoji().length());
		}
	}

	@SuppressWarnings("deprecation")
	public static void backspace(EditText editText) {
		// Sends a synthetic key-down (action 0) for KEYCODE_DEL, so the EditText deletes as it
		// would for a delete key. Unlike input, editText must not be null here.
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
		editText.dispatchKeyEvent(event);
	}

}
