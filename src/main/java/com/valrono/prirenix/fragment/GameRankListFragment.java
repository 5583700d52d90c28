/*
 * Shows one game ranking list, either weekly, monthly or total, chosen by the flag string passed
 * to getFragment. The flag is stored in the arguments bundle and read back when the view is built.
 * It is then mapped through flags to the period code that CommonController uses. loadData asks the
 * controller for the ranked game ids, and the adapter holds those ids. Each row's Holder then
 * fetches its RankInfo by period, type and id. The adapter is registered as a GameController
 * DataNotifier from setupView until onDestroyView, so a data-change notice redraws the rows. Its
 * add and delete hooks do nothing.
 */
package com.valrono.prirenix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.common.overscroll.OverScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.rank.RankInfo;
import com.valrono.prirenix.component.game.GameInfoItem2;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.controllor.OnDataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏 ---- 排行榜
 */
public class GameRankListFragment extends BaseNoDataRefreshFragment {

	/**
	 * A single ranking type is requested. The result is read back under the same key, RANK_GAME, in
	 * onSuccess and in Holder.loadData, so these values must change together.
	 */
	private int[] type={CommonController.RANK_GAME};
	/**
	 * Paired by index with type: the single ranking type is requested with a limit of 15.
	 */
	private int[] limit={15};
	
	@ViewInject(R.id.list_view)
	private OverScrollListView listView;
	
	@ViewInject(R.id.bottom_text)
	private View bottomText;
	
	private GameAdapter adapter;
	
	/**
	 * Defaults to the week list until setType or the arguments bundle replaces it.
	 */
	private String flag="week";
	
	/**
	 * Each flag string maps to a one-element array holding the controller's period code. loadData
	 * sends the whole array, and getCurrentFlag reads element 0.
	 */
	private Map<String, int[]> flags=new HashMap<String, int[]>();
	
	public static final String FLAG_WEEK="week";
	public static final String FLAG_MONTH="month";
	public static final String FLAG_TOTAL="total";
	private static final String ARG_FLAG="flag";
	
	/**
	 * The map is filled here so the lookups for all three public flags work on any instance,
	 * including one the system re-creates itself.
	 */
	public GameRankListFragment(){
		int[] flagWeek=new int[]{CommonController.RANK_FLAG_WEEK};
		flags.put(FLAG_WEEK, flagWeek);
		int[] flagMonth=new int[]{CommonController.RANK_FLAG_MONTH};
		flags.put(FLAG_MONTH, flagMonth);
		int[] flagTotal=new int[]{CommonController.RANK_FLAG_TOTAL};
		flags.put(FLAG_TOTAL, flagTotal);
	}
	
	public static GameRankListFragment getFragment(String flag){
		GameRankListFragment fragment=new GameRankListFragment();
		// The field covers this instance at once. The bundle lets a re-created fragment, built
		// with the no-argument constructor, recover the same flag in getContentView.
		fragment.setType(flag);
		Bundle args=new Bundle();
		args.putString(ARG_FLAG, flag);
		fragment.setArguments(args);
		return fragment;
	}
	
	private void setType(String flag){
		this.flag=flag;
	}
	
	@Override
	public View getContentView(LayoutInflater inflater) {
		Bundle args=getArguments();
		// A flag stored in the arguments replaces the field, so it wins over the default "week".
		if(args!=null && args.getString(ARG_FLAG)!=null){
			setType(args.getString(ARG_FLAG));
		}
		View view=inflater.inflate(R.layout.game_rank_list_fragment_layout,null);
		ViewUtils.inject(this, view);
		setupView();
		loadData();
		// FLAG_UNABLE is set right after the first load has been started.
		setRefreshFlag(FLAG_UNABLE);
		return view;
	}
	
	private void setupView() {
		adapter=new GameAdapter(getActivity());
		listView.setAdapter(adapter);
		GameController.getInstance().addDataNotifier(adapter);
	}

