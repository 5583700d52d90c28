/*
 * Shows the user's recent private-message conversations in a paged list with pull-to-refresh,
 * loading each page as JSON over HTTP and rendering it through an inner adapter backed by pmList.
 * Pull-to-refresh restarts at page 1 and replaces the list, while load-more appends the next page.
 * A long-press stores the chosen user id and row position, then opens a bottom menu that belongs
 * to the parent activity; its buttons either delete that conversation history or block the user
 * with a POST request. The fragment also observes MessageHelper, and each update replaces the
 * message of every row whose user id matches. setParentFragment must be called before the view is
 * created so that the menu and background views can be picked up.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.prirenix.pulltorefresh.LoadMoreListView;
import com.prirenix.pulltorefresh.PtrClassicFrameLayout;
import com.prirenix.pulltorefresh.PtrDefaultHandler;
import com.prirenix.pulltorefresh.PtrFrameLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.activity.SendMessageActivity;
import com.valrono.prirenix.activity.UserMessageActivity;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.pm.PmData;
import com.valrono.prirenix.bean.pm.PrivateMessageData;
import com.valrono.prirenix.bean.Message.PrivateMessageListBean;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.utlis.BeanUtils;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.MessageHelper;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.TokenInvalidUtils;
import com.valrono.prirenix.utlis.http.ConfigHttp;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.view.shapeimageview.CustomShapeImageView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that MessageHelper can push updated per-user messages into the rows
 * already on screen.
 */
public class MessageFragment extends BaseStateFragment implements Observer {

    private static final String TAG = MessageFragment.class.getSimpleName();

    @ViewInject(R.id.ptr_view)
    private PtrClassicFrameLayout ptrView;

    @ViewInject(R.id.listview)
    private LoadMoreListView listView;

    private ListAdapter adapter;
    private HttpUtils httpUtils;
    /**
     * Backing data for ListAdapter; every load, delete and observer update changes this list and
     * then calls setRefreshComplete to redraw.
     */
    private List<PrivateMessageData> pmList = new ArrayList<>();
    private int pageSize = 20;
    /**
     * Next page to request; it starts at 1, goes up only after a successful load, and is reset to
     * 1 by a pull-to-refresh.
     */
    private int pageNo = 1;
    /**
     * Makes autoRefresh take effect only once for each fragment instance.
     */
    private boolean canAutoRefresh = true;
    /**
     * Avatar size passed to the URL builder when each row is bound.
     */
    private int picSize = 100;
    private LinkedHashSet<View> showItenSet = new LinkedHashSet<>();
    /**
     * Row chosen by the last long-press; -1 means no row is chosen.
     */
    private int choosedPositon = -1;

    private boolean isAttach;

    private View menuLayout;
    /**
     * True while the bottom menu is visible; it guards showMenuLayout, disMissMenuLayout and
     * ordinary item clicks.
     */
    private boolean isMenuyoutShow;
    private View bgLayout;
    /**
     * User chosen by the last long-press; 0 means nobody is chosen, and the menu handlers check
     * for it.
     */
    private long choosedUserId;

    private UserMessageActivity parentFragment;

    public MessageFragment() {
        //required empty constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_ attributes on the root element are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.message_fragment_layout, null);
        // Injection must come first, because init, initListView and initPrtView all use the
        // injected ptrView and listView.
        ViewUtils.inject(this, view);
        init();
        initListView();
        initPrtView();
        return view;
    }

    private void init() {
        httpUtils = new HttpUtils();
        ConfigHttp.config(httpUtils);
        // Registered here and removed in onDestroy, so the helper stops notifying this fragment
        // once it is destroyed.
        MessageHelper.getHelper().addObserver(this);
        if (parentFragment != null) {
            menuLayout = parentFragment.getMenuLayout();
            bgLayout = parentFragment.getBgLayout();
        }
        // Binds the @OnClick handlers (delete, block, dismiss and the menu background) to buttons
        // inside the parent's menu view rather than this fragment's own layout.
        ViewUtils.inject(this, menuLayout);
    }

