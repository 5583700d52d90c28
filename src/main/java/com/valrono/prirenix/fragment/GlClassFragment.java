/*
 * Shows one guide category's articles in a list that can load more and be refreshed. The category
 * id comes from setAbsId and survives re-creation through the saved state. Each request sends that
 * id with the page number, a page size of 20 and maxId, the absId of the last loaded item. load
 * replaces the rows on page 1 and appends after that. The adapter updates maxId and the no-data
 * view on every change. The adapter lives on the fragment rather than the view, so a rebuilt view
 * reuses loaded rows instead of fetching again.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.gl.GlRaider;
import com.valrono.prirenix.component.gl.GlRaiderItem1;
import com.valrono.prirenix.component.gl.GlRaiderItem2;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏 -- 攻略 分页标签
 *
 */
public class GlClassFragment extends BaseNoDataRefreshFragment {
	
	@ViewInject(R.id.listview)
	private LoadMoreListView listView;
	
	private Activity activity;
	
	private int pageNum=1;
	/**
	 * Sent empty for the first request and after each refresh. After that it holds the last row's
	 * absId.
	 */
	private String maxId="";
	private MyAdapter adapter;
	private String absId;
			
	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container) {
		View view=inflater.inflate(R.layout.gl_class_fragment_layout,container);
		ViewUtils.inject(this, view);
		initListView();
		initData();
		setNodataPromptText(R.string.gl_no_data);
		return view;
	}
	
	private void initListView(){
		// The adapter survives view rebuilds, so it is created only once per fragment instance.
		if(adapter == null){
			adapter=new MyAdapter();
		}
		// A freshly inflated list has no adapter, so the adapter and load-more listener are
		// attached once per list view.
		if(listView.getAdapter() == null){
			listView.setAdapter(adapter);
			listView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				
				@Override
				public void onLoadMore(ImageView noMoreDataImageView,TextView loadMoreTextView) {
					// The page number is advanced before the request, and onFailed steps it back
					// so the same page is retried.
					pageNum++;
					load();
				}
			});
			setRefreshFlag(FLAG_CHECK);
		}
	}
	
	private void initData(){
		// Fetches only when nothing is loaded yet; otherwise the kept rows are just redrawn into
		// the new list.
		if(adapter.getDataList().isEmpty()){
			load();
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public View getScrollableView() { 
		return listView;
	}

	private void load(){
		ClientUtils.RequestCallback<List<GlRaider>> callback=new ClientUtils.RequestCallback<List<GlRaider>>() {
			@Override
			public void onSuccess(List<GlRaider> result) {
				// Page 1 replaces the list, so a refresh drops the old rows instead of appending
				// to them.
				if(pageNum == 1){
					adapter.setData(result);
				}else{
					adapter.addData(result);
				}
				// 20 matches the page size sent in the request, so a short page such as 13 rows
				// turns load-more off.
				boolean hasMore=result.size() == 20;
				listView.setLoadMoreComplete(hasMore,true);
				setRefreshFinish();
			}
			@Override
			public void onFailed(int code, String msg) {
				// Undoes the increment from onLoadMore, but never drops below page 1.
				if(pageNum > 1){
					pageNum--;
				}
				showNoDataView(adapter.getDataList().isEmpty());
				listView.setLoadMoreComplete(true, false);
				setRefreshFinish();
			}
		};
		GameController.getInstance().getGlClassList(absId, pageNum, 20, maxId, callback);
	}
	
	@Override
	public void onRefreshStart() {
		// Both the page and maxId are reset so the request starts again from the top of the
		// category.
		pageNum=1;
		maxId="";
		load();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity=activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A page the pager restores after its screen is made again gets its class id back.
		if(savedInstanceState != null){
			absId=savedInstanceState.getString("absId");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("absId", absId);
	}
	
	/**
	 * 设置分类 id
	 * @param absId
	 */
	public void setAbsId(String absId){
		this.absId=absId;
	}

	private class MyAdapter extends BaseAdapter{

		private static final int TYPE_NORMAL=0;
		private static final int TYPE_SUMMARY=1;
		
		private final ArrayList<GlRaider> dataList=new ArrayList<GlRaider>();

		public void setData(List<GlRaider> datas){
			dataList.clear();
			addData(datas);
		}
		
		public void addData(List<GlRaider> datas){
			dataList.addAll(datas);
			// The list can only be empty here when it was empty before and the new page was empty
			// too.
			if(dataList.isEmpty()){
				showNoDataView(true);
				notifyDataSetChanged();
			}else{
				showNoDataView(false);
				// The last row's absId becomes maxId for the next page. A null last row leaves the
				// previous maxId in place.
				GlRaider raider=dataList.get(dataList.size() -1);
				if(raider != null){
					maxId=raider.getAbsId();
				}
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getCount() {
			return dataList.size();
		}
		
		@Override
		public int getViewTypeCount() {
			// A single view type matches getItemViewType, which returns TYPE_NORMAL for every row.
			// Every row is therefore a GlRaiderItem1, and the cast on recycled views matches.
			return 1;
		}
		
		@Override
		public int getItemViewType(int position) {
			return TYPE_NORMAL;
		}
		
		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type=getItemViewType(position);
			if(convertView == null){
				if(type == TYPE_NORMAL){
					// Built with the activity stored in onAttach.
					convertView=new GlRaiderItem1(GlClassFragment.this.activity);
				}else{
					convertView=new GlRaiderItem2(GlClassFragment.this.activity);
				}
			}
			GlRaider raider=dataList.get(position);
			if(type == TYPE_NORMAL){
				((GlRaiderItem1)convertView).setData(raider);
			}else{
				((GlRaiderItem2)convertView).setData(raider);
			}
			return convertView;
		}
		
		public List<GlRaider> getDataList(){
			return dataList;
		}
	}
}