	@Override
	public View getScrollableView() {
		return listView;
	}
	
	@Override
	public void onRefreshStart() {
		loadData();
	}

	private void loadData() {
		List<int[]> list=new ArrayList<int[]>();
		list.add(getCurrentUseFlags());
		CommonController.getInstance().getRanking(type, list, limit, new OnDataCallback<Map<Integer,List<Long>>>(){
			@Override
			public void onSuccess(Map<Integer, List<Long>> map) {
				super.onSuccess(map);
				// The reply can arrive after the fragment is detached, so the view is touched only
				// while isAttached is true.
				if(isAttached){
					setData(map.get(CommonController.RANK_GAME));
					// The no-data view depends on the adapter after setData, so an empty or
					// missing ranking shows the prompt.
					showNoDataView(adapter.isEmpty());
					setRefreshFinish();
				}
			}
			@Override
			public void onFailed(int code, String msg) {
				super.onFailed(code, msg);
				if(isAttached){
					showNoDataView(true);
					setRefreshFinish();
				}
			}
		});
	}
	
	private int[] getCurrentUseFlags() {
		return flags.get(flag);
	}

	private int getCurrentFlag(){
		// Holder rows use this value, so a row's RankInfo is read for the same period that
		// loadData requested.
		return flags.get(flag)[0];
	}
	
	private void setData(List<Long> list) {
		adapter.setData(list);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This undoes the addDataNotifier call in setupView, so the controller stops notifying
		// this adapter once the view is gone.
		GameController.getInstance().removeDataNotifier(adapter);
	}

	class GameAdapter extends BaseAdapterInject<Long> implements DataNotifier{

		public GameAdapter(Context context) {
			super(context);
		}
		
		@Override
		public void notifyDataChange() {
			notifyDataSetChanged();
		}
		
		@Override
		public void deleteData(int type, long... args) {
		}

		@Override
		public void addData(int type, long... args) {
		}
		
		@Override
		public void setData(List<Long> data){
			super.setData(data);
			// The bottom text becomes visible on any setData call, including one with an empty
			// list.
			bottomText.setVisibility(View.VISIBLE);
		}

		@Override
		public int getConvertViewId(int position) {
			return R.layout.game_rank_list_item;
		}

		@Override
		public BaseHolderInject<Long> getNewHolder(int position) {
			return new Holder();
		}

		class Holder extends BaseHolderInject<Long>{
			
			@ViewInject(R.id.game_info_item)
			GameInfoItem2 infoItem;
			
			@ViewInject(R.id.game_label1)
			ImageView label1;
			
			@ViewInject(R.id.game_label2)
			TextView label2;
			
			@Override
			public void loadData(Long dataId, int position) {
				// RANK_GAME here must match the ranking type requested in loadData.
				RankInfo rankInfo=CommonController.getInstance().getRankInfo(getCurrentFlag(),CommonController.RANK_GAME, dataId);
				infoItem.setData(rankInfo,flag);
				// The top three positions show an image badge, and later positions show the rank
				// as text.
				if(position < 3){
					label1.setImageResource(getRankIcon(position));
					label2.setVisibility(View.GONE);
					label1.setVisibility(View.VISIBLE);
				}else{
					// Past index 2, getRankIcon returns the 1-based rank rather than a drawable,
					// so position 3 shows "4".
					label2.setText(String.valueOf(getRankIcon(position)));
					label2.setVisibility(View.VISIBLE);
					label1.setVisibility(View.GONE);
				}
			}
			
		}
	}
	
	/**
	 * Returns a drawable id for positions 0 to 2 and position+1 otherwise. The result is a
	 * resource id only for the first three rows.
	 */
	private int getRankIcon(int position){
		return position == 0 ? R.drawable.rank_game_label1 : position == 1 ? R.drawable.rank_game_label2 
											  			    : position == 2 ?  R.drawable.rank_game_label3
											  			    : position+1;
	}
	
}