    public void setParentFragment(UserMessageActivity fragment) {
        this.parentFragment = fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageHelper.getHelper().deleteObserver(this);
    }

    private void initListView() {
        // Listeners are installed only when no adapter is attached yet, so this block does not set
        // up the list twice.
        if (listView != null && listView.getAdapter() == null) {
            adapter = new ListAdapter();
            listView.setAdapter(adapter);
            listView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                    loadPmFromServer(true);
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps are ignored while the menu is open. Opening a conversation clears its
                    // unread badge: a row with 3 unread subtracts 3 from both helper counters,
                    // sets the count to 0 and hides the badge at once without waiting for a
                    // redraw.
                    if (!isMenuyoutShow) {
                        PmData data = pmList.get(position).getPm();
                        int count = data.getPmCount();
                        MessageHelper.getHelper().changeTotleCount(-count);
                        MessageHelper.getHelper().changePmCount(-count);
                        data.setPmCount(0);
                        ViewHolder holder = (ViewHolder) view.getTag();
                        if (holder != null) {
                            holder.count.setVisibility(View.GONE);
                        }
                        UserExtInfo userExtInfo = pmList.get(position).getUserExtInfo();
                        SendMessageActivity.toSendPmActivity(getActivity(), userExtInfo);
                    }
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Saves the user and position for the menu handlers. Returning false leaves
                    // the event unconsumed; any follow-up item click is ignored because the menu
                    // is now marked as shown.
                    UserExtInfo userExtInfo = pmList.get(position).getUserExtInfo();
                    MessageFragment.this.choosedUserId = userExtInfo.getUserId();
                    MessageFragment.this.choosedPositon = position;
                    showMenuLayout();
                    return false;
                }
            });
        }
    }

    /**
     * Having a click handler makes the menu area take taps, so they do not pass through to the
     * views beneath it.
     */
    @OnClick(R.id.menu_layout)
    private void onMenuLayoutClicked(View view) {
        //disable click
    }

    private void showMenuLayout() {
        if (!isMenuyoutShow) {
            if (listView != null && ptrView != null) {
                // The list and pull-to-refresh are disabled while the menu is open, so the rows
                // behind it cannot be scrolled or refreshed.
                listView.setEnabled(false);
                ptrView.setEnabled(false);
            }
            if (menuLayout != null) {
                isMenuyoutShow = true;
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.delete_layout_bottom_in);
                menuLayout.setVisibility(View.VISIBLE);
                menuLayout.startAnimation(animation);
            }
            // ARGB colour with alpha 0x7f, giving a half-transparent black dim behind the menu.
            bgLayout.setBackgroundColor(0x7f000000);
        }
    }

    public void disMissMenuLayout() {
        // Reverses showMenuLayout: it enables the list again, slides the menu out and clears the
        // dim.
        if (isMenuyoutShow) {
            if (listView != null && ptrView != null) {
                listView.setEnabled(true);
                ptrView.setEnabled(true);
            }
            if (menuLayout != null) {
                isMenuyoutShow = false;
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.delete_layout_bottom_out);
                menuLayout.startAnimation(animation);
                menuLayout.setVisibility(View.GONE);
            }
            bgLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void initPrtView() {
        ptrView.setPtrEnable(true);
        ptrView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-to-refresh reloads from the first page and replaces the current list.
                loadPmFromServer(false);
            }
        });
    }

    /**
     * isPageLoad true appends the page at pageNo; false restarts at page 1 and clears the list
     * only once the new data has arrived. For example, after two pages pageNo is 3, a pull
     * requests page 1, and on success the list is cleared, refilled, and pageNo becomes 2.
     */
    private void loadPmFromServer(final boolean isPageLoad) {
        if (!isPageLoad) {
            pageNo = 1;
        }
        String url = CommonUrl.getLastExchangePm(pageNo, pageSize);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "=======" + responseInfo.result);
                // Every branch ends in setRefreshComplete, so the pull spinner and the load-more
                // footer stop even when the status is not 200, the body is null, or parsing fails.
                if (responseInfo.statusCode == 200 && responseInfo.result != null) {
                    PrivateMessageListBean listBean = null;
                    try {
                        listBean = JSON.parseObject(responseInfo.result, PrivateMessageListBean.class);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    if (listBean == null) {
                        setRefreshComplete();
                    } else {
                        //load data success , then show content
                        if ("1".equals(listBean.getSuccess())) {
                            if (!isPageLoad) {
                                pmList.clear();
                            }
                            List<PrivateMessageData> list = BeanUtils.getLastExChangePMData(listBean);
                            pmList.addAll(list);
                            // Only a successful load moves pageNo forward, so a failed load-more
                            // asks for the same page again.
                            pageNo++;
                            Log.i(TAG, "=====load pm success=====" + listBean);
                        } else {
                            if (!TokenInvalidUtils.checkTokenInvalid(getActivity(), listBean.getCode())) {
                                showToast(listBean.getMessage());
                            }
                        }
                        setRefreshComplete();
                    }
                } else {
                    setRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                showToast(R.string.network_instability);
                setRefreshComplete();
            }
        });
    }

    private void showToast(String message) {
        ToastUtils.showFail(message, Toast.LENGTH_SHORT);
    }

    private void showToast(int resId) {
        ToastUtils.showFail(resId, Toast.LENGTH_SHORT);
    }

    /**
     * Shared completion step for loads, deletes and observer updates: it redraws the rows and
     * stops both loading indicators, each only if its view exists.
     */
    private void setRefreshComplete() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (ptrView != null) {
            ptrView.refreshComplete();
        }
        if (listView != null) {
            listView.setLoadMoreComplete();
        }
    }

    @OnClick(R.id.delete_history)
    private void onDeleteHistoryClicked(View view) {
        // The selection is cleared before the request starts, so a second tap cannot send the same
        // delete again.
        if (choosedUserId != 0) {
            disMissMenuLayout();
            long userId = choosedUserId;
            choosedUserId = 0;
            deleteHistoryPms(userId);
        }
    }

    private void deleteHistoryPms(long userId) {
        if (!CommonUtils.isNetworkCanUse(getActivity())) {
            showToast(R.string.network_instability);
        } else {
            // The chosen position is copied and reset before the asynchronous request; the
            // callback removes the row at the copied position.
            final int position = choosedPositon;
            choosedPositon = -1;
            String url = CommonUrl.getDeleteExchangePMUrl();
            RequestParams params = ParameterUtils.getDeleteExchangesPMParams(userId);
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.i(TAG, "===onSuccess==" + responseInfo.result);
                    if (responseInfo.statusCode == 200 && responseInfo.result != null) {
                        CommonBean commonBean = null;
                        try {
                            commonBean = JSON.parseObject(responseInfo.result, CommonBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (commonBean != null) {
                            if ("1".equals(commonBean.getSuccess())) {
                                // The row is removed locally only after the server confirms the
                                // delete.
                                deleteItems(position);
                            } else {
                                if (!TokenInvalidUtils.checkTokenInvalid(getActivity(), commonBean.getCode())) {
                                    showToast(commonBean.getMessage());
                                }
                            }
                        }
                    } else {
                        showToast(R.string.connective_error);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    showToast(R.string.network_instability);
                }
            });
        }
    }

    private void deleteItems(int position) {
        // The bounds check covers a list that changed while the request was in flight; for
        // example, position 5 against a list refreshed down to 3 rows removes nothing.
        if (position >= 0 && position < pmList.size()) {
            pmList.remove(position);
            setRefreshComplete();
        }
    }

    @OnClick(R.id.add_black)
    private void onAddToBlackClicked(View view) {
        // Same pattern as delete: the selection is consumed and cleared before the block request
        // is sent.
        if (choosedUserId != 0) {
            disMissMenuLayout();
            long userId = choosedUserId;
            choosedUserId = 0;
            addToBlackList(userId);
        }
    }

    private void addToBlackList(long userId) {
        if (!CommonUtils.isNetworkCanUse(getActivity())) {
            showToast(R.string.network_instability);
        } else {
            String url = CommonUrl.getAddOrCancleBlockUrl(userId, 1);
            httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (responseInfo.statusCode == 200 && responseInfo.result != null) {
                        CommonBean commonBean = null;
                        try {
                            commonBean = JSON.parseObject(responseInfo.result, CommonBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (commonBean != null) {
                            if ("1".equals(commonBean.getSuccess())) {
                                // Blocking only shows a confirmation; the conversation stays in
                                // the list.
                                showToast(R.string.add_success);
                            } else {
                                if (!TokenInvalidUtils.checkTokenInvalid(getActivity(), commonBean.getCode())) {
                                    showToast(commonBean.getMessage());
                                }
                            }
                        }
                    } else {
                        showToast(R.string.connective_error);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    showToast(R.string.network_instability);
                }
            });
        }
    }

    @OnClick(R.id.dismiss_layout_bottom)
    private void onDismissMenuLayoutClicked(View view) {
        disMissMenuLayout();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isAttach = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Expects a Map from user id to PmData and ignores any other payload; the cast is
        // unchecked. Each row whose user id is a key gets its message replaced, and the redraw
        // then shows the new content, time and unread count.
        if (data instanceof Map) {
            Map<Long, PmData> dataMap = (Map<Long, PmData>) data;
            for (PrivateMessageData pmData : pmList) {
                UserExtInfo userExtInfo = pmData.getUserExtInfo();
                long userId = userExtInfo.getUserId();
                if (dataMap.containsKey(userId)) {
                    PmData newPm = dataMap.get(userId);
                    pmData.setPm(newPm);
                }
            }
            setRefreshComplete();
        }
    }

    public void autoRefresh() {
        // Runs only while ptrView exists and only the first time; after that, refreshing needs a
        // pull or load-more.
        if (ptrView != null && canAutoRefresh) {
            ptrView.autoRefresh();
            canAutoRefresh = false;
        }
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pmList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the data; the listeners read pmList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycles row views, storing the looked-up child views in a ViewHolder as the view's
            // tag so findViewById runs only when a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.message_list_item, null);
                holder = new ViewHolder();
                holder.usericon = (CustomShapeImageView) convertView.findViewById(R.id.user_icon);
                holder.username = (TextView) convertView.findViewById(R.id.user_name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content = (TextView) convertView.findViewById(R.id.pm_content);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //set data
            PrivateMessageData data = pmList.get(position);
            UserExtInfo userExtInfo = data.getUserExtInfo();
            PmData pm = data.getPm();

            // Nickname and message text are passed through CommonUtils.decode before they are
            // shown.
            String username = CommonUtils.decode(userExtInfo.getNickName());
            holder.username.setText(username);

            String content = CommonUtils.decode(pm.getPmContent());
            holder.content.setText(content);

            holder.time.setText(CommonUtils.getTime(getActivity(), pm.getTime()));

            String photo = CommonUtils.getScaleCircleAvatarUrl(userExtInfo.getBucket(), userExtInfo.getHeadPhoto(), picSize);
            // When the head photo is not an http URL, the avatar view draws only its border.
            holder.usericon.setOnlyDrawBorder(!CommonUtils.isHttpUrl(userExtInfo.getHeadPhoto()));
            loadImage(holder.usericon, photo);
            int count = pm.getPmCount();
            // The unread badge is shown only for a positive count, so 0 or a negative value hides
            // it.
            if (count > 0) {
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText("" + count);
            } else {
                holder.count.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    private void loadImage(ImageView imageView, String url) {
        // An empty URL starts no fetch; otherwise the image loads asynchronously with default_icon
        // as the fallback drawable.
        if (!TextUtils.isEmpty(url)) {
            ImageGetter.fetchBitmap(getActivity(), imageView, url, Integer.valueOf(R.drawable.default_icon));
        }
    }

    /**
     * Cached child views of one list row, stored as the row view's tag.
     */
    class ViewHolder {
        CustomShapeImageView usericon;
        TextView username;
        TextView time;
        TextView content;
        TextView count;
    }


}
