/*
 * Shows a paged list of bucket entries, reusing the active list's layout. getContentView builds
 * the view, attaches the adapter and load-more listener, and asks for page 1. loadData sends
 * pageNum and pageSize to getBucketDiagramList. On success, page 1 replaces the adapter's rows and
 * later pages append, then pageNum advances. On failure pageNum stays put, so the next load-more
 * asks for the same page again.
 */
package com.valrono.prirenix.fragment;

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
import com.valrono.prirenix.bean.fightpic.BucketListBean;
import com.valrono.prirenix.component.bucket.HotBucketItem;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.OnDataCallback;

import java.util.ArrayList;
import java.util.List;

public class HotBucketFragment extends BaseNoDataRefreshFragment{

    @ViewInject(R.id.list_view)
    private LoadMoreListView loadMoreListView;

    private int pageNum=1;
    private int limit=0;
    private int pageSize=15;
    private BucketAdapter adapter;

    @Override
    public View getContentView(LayoutInflater inflater) {
        // The same layout resource as the active list is inflated, and it supplies the list_view
        // id injected above.
        View view=inflater.inflate(R.layout.hot_active_fragment_layout,null);
        ViewUtils.inject(this, view);
        setLoadMoreListView();
        loadData();
        //设置为更新数据不刷新
        setRefreshFlag(FLAG_UNABLE);
        return view;
    }
    /*
    为listView设置更多页面的加载监听
     */
    private void setLoadMoreListView() {
        adapter=new BucketAdapter();
        loadMoreListView.setAdapter(adapter);
        // Each load-more request uses the current pageNum, which a successful response has already
        // advanced.
        loadMoreListView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                loadData();
            }
        });
    }

    private void loadData() {
        CommonController.getInstance().getBucketDiagramList(pageNum, pageSize, new OnDataCallback<BucketListBean>() {
            @Override
            public void onSuccess(BucketListBean activeBean) {
                super.onSuccess(activeBean);
                if (isAttached){
                    List<BucketListBean.BuckentContent> list=activeBean.getList();
                    // Page 1 ends any running refresh and replaces all rows, and later pages
                    // append to what is already shown.
                    if (pageNum==1){
                        setRefreshFinish();
                        loadMoreListView.setEnabled(true);
                        adapter.setData(list);
                    }else{
                        // The first argument is true only when the page came back full, that is
                        // when the row count equals pageSize (15).
                        loadMoreListView.setLoadMoreComplete(list.size()==pageSize,true);
                        adapter.addData(list);
                    }
                    // After page 1 succeeds, pageNum becomes 2, so the next load-more asks for
                    // page 2.
                    pageNum++;
                    //显示没有数据的布局
                    showNoDataView(adapter.isEmpty());
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                super.onFailed(errorCode, msg);
                if (isAttached){
                    // Ends the footer's running load and re-enables load-more so the same page can
                    // be asked for again.
                    loadMoreListView.setLoadMoreComplete(true,false);
                    loadMoreListView.setLoadMoreEnable(true);
                    setRefreshFinish();
                    //显示没有数据的布局
                    showNoDataView(adapter.isEmpty());
                }
            }
        });
    }

    class BucketAdapter extends BaseAdapter{
        private List<BucketListBean.BuckentContent> list=new ArrayList<>();
        /**
         * Copies the new rows into the adapter's own list after clearing it, so the caller's list
         * is not kept.
         */
        public void setData(List<BucketListBean.BuckentContent> list){
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
        public void addData(List<BucketListBean.BuckentContent> list){
            this.list.addAll(list);
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HotBucketItem item;
            if (convertView==null){
                item=new HotBucketItem(getActivity());
            }else{
                item=(HotBucketItem)convertView;
            }
            // The second argument cycles 0 to 3 by row, so row 5 passes 1 and row 8 passes 0.
            item.setData(list.get(position),position%4);
            return item;
        }
    }
}
