/*
 * Shows the user ids on the black list in a load-more list, fetched through
 * UserController.getBlackList. Each row looks up the user's UserExtInfo from UserController by id
 * when it is bound. The adapter is registered with the controller as a DataNotifier, and
 * notifyDataChange rebinds the visible rows. Every load, including each load-more, appends its
 * result. After each response the no-data view is shown whenever the adapter is still empty.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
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
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.BlackListItem;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.view.scrollable.ScrollableHelper;

import java.util.ArrayList;
import java.util.List;

public class BlackListFragment extends BaseNoDataFragment implements ScrollableHelper.ScrollableContainer {

    /**
     * Saved in onAttach and used as the context for inflating rows.
     */
    private Activity activity;
    private ListAdapter adapter;

    @ViewInject(R.id.listview)
    private LoadMoreListView listView;
    /**
     * Read only by initView, so it must be set through setOverScrollEnable before getContentView
     * runs.
     */
    private boolean topOverScrollEnable = true;

    @Override
    public View getContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.black_list_layout, null);
        // Fills the @ViewInject fields, so listView is non-null only after this and initView must
        // follow it.
        ViewUtils.inject(this, view);
        initView();
        load();
        setNodataPromptText(R.string.setting_black_list);
        return view;
    }

    /**
     * No page or offset argument is passed, and each successful result is appended with addData,
     * never replacing earlier rows.
     */
    private void load() {
        UserController.getInstance().getBlackList(new ClientUtils.RequestCallback<List<Long>>() {
            @Override
            public void onSuccess(List<Long> datas) {
                adapter.addData(datas);
                listView.setLoadMoreComplete(false, true);
                // Example: if the first load returns an empty list, the no-data view is shown. If
                // an empty result arrives after earlier rows, the view stays hidden.
                showNoDataView(adapter.isEmpty());
            }

            @Override
            public void onFailed(int code, String msg) {
                listView.setLoadMoreComplete(true, false);
                showNoDataView(adapter.isEmpty());
            }
        });
    }

    /**
     * A new adapter is made each time the content view is built, and the previous one is
     * unregistered first so the controller does not keep notifying an adapter that is no longer
     * shown.
     */
    private void initView() {
        if (adapter != null) {
            UserController.getInstance().removeDataNotifier(adapter);
        }
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        listView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                load();
            }
        });
        listView.setTopOverScrollEnable(topOverScrollEnable);
        // Registered so that notifyDataChange rebinds the rows. Any earlier adapter is removed
        // above, and the current one is removed in onDetach.
        UserController.getInstance().addDataNotifier(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        UserController.getInstance().removeDataNotifier(adapter);
    }

    /**
     * Holds only user ids. The user data is read from UserController at bind time.
     */
    private class ListAdapter extends BaseAdapter implements DataNotifier {

        private List<Long> dataList = new ArrayList<Long>();

        public ListAdapter() {
        }

        /**
         * Clears and then appends, giving a single notifyDataSetChanged.
         */
        public void setData(List<Long> datas) {
            dataList.clear();
            addData(datas);
        }

        public void addData(List<Long> datas) {
            dataList.addAll(datas);
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Looked up on every bind, so a row shows whatever the controller holds for that id at
            // that moment.
            long userId = dataList.get(position);
            UserExtInfo userExtInfo = UserController.getInstance().getData(userId);
            ViewHolder holder;
            // Standard holder reuse: a row is inflated only when no recycled view is passed in.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.black_list_item_layout, null);
                holder = new ViewHolder();
                holder.item = (BlackListItem) convertView.findViewById(R.id.black_list_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.item.setData(userExtInfo);
            return convertView;
        }

        private class ViewHolder {
            BlackListItem item;
        }

        /**
         * The typed add and delete notifications are ignored. Only notifyDataChange refreshes the
         * rows.
         */
        @Override
        public void deleteData(int type, long... id) {

        }

        @Override
        public void addData(int type, long... id) {

        }

        /**
         * Rebinding makes getView call getData again, so changed user info appears without
         * reloading the id list.
         */
        @Override
        public void notifyDataChange() {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getScrollableView() {
        // Null until getContentView has injected the list.
        return listView;
    }

    /**
     * Has an effect only on the next initView, not on a list that already exists.
     */
    public void setOverScrollEnable(boolean enable) {
        this.topOverScrollEnable = enable;
    }

}
