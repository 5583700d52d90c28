/*
 * Shows, in a grid that loads more as the user scrolls down, the games a user follows. The grid
 * holds game ids, and each id is turned into a Game only when its cell is drawn. Nothing loads
 * until setsetInfoLoadFinish supplies the user id. That call fetches page 1, and each later scroll
 * to the bottom calls load again with the next page number. GameController both fetches the id
 * pages and returns the Game for each id. The adapter shows or hides the no-data view after every
 * append.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreMultiColsListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.component.game.GameGridItem;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.view.scrollable.ScrollableHelper;

import java.util.ArrayList;
import java.util.List;

public class GameGridFragment extends BaseNoDataFragment implements ScrollableHelper.ScrollableContainer{

	private static final String TAG="GameGridFragment";
	/**
	 * Kept from onAttach until onDetach because grid cells are built with it.
	 */
	private Activity activity;
	
	@ViewInject(R.id.gridview)
	private LoadMoreMultiColsListView gridView;
	
	private GridAdapter adapter;
	
	private long userId;
	private int pageNum=1;
	
	private boolean canLoadMore=true;
	
	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container) {
		View view=inflater.inflate(R.layout.game_grid_layout, container);
		ViewUtils.inject(this, view);
		initView();
		return view;
	}
	
	private void initView() {
		setNodataPromptText(R.string.no_game);
		adapter=new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setTopOverScrollEnable(false);
		gridView.setBottomOverScrollEnable(false);
		gridView.setOnloadMoreListener(new LoadMoreMultiColsListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(ImageView noMoreDataImageView,TextView loadMoreTextView) {
				load();
			}
		});
	}

	private void load()
	{
		ClientUtils.RequestCallback<List<Long>> callback=new ClientUtils.RequestCallback<List<Long>>() {
			@Override
			public void onSuccess(List<Long> datas) {
				// The page number advances only on success, so after a failure the next scroll
				// asks for the same page again.
				pageNum++;
				adapter.addData(datas);
				canLoadMore=true;
				// The first argument is true only when exactly 20 ids came back, so 20 keeps
				// paging open and 7 ends it. The failure path instead passes true with false as
				// the second argument.
				gridView.setLoadMoreComplete(datas.size() == 20, true);
			}
			@Override
			public void onFailed(int code, String msg) {
				canLoadMore=true;
				gridView.setLoadMoreComplete(true, false);
			}
		};
		GameController.getInstance().getUserFollowGames(userId, pageNum, callback);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity=activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		this.activity=null;
	}
	
	private class GridAdapter extends BaseAdapter{

		private List<Long> dataList = new ArrayList<Long>();

		public void setData(List<Long> datas) {
			dataList.clear();
			addData(datas);
		}

		public void addData(List<Long> datas) {
			dataList.addAll(datas);
			notifyDataSetChanged();
			// This runs after every append, so an empty first page shows the no-data prompt and
			// any later rows hide it.
			showNoData();
		}

		private void showNoData() {
			if (dataList.size() == 0) {
				showNoDataView(true);
			} else {
				showNoDataView(false);
			}
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId both return the position, so the game id is only available
			// from dataList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			long gameId=dataList.get(position);
			// The Game is looked up on every draw, so a cell shows whatever GameController holds
			// for that id at that moment.
			Game game=GameController.getInstance().getData(gameId);
			// Only one view type exists, so any recycled view is already a GameGridItem and only a
			// null one needs building.
			if (convertView == null) {
				convertView=new GameGridItem(activity);
			}
			((GameGridItem) convertView).setData(game);
			return convertView;
		}
		
	}

	@Override
	public View getScrollableView() {
		return gridView;
	}

	/**
	 * On failure the no-data view is shown and no request is made, though the id is still stored.
	 */
	public void setsetInfoLoadFinish(long id,boolean success) {
		this.userId=id;
		if(success){
			load();
		}else{
			showNoDataView(true);
		}
	}
}
