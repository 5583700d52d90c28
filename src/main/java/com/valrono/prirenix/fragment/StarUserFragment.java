/*
 * Shows a paged list of star users, each row filled from cached star info. Pages of user ids come
 * from CommonController: page 1 replaces the adapter's data and turns load-more on, while later
 * pages are appended and decide whether more remain. The adapter is registered with UserController
 * as a DataNotifier so rows redraw when user data changes, and it is removed again in
 * onDestroyView.
 */
package com.valrono.prirenix.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.user.StarExtInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.user.UserInfoItem;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.manager.StateManager;

import java.util.List;

public class StarUserFragment extends BaseNoDataRefreshFragment
{
    @ViewInject(R.id.list_view)
    private LoadMoreListView listView;
    private StarUserAdapter adapter;
    private int pageNum = 1;
    /**
     * Always sent as 0; nothing here changes it.
     */
    private int limit = 0;
    /**
     * Used both as the request size and as the test for whether another page exists.
     */
    private int pageSize = 15;

    @Override
    public View getContentView(LayoutInflater inflater)
    {
        View view = inflater.inflate(R.layout.star_user_fragment_layout, null);
        ViewUtils.inject(this, view);
        setupView();
        loadData();
        // Pull-to-refresh is turned off, so onRefreshStart is reached only if the base class calls
        // it some other way.
        setRefreshFlag(FLAG_UNABLE);
        return view;
    }

    private void setupView()
    {
        adapter = new StarUserAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView)
            {
                loadData();
            }
        });
        // Load-more stays off until the first page returns; the success and failure callbacks both
        // turn it back on.
        listView.setLoadMoreEnable(false);
        UserController.getInstance().addDataNotifier(adapter);
    }

    @Override
    public void onRefreshStart()
    {
        listView.setLoadMoreEnable(false);
        // Restarting at page 1 makes the success callback replace, not append, the adapter's data.
        pageNum = 1;
        loadData();
    }

    private void loadData()
    {
        CommonController.getInstance().getMoreStarUser(pageNum, pageSize, limit, new OnDataCallback<List<Long>>()
        {
            @Override
            public void onSuccess(List<Long> list)
            {
                super.onSuccess(list);
                if (pageNum == 1)
                {
                    adapter.setData(list);
                    setRefreshFinish();
                    listView.setLoadMoreEnable(true);
                }
                else
                {
                    adapter.addData(list);
                    // A full page means more may follow: 15 ids keeps paging, while 9 ends it.
                    listView.setLoadMoreComplete(list.size() == pageSize, true);
                }
                showNoDataView(adapter.isEmpty());
                // Advances after either branch, so the next load requests the following page.
                ++pageNum;
            }

            @Override
            public void onFailed(int code, String msg)
            {
                super.onFailed(code, msg);
                // pageNum is not advanced on failure, so the next load-more retries the same page.
                listView.setLoadMoreEnable(true);
                listView.setLoadMoreComplete(true, false);
                setRefreshFinish();
                showNoDataView(adapter.isEmpty());
            }
        });
    }

    @Override
    public View getScrollableView()
    {
        return listView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        UserController.getInstance().removeDataNotifier(adapter);
    }

    class StarUserAdapter extends BaseAdapterInject<Long> implements DataNotifier
    {
        public StarUserAdapter(Context context)
        {
            super(context);
        }

        @Override
        public void notifyDataChange()
        {
            notifyDataSetChanged();
        }

        /**
         * Both id-based notifications are no-ops; only notifyDataChange redraws the list.
         */
        @Override
        public void deleteData(int type, long... ids)
        {

        }

        @Override
        public void addData(int type, long... ids)
        {

        }

        @Override
        public int getConvertViewId(int position)
        {
            // Every row uses the same layout, so there is a single holder type.
            return R.layout.funs_follow_item_layout;
        }

        @Override
        public BaseHolderInject<Long> getNewHolder(int position)
        {
            return new Holder();
        }

        class Holder extends BaseHolderInject<Long>
        {
            @ViewInject(R.id.user_info_item)
            UserInfoItem infoItem;

            @Override
            public void loadData(Long data, int position)
            {
                StarExtInfo satrInfo = CommonController.getInstance().getStarExtInfo(data);
                if (satrInfo != null && satrInfo.getUserExt() != null)
                {
                    infoItem.setVisibility(View.VISIBLE);
                    UserExtInfo extInfo = satrInfo.getUserExt();
                    // The follow flag shown is taken from StateManager's "userFollow" state,
                    // overwriting the value stored on the user info before it is displayed.
                    boolean isFollow = StateManager.getInstance().isChangedState("userFollow", extInfo.getUserId());
                    extInfo.setIsFollow(isFollow ? 1 : 0);
                    infoItem.setData(extInfo);
                }
                else
                {
                    // Rows whose star info or user info is not available yet are hidden rather
                    // than drawn empty.
                    infoItem.setVisibility(View.GONE);
                }
            }
        }
    }
}
