/*
 * Shows a paged list of active items in a load-more list view. getContentView builds the view,
 * attaches the adapter and load-more listener, and asks for the first page, and onRefreshStart
 * resets to page 1. loadData is the single request path for all three triggers. On success, page 1
 * replaces the adapter's rows and later pages append, then pageNum advances. pageNum is shared by
 * refresh, load-more and the callbacks, so a response is applied only if its page still matches.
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
import com.valrono.prirenix.bean.active.ActiveBean;
import com.valrono.prirenix.bean.active.ActiveInfo;
import com.valrono.prirenix.component.active.HotActiveItem;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.OnDataCallback;

import java.util.ArrayList;
import java.util.List;

public class HotActiveFragment extends BaseNoDataRefreshFragment{

    @ViewInject(R.id.list_view)
    private LoadMoreListView loadMoreListView;

    private int pageNum=1;
    /**
     * Passed unchanged to getMoreActive on every request and never changed in this class.
     */
    private int limit=0;
    /**
     * Page size sent with each request and also compared with the returned row count to tell a
     * full page from a short one.
     */
    private int pageSize=15;
    private ActiveAdapter adapter;

    @Override
    public View getContentView(LayoutInflater inflater) {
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
        adapter=new ActiveAdapter();
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                loadData();
            }
        });
    }

    @Override
    public void onRefreshStart() {
        // The list stays disabled while a refresh runs and is enabled again when page 1 succeeds
        // or when any request fails.
        loadMoreListView.setEnabled(false);
        pageNum=1;
        loadData();
    }
    private void loadData() {
        // Captures the page this request asks for, because a refresh can reset pageNum to 1 while
        // the request is in flight.
        final int requestPage=pageNum;
        CommonController.getInstance().getMoreActive(pageNum, pageSize, limit, new OnDataCallback<ActiveBean>() {
            @Override
            public void onSuccess(ActiveBean activeBean) {
                super.onSuccess(activeBean);
                // Skips all view work once the fragment is no longer attached, or when the
                // response is for a page other than the one now expected.
                if (isAttached && requestPage==pageNum){
                    List<ActiveInfo> list=activeBean.getList();
                    if (pageNum==1){
                        setRefreshFinish();
                        loadMoreListView.setEnabled(true);
                        adapter.setData(list);
                    }else{
                        // Only a full page (15 rows when pageSize is 15) passes true as the first
                        // argument, and a short page such as 9 rows passes false.
                        loadMoreListView.setLoadMoreComplete(list.size()==pageSize,true);
                        adapter.addData(list);
                    }
                    // The next load-more asks for the following page: after page 1 succeeds,
                    // pageNum is 2.
                    pageNum++;
                    //显示没有数据的布局
                    showNoDataView(adapter.isEmpty());
                }else if (isAttached){
                    // A dropped response still ends the footer's running load.
                    loadMoreListView.setLoadMoreComplete();
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                super.onFailed(errorCode, msg);
                if (isAttached){
                    // pageNum is not advanced on failure, so the next load-more asks for the same
                    // page again.
                    loadMoreListView.setLoadMoreComplete(true,false);
                    loadMoreListView.setLoadMoreEnable(true);
                    setRefreshFinish();
                    loadMoreListView.setEnabled(true);
                    //显示没有数据的布局
                    showNoDataView(adapter.isEmpty());
                }
            }
        });
    }

    @Override
    public View getScrollableView() {
        return loadMoreListView;
    }


    /**
     * Keeps its own list of rows, so setData and addData copy the elements in rather than holding
     * the caller's list.
     */
    class ActiveAdapter extends BaseAdapter{
        private List<ActiveInfo> list=new ArrayList<>();
        public void setData(List<ActiveInfo> list){
            // Clearing first makes setData a full replacement, used for page 1, while addData only
            // appends later pages.
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
        public void addData(List<ActiveInfo> list){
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
            // Row ids are just positions, so an id follows the row's place in the list and not the
            // item.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HotActiveItem item;
            if (convertView==null){
                item=new HotActiveItem(getActivity());
            }else{
                // The cast holds because this adapter only ever returns HotActiveItem views for
                // reuse.
                item=(HotActiveItem)convertView;
            }
            item.setData(list.get(position));
            return item;
        }
    }
}
