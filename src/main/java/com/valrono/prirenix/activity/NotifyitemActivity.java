/*
 * Shows the user's notices as a list that grows one page at a time. onCreate binds the views,
 * requests page pageNo, registers a load-more listener that repeats the same request, and attaches
 * the adapter. A successful reply appends its notices to the adapter and advances pageNo. A failed
 * one only ends the load-more state. In both cases the empty view is shown exactly when the
 * adapter holds no rows.
 */
package com.valrono.prirenix.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.notify.NoticesBean;
import com.valrono.prirenix.bean.notify.NoticesInfo;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;

public class NotifyitemActivity extends BaseActivity {
	@ViewInject(R.id.notifyitem_listview)
	private LoadMoreListView loadmorelistview;
	@ViewInject(R.id.no_data_data)
	private View noDataView;
	/**
	 * Next page to fetch, starting at 1. It advances only after a non-null reply, so after two
	 * good pages it is 3, and a failed page is asked for again on the next load-more.
	 */
	private int pageNo = 1;
	private int pageSize = 20;
	/**
	 * Created with the activity as its context and kept for the activity's lifetime, so every page
	 * accumulates in the same list.
	 */
	private NotiecsAdapter adapter = new NotiecsAdapter(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifyitem_layout);
		// Binding has to happen here, before setpulllistview and the request callbacks use the
		// injected list and empty view.
		ViewUtils.inject(this);
		NoticesHttp();
		setpulllistview();
		loadmorelistview.setAdapter(adapter);
	}

	@OnClick(R.id.notify_detail_back)
	private void getBack(View v) {
		finish();
	}

	private void NoticesHttp() {
		String url = CommonUrl.getNoticeUrl(pageNo, pageSize);
		ClientUtils.get(this, url, new ClientUtils.RequestCallback<NoticesBean>() {

			@Override
			public void onSuccess(NoticesBean data) {

				addData(data);

			}

			@Override
			public void onFailed(int status, String content) {
				loadmorelistview.setLoadMoreComplete();
				showNoData(adapter.getCount() == 0);
			}
		}, NoticesBean.class);
	}

	private void addData(NoticesBean data) {
		// A null body changes nothing, so pageNo stays where it was.
		if (data == null) {
			return;
		}
		adapter.addData(data.getNotices());
		pageNo++;
		loadmorelistview.setLoadMoreComplete();
		// The no-data view follows the total held by the adapter, not only the page just received.
		showNoData(adapter.getCount() == 0);

	}

	private void showNoData(boolean empty) {
		noDataView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	private void setpulllistview() {

		loadmorelistview.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(ImageView tipImageView, TextView tipTextView) {
				NoticesHttp();
			}
		});
	}

	class NotiecsAdapter extends BaseAdapterInject<NoticesInfo> {

		public NotiecsAdapter(Context context) {
			super(context);
		}

		@Override
		public int getConvertViewId(int position) {
			return R.layout.notify_item_layout;
		}

		@Override
		public BaseHolderInject getNewHolder(int position) {
			return new Holder();
		}

		class Holder extends BaseHolderInject<NoticesInfo> {

			@ViewInject(R.id.notic_item_time)
			TextView notic_item_time;
			@ViewInject(R.id.notic_item_content)
			TextView notic_item_content;

			@Override
			public void loadData(NoticesInfo data, int position) {
				// The raw time and the title both go through CommonUtils before display, the time
				// with this activity as context.
				long time = data.getTime();
				notic_item_time.setText(CommonUtils.getTime(NotifyitemActivity.this, time));
				notic_item_content.setText(CommonUtils.decode(data.getTitle()));
			}

		}

	}
}
