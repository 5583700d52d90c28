/*
 * Shows a ranking of users, games or notes on three pages: week, month and total. The kind comes
 * from the "type" query parameter of the launching URI and defaults to USER. setComponents sets
 * the title and gives the adapter three fragments built with "week", "month" and "total", in the
 * same order as the POS_ constants. Swiping is turned off, so pages change only when a tab layout
 * is tapped and calls setCurrentItem. The page listener then stores currentPos and updates which
 * tab looks selected.
 */
package com.valrono.prirenix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.fragment.BaseStateFragment;
import com.valrono.prirenix.fragment.GameRankListFragment;
import com.valrono.prirenix.fragment.NoteRankListFragment;
import com.valrono.prirenix.fragment.UserRankListFragment;
import com.valrono.prirenix.view.CustomViewPager;
import com.valrono.prirenix.view.SelectableLayout;

import java.util.ArrayList;
import java.util.List;

public class RankListActivity extends BaseActivity {

	public static final String TYPE = "type";
	public static final String USER = "user";
	public static final String GAME = "game";
	public static final String NOTE = "note";
	/**
	 * Expected to be USER, GAME or NOTE; any other value matches no branch in setComponents,
	 * leaving the title unset and the adapter with no pages.
	 */
	private String type = USER;

	@ViewInject(R.id.title)
	private TextView titleTv;
	@ViewInject(R.id.week)
	private SelectableLayout weekLayout;
	@ViewInject(R.id.month)
	private SelectableLayout monthLayout;
	@ViewInject(R.id.total)
	private SelectableLayout totalLayout;
	@ViewInject(R.id.rank_viewpager)
	private CustomViewPager rankViewPager;

	private static final int POS_WEEK = 0;
	private static final int POS_MONTH = 1;
	private static final int POS_TOTAL = 2;

	/**
	 * Index of the shown page; starts at 0, the week page, which is also the pager's first page.
	 */
	private int currentPos = 0;
	private RankPageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_list_activity_layout);
		ViewUtils.inject(this);
		initType();
		setupView();
		setComponents();
		// Needed for the first draw, because the page listener fires only on a page change, not
		// for the initial page.
		setSelected();
	}

	private void initType() {
		Intent intent = getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				// A URI without "type" keeps the USER default, as does a launch without any URI.
				String value = uri.getQueryParameter(TYPE);
				if (value != null) {
					type = value;
				}
			}
		}
	}

	private void setupView() {
		adapter = new RankPageAdapter();
		rankViewPager.setSlidable(false);
		// With a limit of 3 and only three pages, every page stays within range of any other, so
		// once created none is torn down when switching tabs.
		rankViewPager.setOffscreenPageLimit(3);
		rankViewPager.setAdapter(adapter);
		// setCurrentItem from the tab handlers also triggers onPageSelected, which is how tab taps
		// reach setSelected.
		rankViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPos = position;
				setSelected();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void setComponents() {
		if (USER.equals(type)) {
			setUser();
		} else if (GAME.equals(type)) {
			setGame();
		} else if (NOTE.equals(type)) {
			setNote();
		}
	}

	private void setUser() {
		titleTv.setText(R.string.rank_list_user);
		List<BaseStateFragment> list = new ArrayList<BaseStateFragment>();
		list.add(UserRankListFragment.getFragment("week"));
		list.add(UserRankListFragment.getFragment("month"));
		list.add(UserRankListFragment.getFragment("total"));
		// The adapter is already attached to the pager, so setList's notifyDataSetChanged makes
		// the pager show these three pages.
		adapter.setList(list);
	}

	private void setGame() {
		titleTv.setText(R.string.rank_list_game);
		List<BaseStateFragment> list = new ArrayList<BaseStateFragment>();
		list.add(GameRankListFragment.getFragment("week"));
		list.add(GameRankListFragment.getFragment("month"));
		list.add(GameRankListFragment.getFragment("total"));
		adapter.setList(list);
	}

	private void setNote() {
		titleTv.setText(R.string.rank_list_note);
		List<BaseStateFragment> list = new ArrayList<BaseStateFragment>();
		list.add(NoteRankListFragment.getFragment("week"));
		list.add(NoteRankListFragment.getFragment("month"));
		list.add(NoteRankListFragment.getFragment("total"));
		adapter.setList(list);
	}

	@OnClick(R.id.back)
	public void onBackClick(View v) {
		finish();
	}

	@OnClick(R.id.week)
	public void onWeekClick(View v) {
		rankViewPager.setCurrentItem(POS_WEEK);
	}

	@OnClick(R.id.month)
	public void onMonthClick(View v) {
		rankViewPager.setCurrentItem(POS_MONTH);
	}

	@OnClick(R.id.total)
	public void onTotalClick(View v) {
		rankViewPager.setCurrentItem(POS_TOTAL);
	}

	private void setSelected() {
		weekLayout.setSelected(currentPos == POS_WEEK);
		monthLayout.setSelected(currentPos == POS_MONTH);
		totalLayout.setSelected(currentPos == POS_TOTAL);
	}

	/**
	 * Pager adapter over a fragment list supplied through setList; an empty list means no pages.
	 */
	class RankPageAdapter extends FragmentPagerAdapter {
		private List<BaseStateFragment> list = new ArrayList<BaseStateFragment>();

		public RankPageAdapter() {
			super(getSupportFragmentManager());
		}

		/**
		 * Replaces the held list with the given one and tells the pager to re-read the count and
		 * items.
		 */
		public void setList(List<BaseStateFragment> list) {
			this.list.clear();
			this.list = list;
			this.notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}
}
