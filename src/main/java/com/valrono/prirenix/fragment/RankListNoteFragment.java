/*
 * Shows four ranked note lists in a ViewPager with a tab indicator, one page per ranking
 * condition, and loads each list from the server when its page is selected or when the bangdan
 * type changes. A page selection sets currentCondition. setData2 then routes to that condition's
 * RankListNoteView and, because it passes a null list, always goes on to getRankNote. The request
 * is built from bangdanType and currentCondition. Its result is applied only while the fragment is
 * attached and the bangdan type is unchanged, and errors are reported only if the condition still
 * matches. Without a network, the current page's note view is swapped for an offline view with
 * refresh and network-settings buttons.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.rank.RankNoteBean;
import com.valrono.prirenix.bean.rank.RankNoteInfo;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.ErrorHelper;
import com.valrono.prirenix.utlis.http.ConfigHttp;
import com.valrono.prirenix.view.ranklist.RankListNoteView;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;
import com.valrono.prirenix.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankListNoteFragment extends BaseFragment{
	
	@ViewInject(R.id.tabindicator)
	private TabPageIndicator indicator;
	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;
	
	private String[] titles;
	private List<View> views = new ArrayList<View>();
	
	private RankListNoteView rankViewZan;
	private RankListNoteView rankViewCai;
	private RankListNoteView rankViewShoucang;
	private RankListNoteView rankViewPinglun;
	
	private boolean isAttached;
	/**
	 * Passed to CommonUrl.getRankNoteUrl as the size argument of every rank request.
	 */
	public static final int RANK_LIMIT = 15;
	/**
	 * Holds 0 until changeBangdanType sets it, so the first request from onCreateView carries
	 * whatever value it has at that moment.
	 */
	private int bangdanType;			//1:日榜  2:周榜  3:月榜
	/**
	 * Keyed by CONDITION_* value, one map per bangdan type; setData(Map) reads these and addData
	 * writes them.
	 */
	private Map<Integer, List<RankNoteInfo>> riBangDatas = new HashMap<Integer, List<RankNoteInfo>>();
	private Map<Integer, List<RankNoteInfo>> zhouBangDatas = new HashMap<Integer, List<RankNoteInfo>>();
	private Map<Integer, List<RankNoteInfo>> yueBangDatas = new HashMap<Integer, List<RankNoteInfo>>();
	
	/**
	 * Page indices follow the order in which initViews adds the pages, which must also match the
	 * order of titles.
	 */
	private final int PAGE_ZAN = 0;
	private final int PAGE_CAI = 1;
	private final int PAGE_SHOUCANG = 2;
	private final int PAGE_PINGLUN = 3;
	/**
	 * Tells showOfflineView which page's views to toggle.
	 */
	private int currentPage = 0;
	
	/**
	 * Sent as the condition argument of the rank URL; the last two do not equal their page
	 * indices, since page 2 maps to condition 4 and page 3 to condition 3.
	 */
	private final int CONDITION_ZAN = 1;
	private final int CONDITION_CAI = 2;
	private final int CONDITION_PINGLUN = 3;
	private final int CONDITION_SHOUCANG = 4;
	private int currentCondition = CONDITION_ZAN;
	private HttpUtils httpUtils;

	public RankListNoteFragment() {
		// One client per fragment, configured once, carries every rank request.
		httpUtils = new HttpUtils();
		ConfigHttp.config(httpUtils);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ranklist_note_fragment_layout,null);
		// Binds indicator and viewPager, so it must run before setViewPager uses them.
		ViewUtils.inject(this,view);
		init(inflater);
		setViewPager();
		// Loads the first page (condition ZAN) straight away, which always issues a request.
		setData2();
		return view;
	}
	
	private void init(LayoutInflater inflater){
		titles = getResources().getStringArray(R.array.ranklist_note_tites);
		if(getArguments() != null){
		}
		initViews(inflater);
	}
	
	private void initViews(LayoutInflater inflater){
		// Clearing keeps the list at four pages if onCreateView runs again on a recreated view.
		views.clear();
		// The same layout is inflated once per page, so each page owns its own RankListNoteView
		// and offline view.
		View viewZan = inflater.inflate(R.layout.rank_list_note_view,null);
		views.add(viewZan);
		rankViewZan = (RankListNoteView)viewZan.findViewById(R.id.rank_note_view);
		rankViewZan.setTypeRes(R.drawable.zan_icon);
		
		View viewCai = inflater.inflate(R.layout.rank_list_note_view,null);
		views.add(viewCai);
		rankViewCai = (RankListNoteView)viewCai.findViewById(R.id.rank_note_view);
		rankViewCai.setTypeRes(R.drawable.cai_icon);
		
		View viewShoucang = inflater.inflate(R.layout.rank_list_note_view,null);
		views.add(viewShoucang);
		rankViewShoucang = (RankListNoteView)viewShoucang.findViewById(R.id.rank_note_view);
		rankViewShoucang.setTypeRes(R.drawable.shoucang_icon);
		
		View viewPinglun = inflater.inflate(R.layout.rank_list_note_view,null);
		views.add(viewPinglun);
		rankViewPinglun = (RankListNoteView)viewPinglun.findViewById(R.id.rank_note_view);
		rankViewPinglun.setTypeRes(R.drawable.pinglun_icon);
	}
	
	private void setViewPager(){
		viewPager.setAdapter(new RankPageAdapter());
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pageIndex) {
				// Page selection is the only pager event acted on; it changes the condition and
				// reloads.
				onRankPageSelected(pageIndex);
			}
			
		});
	}
	
	/**
	 * Example: selecting index 2 sets currentPage to 2 and calls onShoucangSelected, which sets
	 * currentCondition to 4. An index outside 0..3 updates currentPage only.
	 */
	private void onRankPageSelected(int pageIndex){
		currentPage = pageIndex;
		if(pageIndex == PAGE_ZAN){
			onZanSelected();
		}else if(PAGE_CAI == pageIndex){
			onCaiSelected();
		}else if(PAGE_SHOUCANG == pageIndex){
			onShoucangSelected();
		}else if(PAGE_PINGLUN == pageIndex){
			onPinglunSelected();
		}
	}

	private void onZanSelected() {
		currentCondition = CONDITION_ZAN;
		setData2();
	}

	private void onCaiSelected() {
		currentCondition = CONDITION_CAI;
		setData2();
	}
	
	private void onShoucangSelected(){
		currentCondition = CONDITION_SHOUCANG;
		setData2();
	}
	
	private void onPinglunSelected(){
		currentCondition = CONDITION_PINGLUN;
		setData2();
	}
	
	/**
	 * Chooses the cache map for the current bangdan type; any other value, including the initial
	 * 0, does nothing.
	 */
	private void setData(){
		if(bangdanType == 1){
			setData(riBangDatas);
		}else if(bangdanType == 2){
			setData(zhouBangDatas);
		}else if(bangdanType == 3){
			setData(yueBangDatas);
		}
	}
	
	private void setData(Map<Integer, List<RankNoteInfo>> map){
		// Null when the map has no entry for the condition, which makes setData fetch from the
		// network.
		List<RankNoteInfo> list = map.get(currentCondition);
		if(currentCondition == CONDITION_ZAN){
			setData(rankViewZan, list);
		}else if(currentCondition == CONDITION_CAI){
			setData(rankViewCai, list);
		}else if(currentCondition == CONDITION_SHOUCANG){
			setData(rankViewShoucang, list);
		}else if(currentCondition == CONDITION_PINGLUN){
			setData(rankViewPinglun, list);
		}
	}
	
	/**
	 * Always passes null, so every call fetches fresh data rather than reading the cache maps.
	 */
	private void setData2(){
		if(currentCondition == CONDITION_ZAN){
			setData(rankViewZan, null);
		}else if(currentCondition == CONDITION_CAI){
			setData(rankViewCai, null);
		}else if(currentCondition == CONDITION_SHOUCANG){
			setData(rankViewShoucang, null);
		}else if(currentCondition == CONDITION_PINGLUN){
			setData(rankViewPinglun, null);
		}
	}
	
	private void setData(RankListNoteView rankView,List<RankNoteInfo> list){
		// Only null triggers a fetch; a non-null list, even an empty one, is shown directly.
		if(list == null){
			getRankNote(currentCondition,rankView);
		}else{
			setRankViewData(rankView, list);
		}
	}
	
	private void setRankViewData(RankListNoteView rankView,List<RankNoteInfo> list){
		rankView.setRankData(list);
	}
	
	private void showOfflineView(boolean show){
		// Acts on views.get(currentPage), so currentPage must already point at the page being
		// loaded.
		View currentView = views.get(currentPage);
		View noteView = currentView.findViewById(R.id.rank_note_view);
		View offLineView = currentView.findViewById(R.id.offline_view);
		if(show){
			noteView.setVisibility(View.GONE);
			offLineView.setVisibility(View.VISIBLE);
			// Listeners are set each time the offline view is shown; refresh reloads whatever
			// condition is current when it is tapped.
			offLineView.findViewById(R.id.offline_bt_refresh).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setData2();
				}

			});
			offLineView.findViewById(R.id.offline_bt_setting_network).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommonUtils.openNetSettings(getActivity());
				}

			});
		}else{
			noteView.setVisibility(View.VISIBLE);
			offLineView.setVisibility(View.GONE);
		}
	}

	/**
	 * Serves the prebuilt views from initViews, so instantiateItem only attaches an existing View
	 * and destroyItem only detaches it, and the same objects are reused.
	 */
	class RankPageAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return views.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			container.addView(view);
			return view;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// titles needs at least as many entries as views, or this index goes out of bounds.
			return titles[position];
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = views.get(position);
			container.removeView(view);
		}
	}
	
	private void getRankNote(final int condition, final RankListNoteView view){
		if(!CommonUtils.isNetworkCanUse(getActivity())){
			showOfflineView(true);
			// Clears the page with an empty list so earlier entries are not left on screen while
			// offline.
			setRankViewData(view,new ArrayList<RankNoteInfo>());
			return;
		}
		showOfflineView(false);
		// Captures the type at send time so a response is dropped if the bangdan type changed
		// before it arrived.
		final int type = bangdanType;
		httpUtils.send(HttpRequest.HttpMethod.GET, CommonUrl.getRankNoteUrl(bangdanType, currentCondition,RANK_LIMIT), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(isAttached && type == bangdanType){
					boolean success = false;
					String errorMsg ="";
					// A non-200 status, a body that fails to parse, or a success flag other than
					// "1" leaves success false; a parse exception is swallowed and ends in the
					// generic error message.
					if(responseInfo != null && responseInfo.statusCode == 200){
						try {
							RankNoteBean bean = JSON.parseObject(responseInfo.result, RankNoteBean.class);
							if(bean != null){
								if("1".equals(bean.getSuccess())){
									setRankViewData(view, bean.getList());
									success = true;
								}else{
									errorMsg = ErrorHelper.getErrorMsg(getActivity(),bean);
								}
							}
						} catch (Exception e) {
						}
					}
					// Runs for every response handled while attached with the same type,
					// successful or not.
					setComplete(success, errorMsg, condition);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Checks only attachment, not the bangdan type, before reporting the failure.
				if(isAttached){
					setComplete(false, ErrorHelper.getErrorMsg(getActivity(), error), condition);
				}
			}
		});
	}
	
	private void setComplete(boolean success, String errMsg,int condition){
		if(currentCondition != condition){			//防止ViewPager快速滑动的时候获取错误数据
			return ;	
		}
		if(!success){
			// An empty message falls back to the unkonwn_error string.
			String msg = TextUtils.isEmpty(errMsg) ? getResources().getString(R.string.unkonwn_error) : errMsg;
			SVProgressHUD.showErrorWithStatus(getActivity(), msg);
		}
	}
	
	private void addData(List<RankNoteInfo> datas){
		if(bangdanType == 1){
			riBangDatas.put(currentCondition, datas);
		}else if(bangdanType == 2){
			zhouBangDatas.put(currentCondition, datas);
		}else if(bangdanType == 3){
			yueBangDatas.put(currentCondition, datas);
		}
	}

	public void changeBangdanType(int type){
		// An unchanged type is ignored, so repeated calls do not reload; a new type reloads only
		// the current condition.
		if(this.bangdanType != type){
			this.bangdanType = type;
			setData2();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Network callbacks check this before touching getActivity or resources.
		isAttached = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		isAttached = false;
	}

}
