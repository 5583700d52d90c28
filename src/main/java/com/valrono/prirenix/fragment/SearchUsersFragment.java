/*
 * Lists users matching a keyword, 20 per page. startSearch and pull-to-refresh reset to page 1 and
 * replace the list, while load-more reuses the stored keyword and appends the next page. Each
 * request takes a fresh sequence number, so only the response to the newest request touches the
 * views, and pageNum advances only when a success is accepted. While the fragment lives, its
 * adapter is registered as a data notifier with the search and user controllers and redraws when
 * they report changes. Tapping a row opens that user's centre page.
 */
package com.valrono.prirenix.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.search.User;
import com.valrono.prirenix.bean.search.UserQueryResult;
import com.valrono.prirenix.component.user.UserInfoItem;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.SearchController;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.HashMap;
import java.util.Map;

public class SearchUsersFragment extends BaseSearchFragment {
    public String TAG = "SearchUsersFragment";
    @ViewInject(R.id.search_listview)
    private LoadMoreListView userListView;
    /**
     * Serves both as the list's backing adapter and as a notifier registered with SearchController
     * and UserController, so it must be removed from both when it is replaced or the fragment is
     * destroyed.
     */
    private UserAdapter userAdapter;
    private boolean topOverScrollEnable = true;
    /**
     * Keyword from the last startSearch; refresh and load-more repeat the search with it.
     */
    private String keyWords;
    /**
     * Next page to request. While it is 1, a successful response replaces the list instead of
     * appending to it.
     */
    private int pageNum = 1;

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup rootView) {
        View rootLayout = inflater.inflate(R.layout.search_fragment, rootView);
        ViewUtils.inject(this, rootLayout);
        init();
        setRefreshFlag(FLAG_UNABLE);
        return rootLayout;
    }

    private void init() {
        // init may run again for a new view, so the previous adapter is unregistered first;
        // otherwise the controllers would keep notifying an adapter that no longer backs the list.
        if (userAdapter != null) {
            SearchController.getInstance().removeDataNotifier(userAdapter);
            UserController.getInstance().removeDataNotifier(userAdapter);
        }
        userAdapter = new UserAdapter(getActivity());
        userListView.setAdapter(userAdapter);
        SearchController.getInstance().addDataNotifier(userAdapter);
        UserController.getInstance().addDataNotifier(userAdapter);

        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's User supplies the id and nickname passed as parameters of the
                // UserCenterActivity action.
                User user = (User) userAdapter.getItem(position);
                Map<String, String> params = new HashMap<String, String>();
                params.put("data_id", String.valueOf(user.getId()));
                params.put("data_name", String.valueOf(user.getNickName()));

                String action = ActivityOperateAction.getActivityActionUrl(UserCenterActivity.class.getName(), params);
                ActionUtils.runAction(getActivity(), action);

            }
        });
        userListView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                // Requests pageNum with the stored keyword; pageNum was already advanced by the
                // previous accepted success, so this fetches the following page.
                doSearch(keyWords);
            }
        });
        userListView.setTopOverScrollEnable(topOverScrollEnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SearchController.getInstance().removeDataNotifier(userAdapter);
        UserController.getInstance().removeDataNotifier(userAdapter);
    }

    @Override
    public View getScrollableView() {
        return userListView;
    }

    @Override
    public void onRefreshStart() {
        pageNum = 1;
        doSearch(keyWords);
    }

    public void startSearch(String keyWords) {
        this.keyWords = keyWords;
        pageNum = 1;
        doSearch(keyWords);
    }

    @Override
    public void doSearch(String keyWords) {
        // requestSeq is incremented on every call, and the callbacks compare against the captured
        // value. If a refresh starts while a load-more is pending, the older response no longer
        // matches and is dropped.
        final int seq = ++requestSeq;
        SearchController.getInstance().getSearchUsers(keyWords, pageNum, 20, new ClientUtils.RequestCallback<UserQueryResult>() {
            @Override
            public void onSuccess(UserQueryResult users) {
                // Updates views only if the fragment is still attached and no newer request has
                // been issued since this one.
                if (isAttached && seq == requestSeq) {
                    if (pageNum == 1) {
                        userAdapter.setData(users.getList());
                    } else {
                        // This is the base adapter's list-based addData, not the DataNotifier
                        // addData(int, long...) override below.
                        userAdapter.addData(users.getList());
                    }
                    // a full page means more results may follow
                    userListView.setLoadMoreComplete(users.getList().size() == 20, true);
                    setRefreshFinish();

                    // The label shows the total match count reported by the server, not the number
                    // of rows loaded so far.
                    textView.setText("用户(" + users.getCount() + ")");
                    if (users.getCount() == 0) {
                        showNoDataView(true);
                        setNodataPromptText(R.string.nothing_to_show);
                    } else {
                        showNoDataView(false);
                    }
                    // Example: the first search asks for page 1 and sets pageNum to 2 on success,
                    // so the next load-more asks for page 2.
                    pageNum++;
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failure from a superseded request is ignored, like a stale success.
                if (seq != requestSeq) {
                    return;
                }
                userListView.setLoadMoreComplete(true, false);
                setRefreshFinish();
                // The no-data view appears only if nothing was loaded earlier, so a failed
                // load-more keeps the rows already shown.
                showNoDataView(userAdapter.getCount() == 0);
            }
        });
    }


    /**
     * Reacts to controller notifications only through notifyDataChange, which redraws the current
     * rows. The id-based deleteData and addData leave the data unchanged.
     */
    class UserAdapter extends BaseAdapterInject<User> implements DataNotifier {
        public UserAdapter(Context context) {
            super(context);
        }

        @Override
        public int getConvertViewId(int position) {
            return R.layout.search_user_item;
        }

        @Override
        public void notifyDataChange() {
            notifyDataSetChanged();
        }

        @Override
        public void deleteData(int type, long... IDs) {

        }

        @Override
        public void addData(int type, long... IDs) {

        }

        @Override
        public BaseHolderInject getNewHolder(int position) {
            return new ViewHolder();
        }

        /**
         * Binds each row by passing its User to the injected UserInfoItem view.
         */
        class ViewHolder extends BaseHolderInject<User> {
            @ViewInject(R.id.user_info_item)
            UserInfoItem userInfoItem;

            @Override
            public void loadData(User model, int position) {
                userInfoItem.setData(model);
            }
        }
    }

}
