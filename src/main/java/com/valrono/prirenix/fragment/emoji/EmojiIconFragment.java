/*
 * Hosts the emoji picker: a row of six tab buttons over a pager holding a recents page followed by
 * five category pages, with page DF_POS selected at start. Tab index i shows fragments[i], so the
 * tabs array and the fragment list must stay in the same order. Each category EmojiFragment is
 * given this fragment as its recents sink, and addRecentEmoji forwards those picks to the recents
 * page. The close button is shown only if onAttach found a close listener.
 */
package com.valrono.prirenix.fragment.emoji;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.prirenix.emoji_lib.EmojiconRecents;
import com.prirenix.emoji_lib.EmojiconRecentsManager;
import com.prirenix.emoji_lib.emoji.Emojicon;
import com.prirenix.emoji_lib.view.CustomScrollViewPager;
import com.valrono.prirenix.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiIconFragment extends Fragment implements EmojiconRecents, View.OnClickListener {

	public static interface OnEmojiCloseClickListener {
		void onEmojiCloseClick();
	}

	private EmojiRecentFragment recentFragment;

	private CustomScrollViewPager viewPager;

	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Indexed like fragments: 0 is recents, and 1 to 5 are the categories in the order of the
	 * TYPE_ constants.
	 */
	private ImageButton[] tabs = new ImageButton[6];

	private View closeView;

	private View closeDivider;

	/**
	 * Set in onAttach from the activity or the parent fragment, otherwise null; null hides the
	 * close button.
	 */
	private OnEmojiCloseClickListener closListener;

	private EmojiconRecentsManager mRecentsManager;

	/**
	 * Page and tab selected on creation and after close; index 1 is the people category.
	 */
	private static final int DF_POS = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emoji_icon_layout, null);
		// initView must run before setClose, which toggles the views it finds. onAttach has
		// already run by now, so closListener is settled.
		initView(view);
		initFragment();
		setViewPager();
		setClose();
		setSelected(DF_POS);
		return view;
	}

	private void initView(View root) {
		viewPager = (CustomScrollViewPager) root.findViewById(R.id.viewpager);
		tabs[0] = (ImageButton) root.findViewById(R.id.emojis_tab_0_recents);
		tabs[0].setOnClickListener(this);
		tabs[1] = (ImageButton) root.findViewById(R.id.emojis_tab_1_people);
		tabs[1].setOnClickListener(this);
		tabs[2] = (ImageButton) root.findViewById(R.id.emojis_tab_2_nature);
		tabs[2].setOnClickListener(this);
		tabs[3] = (ImageButton) root.findViewById(R.id.emojis_tab_3_objects);
		tabs[3].setOnClickListener(this);
		tabs[4] = (ImageButton) root.findViewById(R.id.emojis_tab_4_cars);
		tabs[4].setOnClickListener(this);
		tabs[5] = (ImageButton) root.findViewById(R.id.emojis_tab_5_punctuation);
		tabs[5].setOnClickListener(this);
		closeView = root.findViewById(R.id.emojis_close);
		closeView.setOnClickListener(this);
		closeDivider = root.findViewById(R.id.close_divider);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		// Unknown view IDs fall through to index 0, the recents page.
		int index = 0;
		if (i == R.id.emojis_tab_0_recents) {
			index = 0;
		} else if (i == R.id.emojis_tab_1_people) {
			index = 1;
		} else if (i == R.id.emojis_tab_2_nature) {
			index = 2;
		} else if (i == R.id.emojis_tab_3_objects) {
			index = 3;
		} else if (i == R.id.emojis_tab_4_cars) {
			index = 4;
		} else if (i == R.id.emojis_tab_5_punctuation) {
			index = 5;
		} else if (i == R.id.emojis_close) {
			if (closListener != null) {
				closListener.onEmojiCloseClick();
			}
			index = 1;
		}
		// setChildPageItem runs both before and after the switch to reset the target category to
		// its first grid page. Inside it, setCurrentItem does nothing while that category's view
		// has not been created.
		setChildPageItem(index);
		viewPager.setCurrentItem(index);
		setSelected(index);
		setChildPageItem(index);
	}

	private void setChildPageItem(final int index) {
		// Index 0 is the recents page, which is not an EmojiFragment, so the cast is skipped for
		// it.
		if (index > 0) {
			EmojiFragment fragment = (EmojiFragment) fragments.get(index);
			fragment.setCurrentItem(0);
		}
	}

	private void setClose() {
		if (closListener != null) {
			showEmojiClose();
		} else {
			hideEmojiClose();
		}
	}

	private void hideEmojiClose() {
		setEmojiCloseVisibility(View.GONE);
	}

	private void showEmojiClose() {
		setEmojiCloseVisibility(View.VISIBLE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnEmojiCloseClickListener) {
			closListener = (OnEmojiCloseClickListener) activity;
		} else if (getParentFragment() instanceof OnEmojiCloseClickListener) {
			closListener = (OnEmojiCloseClickListener) getParentFragment();
		} else {
			closListener = null;
		}
	}

	private void setEmojiCloseVisibility(int visibility) {
		closeView.setVisibility(visibility);
		closeDivider.setVisibility(visibility);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		closListener = null;
	}

	private void setSelected(int selectedItem) {
		// Exactly one tab ends up selected; an index outside 0 to 5 clears them all.
		for (int i = 0; i < tabs.length; i++) {
			if (i == selectedItem) {
				tabs[i].setSelected(true);
			} else {
				tabs[i].setSelected(false);
			}
		}
	}

	private void initFragment() {
		// Cleared first so that recreating the view does not duplicate pages.
		fragments.clear();
		mRecentsManager = EmojiconRecentsManager.getInstance(getActivity());
		recentFragment = new EmojiRecentFragment();
		fragments.add(recentFragment);
		// Passing this as recents routes each category's picks through addRecentEmoji to
		// recentFragment.
		Fragment f = EmojiFragment.newInstance(EmojiFragment.TYPE_PEOPLE, this);
		fragments.add(f);
		f = EmojiFragment.newInstance(EmojiFragment.TYPE_NATURE, this);
		fragments.add(f);
		f = EmojiFragment.newInstance(EmojiFragment.TYPE_OBJECTS, this);
		fragments.add(f);
		f = EmojiFragment.newInstance(EmojiFragment.TYPE_PLACES, this);
		fragments.add(f);
		f = EmojiFragment.newInstance(EmojiFragment.TYPE_SYMBOLS, this);
		fragments.add(f);
	}

	private void setViewPager() {
		viewPager.setScrollable(false);
		// getFragmentManager() places the pages in the manager that holds this fragment, not in
		// its child manager.
		viewPager.setAdapter(new EmojisPagerAdapter(getFragmentManager(), fragments));
		viewPager.setCurrentItem(DF_POS);
	}

	class EmojisPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> fragments;

		public EmojisPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int i) {
			// Returns the prebuilt instances from the shared list rather than creating new ones.
			return fragments.get(i);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	@Override
	public void addRecentEmoji(Context context, Emojicon emojicon) {
		recentFragment.addRecentEmoji(context, emojicon);
	}
}
