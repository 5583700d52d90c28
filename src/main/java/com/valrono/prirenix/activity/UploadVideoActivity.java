/*
 * Shows the video list returned by VideoController.getVideoFile in a four-column grid, or a
 * no-data view when the list is empty or the request fails. onCreate injects views, configures the
 * grid and adapter, reads the optional Game from the intent, sets up the empty state and then
 * loads data, in that order. DataAdapter keeps its own copy of the list, and each bound VideoItem
 * also gets the Game when one was passed in.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirenix.pulltorefresh.loadmore.LoadMoreRecyclerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.VideoBean;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.component.NoDataView;
import com.valrono.prirenix.component.VideoItem;
import com.valrono.prirenix.controllor.VideoController;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 传视频界面
 *
 */
public class UploadVideoActivity extends BaseCameraActivity {
	private Activity mActivity = this;
	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.video_grid)
	private LoadMoreRecyclerView videoGrid;

	@ViewInject(R.id.no_data_view)
	private NoDataView noDataView;

	@ViewInject(R.id.llyt_content)
	private LinearLayout llytContent;

	private DataAdapter dataAdapter;
	private GridLayoutManager gridLayoutManager;
	
	private Game game;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_video);
		// Views must be injected before init and initNoDataView, which call methods on the
		// injected fields.
		ViewUtils.inject(this);
		init();
		initData();
		initNoDataView();
		loadData();
	}
	
	private void initData(){

		Intent intent = getIntent();
		if (intent != null) {
			// Stays null when the extra is missing; the adapter then binds items without a game.
			game = intent.getParcelableExtra("extra_game");
		}
		
	}


	@OnClick(R.id.back)
	public void onBackClick(View v) {
		finish();
	}

	/**
	 * Activity 初始化
	 */
	private void init() {
		title.setText(R.string.video);
		dataAdapter = new DataAdapter();
		videoGrid.setAdapter(dataAdapter);
		gridLayoutManager = new GridLayoutManager(this, 4);
		videoGrid.setLayoutManager(gridLayoutManager);
		// Load-more is off, so the grid shows only the list passed to setData.
		videoGrid.setLoadMoreEnable(false);
	}
	
	
	
	/**
	 * 初始化no data 数据
	 */
	private void initNoDataView(){
		noDataView.setNothingTextContent(R.string.video_load_empty);
		noDataView.setNothingTextFlag(true);
		noDataView.setNothingImgSrc(R.drawable.video_no_data);
	}

	private void showNoDataView() {
		noDataView.setVisibility(View.VISIBLE);
		llytContent.setVisibility(View.GONE);
	}

	/**
	 * 初始化视频数据
	 */
	private void loadData() {
		// run() executes the body on the calling thread rather than a new one; the thread the
		// callbacks arrive on is up to VideoController.
		new Thread() {
			@Override
			public void run() {
				VideoController.getInstance().getVideoFile(mActivity, new ClientUtils.RequestCallback<List<VideoBean>>() {
					@Override
					public void onSuccess(List<VideoBean> videoBeans) {
						// A null or empty list is routed to onFailed, so both cases end in the
						// no-data view.
						if (null == videoBeans || videoBeans.isEmpty() || videoBeans.size() == 0) {
							onFailed(-1, "load err");
							return;
						}
						dataAdapter.setData(videoBeans);
					}

					@Override
					public void onFailed(int code, String msg) {
						// Hides the content layout and shows the empty-state view set up in
						// initNoDataView.
						showNoDataView();
					}
				});
			}
		}.run();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * recycler view adapter
	 */
	class DataAdapter extends RecyclerView.Adapter {
		private List<VideoBean> datas = new ArrayList<VideoBean>();

		/**
		 * Replaces the whole list, while addData appends; both redraw every item.
		 */
		public void setData(List<VideoBean> videoBeans) {
			datas.clear();
			datas.addAll(videoBeans);
			notifyDataSetChanged();
		}
		
		public void addData(List<VideoBean> videoBeans) {
			datas.addAll(videoBeans);
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = View.inflate(parent.getContext(), R.layout.video_item, null);
			DataHolder holder = new DataHolder(view);
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			VideoItem videoItem = (VideoItem) holder.itemView.findViewById(R.id.video_item);
			VideoBean videoBean = datas.get(position);
			// With a Game from the intent the two-argument setData is used; otherwise only the
			// video is bound.
			if(game != null) {
			    videoItem.setData(videoBean, game);
			} else {
			    videoItem.setData(videoBean);
			}
		}

		@Override
		public int getItemCount() {
			return datas.size();
		}

	}

	class DataHolder extends RecyclerView.ViewHolder {

		public DataHolder(View itemView) {
			super(itemView);
		}
	}

}
