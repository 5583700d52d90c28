/*
 * Shows two lists for one operation type — zan, cai or comment, per the MessageController
 * constants — read from the opType query parameter of the intent's data URI. The type picks the
 * title and tab labels. Both pages are ZanCaiCommentListFragments with that type: type 0 at
 * position 0 ("other") and type 1 at position 1 ("mine"). The pages are hosted in a ViewPager and
 * switched by the two indicator views. currentPosition is shared by the page listener, the
 * indicator highlighting and the clear button, which acts on the fragment at that position.
 */
package com.valrono.prirenix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.controllor.MessageController;
import com.valrono.prirenix.fragment.ZanCaiCommentListFragment;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class ZanCaiCommentActivity extends BaseActivity {
	private static final String TAG = "ZanCaiCommentActivity";

	@ViewInject(R.id.mine_text) private TextView mineText;
	@ViewInject(R.id.mine_line) private View mineLine;
	@ViewInject(R.id.other_text) private TextView otherText;
	@ViewInject(R.id.other_line) private View otherLine;
	@ViewInject(R.id.viewpager) private CustomViewPager viewPager;
	@ViewInject(R.id.title) private TextView title;
	@ViewInject(R.id.clear) private View clear;
	
	private List<ZanCaiCommentListFragment> fragmentList = new ArrayList<ZanCaiCommentListFragment>();
	
	public static final String OP_TYPE = "opType";
	/**
	 * Stays -1 when the parameter is missing or not a number, which reaches the logged error
	 * branch of initView.
	 */
	private int opType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.zan_cai_activity_layout);
		
		ViewUtils.inject(this);
		
		initData();
		
		initView();
	}
	
	private void initData() {
		try{
			// A missing or non-numeric parameter throws, for example NumberFormatException from
			// parseInt; the exception is caught and logged, and opType keeps -1.
			opType = Integer.parseInt(getIntent().getData().getQueryParameter(OP_TYPE));
		}catch (Exception e) {
			Log.e(TAG, ZanCaiCommentActivity.class.getName() + " initData error", e);
		}finally{
			System.gc();
		}
	}
	
	private void initView(){
		// Only OP_TYPE_ZAN, OP_TYPE_CAI and OP_TYPE_COMMENT set the title and tab labels. Any other
		// value keeps the layout's text and is logged.
		if(MessageController.OP_TYPE_ZAN == opType){
			title.setText(R.string.zan_text);
			otherText.setText(R.string.zan_wo_de);
			mineText.setText(R.string.wo_zan_de);
		}else if(MessageController.OP_TYPE_CAI == opType){
			title.setText(R.string.cai_text);
			otherText.setText(R.string.cai_wo_de);
			mineText.setText(R.string.wo_cai_de);
		}else if(MessageController.OP_TYPE_COMMENT == opType){
			title.setText(R.string.comment_text);
			otherText.setText(R.string.pinglun_wo_de);
			mineText.setText(R.string.wo_pinglun_de);
		}else{
			Log.e(TAG, ZanCaiCommentActivity.class.getName() + " type: " + opType + " error");
		}
		
		// Position 0 ("other") gets type 0 and position 1 ("mine") gets type 1; both receive the
		// same opType.
		ZanCaiCommentListFragment zanFragment = restoredPage(viewPager, POSITION_OTHER, new ZanCaiCommentListFragment());
		zanFragment.setOpType(opType);
		zanFragment.setType(0);
		
		ZanCaiCommentListFragment caiFragment = restoredPage(viewPager, POSITION_MINE, new ZanCaiCommentListFragment());
		caiFragment.setOpType(opType);
		caiFragment.setType(1);

		// The list order must match POSITION_OTHER = 0 and POSITION_MINE = 1, because the adapter
		// and the clear button index this list by page position.
		fragmentList.add(zanFragment);
		fragmentList.add(caiFragment);
		
		// currentPosition starts at POSITION_OTHER, so the "other" indicator is highlighted first.
		selectIndicator(currentPosition);
		initViewPager();
	}
	
	private void initViewPager() {
		PagerAdapter pagerAdapter = new PageAdapter(getSupportFragmentManager());
		viewPager.setSlidable(false);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps currentPosition in sync with the pager, and asks the newly shown fragment
				// to re-check its clear state.
				currentPosition = position;
				selectIndicator(currentPosition);
				fragmentList.get(position).checkShowClear();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	private void selectIndicator(int position){
		otherText.setSelected(position == POSITION_OTHER);
		otherLine.setSelected(position == POSITION_OTHER);
		mineText.setSelected(position == POSITION_MINE);
		mineLine.setSelected(position == POSITION_MINE);
	}
	
	@OnClick({R.id.other_indicator})
	public void onIndicatorOtherClicked(View view){
		// false switches pages without the smooth-scroll animation.
		viewPager.setCurrentItem(POSITION_OTHER, false);
	}

	@OnClick({R.id.mine_indicator})
	public void onIndicatorMineClicked(View view){
		viewPager.setCurrentItem(POSITION_MINE, false);
	}
	
	@OnClick(R.id.title_back)
	public void onBackClick(View v){
		finish();
	}
	
	@OnClick(R.id.clear)
	public void onClearClicked(View v){
		// Clears only the list on the page now shown.
		fragmentList.get(currentPosition).clearDynamic();
	}
	
	/**
	 * Public so other classes can toggle the clear button; false uses GONE, so the button takes no
	 * layout space.
	 */
	public void setClearVisibility(boolean show){
		int visibility = show ? View.VISIBLE : View.GONE;
		clear.setVisibility(visibility);
	}
	
	/**
	 * Serves the two prebuilt fragments in list order; getCount is 2 after initView.
	 */
	class PageAdapter extends FragmentPagerAdapter {

		public PageAdapter(FragmentManager fm) {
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
	protected void onDestroy() {
		super.onDestroy();
		
		// Dismisses any progress indicator left showing through ToastUtils when the screen goes
		// away.
		ToastUtils.dismissProgress();
	}
	
	/**
	 * Page indices used for the fragment list, the pager and the indicator highlighting.
	 */
	private final int POSITION_OTHER = 0;
	private final int POSITION_MINE = 1;
	
	private int currentPosition = POSITION_OTHER;
}
