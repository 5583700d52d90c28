/*
 * Shows the second discovery page: a nested pager of three tabs (followed, circle, topic) with its
 * own indicator. onCreateView follows the same order as its parent. It injects the views, fills
 * the page list, attaches an adapter backed by that list, and then binds the indicator to the
 * pager. Tab titles come from a string array loaded in initViewPager and are read by the same
 * position as the pages.
 */
package com.valrono.prirenix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.view.CustomViewPager;
import com.valrono.prirenix.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类是发现模块的两个子页面的第二个，为经营进行tab切换的fragment
 */
public class MangerFragment extends BaseFragment {

	@ViewInject(R.id.viewpager) private CustomViewPager viewPager;
	@ViewInject(R.id.indicator) private TabPageIndicator indicator;
	private ManagerPagerAdapter adapter;
	private String[] titles;
	/**
	 * Holds the three tab pages in display order, and each index matches its title index.
	 */
	private List<Fragment> views = new ArrayList<>();

	/**
	 * These indices match the order in which initPageViews adds the pages.
	 */
	private final int PAGE_FOLLOWED = 0;
	private final int PAGE_CIRCLE = 1;
	private final int PAGE_TOPIC = 2;

	@Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.manager_fragment_layout, null);

		ViewUtils.inject(this,contentView);

		initPageViews();
		initViewPager();
		initIndicator();

		return contentView;
	}

	private void initIndicator() {
		indicator.setViewPager(viewPager);
	}

	private void initViewPager() {
		titles = getResources().getStringArray(R.array.manager_fragment_title);
		// The adapter is set only once, through the child fragment manager, because these pages
		// are nested in this fragment, which is itself a page of InterestFragment.
		if(viewPager != null && viewPager.getAdapter() == null)
		{
			adapter = new ManagerPagerAdapter(getChildFragmentManager());
			viewPager.setAdapter(adapter);
		}
	}

	private void initPageViews() {
		// Cleared first so that recreating the view does not append a second set of three pages.
		views.clear();
		FollowedFragment followFragment = new FollowedFragment();
		views.add(followFragment);
		CircleFragment circleFragment = new CircleFragment();
		views.add(circleFragment);
		TopicFragment topicFragment = new TopicFragment();
		views.add(topicFragment);
	}

	/**
	 * ManagerPagerAdapter 经营模块的viewPagerAdapter
	 */
	private class ManagerPagerAdapter extends FragmentPagerAdapter
	{
		public ManagerPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override public int getCount()
		{
			return views.size();
		}

		@Override public Fragment getItem(int position)
		{
			return views.get(position);

		}

		@Override public CharSequence getPageTitle(int position)
		{
			// If initViewPager has not loaded the titles yet, they are loaded here from a
			// different array resource.
			if(titles == null)
			{
				titles = getResources().getStringArray(R.array.friend_circle_pager_titles);
			}

			// Position must be below the array length, so three pages need at least three titles.
			return titles[position];
		}
	}

}
