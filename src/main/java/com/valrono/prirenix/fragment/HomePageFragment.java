/*
 * Hosts four pages in a ViewPager, each with a selectable tab view above it. Which pages are used
 * is decided when the view is created: a logged-in user gets three note lists, a guest gets three
 * GuestEmptyFragment pages that open login, and both get HomeGameFragment last. A tab click moves
 * the pager, and its page listener marks the matching tab selected and calls onShow on the page.
 * onShow, onTabDoubleClick and onResume forward to the child pages.
 */
package com.valrono.prirenix.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.view.CustomViewPager;
import com.valrono.prirenix.view.SelectableLayout;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends BaseStateFragment{
	/**
	 * These positions index fragmentList, so they must match the order in which initLoginFragment
	 * and initGuestFragment add pages.
	 */
	public static final int POS_SUBSRIBE=0;
	public static final int POS_ATTENTION=1;
	public static final int POS_TOPIC=2;
	public static final int POS_RECOMMEND=3;
	@ViewInject(R.id.home_page_title)
	private View homePageTitle;
	@ViewInject(R.id.subscribe)
	private SelectableLayout subscribeView;
	@ViewInject(R.id.attention)
	private SelectableLayout attentionView;
	@ViewInject(R.id.topic)
	private SelectableLayout topicView;
	@ViewInject(R.id.recommend)
	private SelectableLayout recommendView;
	@ViewInject(R.id.home_page_viewpager)
	private CustomViewPager viewPager;
	private List<BaseStateFragment> fragmentList=new ArrayList<BaseStateFragment>();
	private int currentPos=0;
	private boolean refreshOnResume;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.home_page_fragment_layout, null);
		ViewUtils.inject(this, view);
		setFragmentRootFitSystemWindow(view, true);
		initFragment();
		setupView();
		return view;
	}
	private void initFragment(){
		if(AccountManager.getInsatnce().getAccountInfo().isLoginUser()){
			initLoginFragment();
		}else{
			initGuestFragment();
		}
	}
	private void initLoginFragment(){
		NoteListFragment subscribeFragment=NoteListFragment.getFragment("subscribeNote",false);
		subscribeFragment.setOverScrollEnable(false);
		fragmentList.add(subscribeFragment);
		NoteListFragment attentionFragment=NoteListFragment.getFragment("attentionNote",false);
		attentionFragment.setOverScrollEnable(false);
		fragmentList.add(attentionFragment);
		NoteTopicListFragment topicFragment=NoteTopicListFragment.getFragment("topicNote", false);
		topicFragment.setOverScrollEnable(false);
		fragmentList.add(topicFragment);
		
		fragmentList.add(new HomeGameFragment());
	}
	private void initGuestFragment(){
		GuestEmptyFragment subscribeFragment=new GuestEmptyFragment();
		// These setters run before the child's view exists, so GuestEmptyFragment stores the
		// values and applies them in its own onCreateView.
		subscribeFragment.setButton(R.string.empty_subscribe_btn_text,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.openLoginRegisteActiviy(getActivity());
			}
		});
		subscribeFragment.setContentText(R.string.empty_subscribe_content_text);
		subscribeFragment.setImageRes(R.drawable.empty_msg);
		fragmentList.add(subscribeFragment);
		
		GuestEmptyFragment attentionFragment=new GuestEmptyFragment();
		attentionFragment.setContentText(R.string.empty_attention_content_text);
		attentionFragment.setButton(R.string.empty_attention_btn_text,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.openLoginRegisteActiviy(getActivity());
			}
		});
		attentionFragment.setImageRes(R.drawable.empty_attention);
		fragmentList.add(attentionFragment);
		
		GuestEmptyFragment topicFragment=new GuestEmptyFragment();
		topicFragment.setContentText(R.string.empty_topic_content_text);
		topicFragment.setButton(R.string.empty_topic_btn_text,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.openLoginRegisteActiviy(getActivity());
			}
		});
		topicFragment.setImageRes(R.drawable.visitor_topic);
		fragmentList.add(topicFragment);
		
		fragmentList.add(new HomeGameFragment());
	}
	
	private void setupView(){
		HomePageAdapter adapter=new HomePageAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setSlidable(false);
		// The limit equals the page count, so every page stays alive while the user switches
		// between them.
		viewPager.setOffscreenPageLimit(fragmentList.size());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				currentPos=position;
				setCurrentPos(currentPos);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// The starting tab state and the starting page's onShow are applied directly, rather than
		// left to the page listener.
		viewPager.setCurrentItem(currentPos);
		setCurrentPos(currentPos);
	}
	@OnClick(R.id.subscribe)
	public void onSubscribeClick(View view){
		// Only moves the pager; tab selection and onShow follow from onPageSelected.
		currentPos=POS_SUBSRIBE;
		viewPager.setCurrentItem(currentPos);
	}
	@OnClick(R.id.attention)
	public void onAttentionClick(View view){
		currentPos=POS_ATTENTION;
		viewPager.setCurrentItem(currentPos);
	}
	@OnClick(R.id.recommend)
	public void onRecomendClick(View view){
		currentPos=POS_RECOMMEND;
		viewPager.setCurrentItem(currentPos);
	}
	@OnClick(R.id.topic)
	public void onTopicClick(View view){
		currentPos=POS_TOPIC;
		viewPager.setCurrentItem(currentPos);
	}
	private void setCurrentPos(int pos){
		subscribeView.setSelected(pos==POS_SUBSRIBE);
		attentionView.setSelected(pos==POS_ATTENTION);
		topicView.setSelected(pos==POS_TOPIC);
		recommendView.setSelected(pos==POS_RECOMMEND);
		// pos must be between 0 and 3 with a full fragmentList, or get throws
		// IndexOutOfBoundsException.
		fragmentList.get(pos).onShow();
	}

	class HomePageAdapter extends FragmentPagerAdapter{
		public HomePageAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}
		@Override
		public int getCount() {
			return fragmentList.size();
		}
		
	}
	
	@Override
	public void onTabDoubleClick() {
		// Sends the double click only to the page now visible.
		fragmentList.get(viewPager.getCurrentItem()).onTabDoubleClick();
	}
	@Override
	public void onShow() {
		// Forwards to every page, not just the visible one.
		for(int i=0;i<fragmentList.size();i++){
			fragmentList.get(i).onShow();
		}
	}

	public void setCurrentPager(int position){
		viewPager.setCurrentItem(position);
	}

	public void setRefreshOnResume(boolean refresh){
		refreshOnResume=refresh;
	}

	@Override
	public void onResume() {
		super.onResume();
		// While the flag is set, each resume calls onShow on the subscribe page, whichever page is
		// visible.
		if(refreshOnResume){
			fragmentList.get(POS_SUBSRIBE).onShow();
		}
	}
	/**
	 * Widens the attention tab's on-screen bounds by one tab width on the left and two on the
	 * right. Bounds from 100 to 200 become 0 to 400.
	 */
	public Rect getHeightLightRect(){
		Rect rect=new Rect();
		attentionView.getGlobalVisibleRect(rect);
		int width=rect.right-rect.left;
		rect.left-=width;
		rect.right+=width*2;
		return rect;
	}
	
	
}
