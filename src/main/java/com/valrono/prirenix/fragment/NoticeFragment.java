/*
 * Shows a paged, swipe-to-delete list of notice ids taken from MessageController, and builds each
 * row on demand from the matching Dynamic record. getContentView injects the views, wires the list
 * in initView and then calls load. load fetches page pageNum and either replaces the list (page 1)
 * or appends to it; onDynamicChanged resets to page 1 and reloads. The inner adapter holds only
 * ids. It is also registered as a DataNotifier, so a clear callback marks every item read and
 * empties it. Each change to the list toggles the no-data view and the host activity's clear
 * button.
 */
package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.NoticeActivity;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.Message.Dynamic;
import com.valrono.prirenix.bean.Message.DynamicCountBean;
import com.valrono.prirenix.bean.Message.Notice;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.message.NotifyListItem;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.MessageController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.utlis.camera.DensityUtil;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.view.alertview.AlertView;
import com.valrono.prirenix.view.alertview.OnItemClickListener;
import com.valrono.prirenix.view.swipeLayout.SwipeMenu;
import com.valrono.prirenix.view.swipeLayout.SwipeMenuCreator;
import com.valrono.prirenix.view.swipeLayout.SwipeMenuItem;
import com.valrono.prirenix.view.swipeLayout.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeFragment extends BaseNoDataFragment implements MessageController.DynamicObserver {
    @ViewInject(R.id.listview)
    private SwipeMenuListView listView;
    private ListAdapter adapter;
    /**
     * Next page to request. It starts at 1 and goes up only after a successful load, so while it
     * is 1 the next response replaces the list instead of appending.
     */
    private int pageNum = 1;
    /**
     * Set in onAttach and cleared in onDetach; the load callbacks check it so that a response
     * arriving after detach does not touch the adapter or the list view.
     */
    private boolean isAttached;
    /**
     * Captured in onAttach and used for sizing the menu item, inflating rows, running actions and
     * building the alert.
     */
    private Activity activity;
    /**
     * Built on the first clearNoticy call and reused by later calls.
     */
    private AlertView alertView;

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dynamic_list_layout, container);
        // Injection must come before initView, because listView stays null until it runs.
        ViewUtils.inject(this, view);
        initView();
        load();
        return view;
    }

    private void initView() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The swipe menu has this single Delete item, so it is index 0 in onMenuItemClick
                // below.
                SwipeMenuItem openItem = new SwipeMenuItem(activity);
                openItem.setBackground(new ColorDrawable(Color.rgb(0x1F, 0xB1,
                        0x78)));
                // Converts 70 dp to pixels for the current screen density.
                openItem.setWidth(DensityUtil.dip2px(activity, 70));
                openItem.setTitle(R.string.delete);
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu,
                                           int index) {
                switch (index) {
                    case 0:
                        // The adapter's id at this position is sent as noticeId. On success the
                        // returned Long unboxes to call deleteData(long), which takes it out of
                        // the list, and then the "opType1" count is cleared.
                        final long dynamicId = adapter.getId(position);
                        Map<String, String> param = new HashMap<>();
                        param.put("noticeId", String.valueOf(dynamicId));
                        String action = ControllerAction.getActionUri(
                                MessageController.class.getName(), "deleteNotice", new OnDataCallback<Long>() {
                                    @Override
                                    public void onSuccess(Long data) {
                                        super.onSuccess(data);
                                        adapter.deleteData(data);
                                        MessageController.getInstance().clearDynamicCount("opType1");
                                    }

                                    @Override
                                    public void onFailed(int code, String msg) {
                                        super.onFailed(code, msg);
                                    }
                                }, param);
                        ActionUtils.runAction(activity, action);
                }
                return false;
            }
        });
        // The adapter is created after the menu listener is set, but the listener only reads it
        // when a click happens.
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        // Load-more reuses load, so it asks for whatever page pageNum has reached.
        listView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                load();
            }
        });
        listView.setOnItemClickListener(adapter);
        listView.setTopOverScrollEnable(false);
        // Lets controller callbacks reach the adapter's deleteData/addData; onDestroyView removes
        // the registration again.
        MessageController.getInstance().addDataNotifier(adapter);
    }

    /**
     * Only an unread Dynamic is changed: the flag is set locally, the "opType1" counter goes down
     * once and the controller is told. Calling it again on the same id therefore does nothing.
     */
    private void readNotice(long noticeId) {
        Dynamic dynamic = MessageController.getInstance().getDynamicData(noticeId, false);
        int isRead = dynamic.getReaded();
        if (isRead == Dynamic.UN_READED) {
            dynamic.setReaded(Dynamic.READED);
            MessageController.getInstance().reduceDynamicCount("opType1");
            MessageController.getInstance().readDynamic(dynamic.getDynamicId());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MessageController.getInstance().removeDataNotifier(adapter);
    }

    public void load() {
        // Example: on page 1, a response of 20 ids replaces the list, pageNum becomes 2 and more
        // loading stays enabled. A later response of 7 ids is appended and passes false. A failure
        // leaves pageNum unchanged, so the next load-more asks for the same page again.
        MessageController.getInstance().getNoticeList(pageNum, new ClientUtils.RequestCallback<List<Long>>() {
            @Override
            public void onSuccess(List<Long> data) {
                if (isAttached) {
                    if (pageNum == 1) {
                        adapter.setData(data);
                    } else {
                        adapter.addData(data);
                    }
                    pageNum++;
                    listView.setLoadMoreComplete(data.size() == 20, true);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (isAttached) {
                    listView.setLoadMoreComplete(false, false);
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        isAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    @Override
    public void onDynamicChanged(DynamicCountBean dynamicCountBean) {
        // Resetting to 1 makes the next response replace the list rather than append to it.
        pageNum = 1;
        load();
    }

    /**
     * Stores notice ids only. Each row's Notice and user are looked up from MessageController
     * every time the row is drawn.
     */
    private class ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, DataNotifier {
        private List<Long> dataList = new ArrayList<>();

        /**
         * Clears and then goes through addData, so both paths share the same refresh steps:
         * redraw, no-data view and clear button.
         */
        public void setData(List<Long> data) {
            dataList.clear();
            addData(data);
        }

        public void addData(List<Long> data) {
            dataList.addAll(data);
            notifyDataSetChanged();
            showNoData();
            checkShowClear();
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        /**
         * getItem and getItemId return the position, not the notice id; use getId(position) to get
         * the id.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            long dynamicId = dataList.get(position);
            Dynamic dynamic = MessageController.getInstance().getDynamicData(dynamicId, true);
            Notice notice;
            // When objectType is 1, the row shows the stored Notice for objectId, with time and
            // read state copied from the dynamic. Otherwise a new Notice is built from the
            // dynamic's own content, id, time and read state.
            if (1 == dynamic.getObjectType()) {
                notice = MessageController.getInstance().getNotice(dynamic.getObjectId());
                notice.setTime(dynamic.getTime());
                notice.setReaded(dynamic.getReaded());
            } else {
                notice = new Notice();
                notice.setContent(dynamic.getContent());
                notice.setNoticeId(dynamic.getDynamicId());
                notice.setTime(dynamic.getTime());
                notice.setReaded(dynamic.getReaded());
            }
            // The user comes from the dynamic's operationUserId, and its id is also written onto
            // the notice.
            UserExtInfo user = MessageController.getInstance().getUserExtData(dynamic.getOperationUserId());
            notice.setUserId(user.getUserId());
            NotifyHolder holder;
            // View-holder pattern: a row is inflated once and its holder is kept in the tag, so
            // recycled rows skip findViewById.
            if (view == null) {
                view = View.inflate(activity, R.layout.notify_item_layout, null);
                holder = new NotifyHolder();
                holder.item = (NotifyListItem) view.findViewById(R.id.notify_item);
                view.setTag(holder);
            } else {
                holder = (NotifyHolder) view.getTag();
            }
            holder.item.setData(notice, user);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // First runs the action of the tapped row's item. Then it marks the row read with the
            // same steps as readNotice, and also hides the row's count badge.
            NotifyHolder holder = (NotifyHolder) view.getTag();
            if (holder != null) {
                String action = holder.item.getAction();
                ActionUtils.runAction(activity, action);
            }
            long dynamicId = dataList.get(position);
            Dynamic dynamic = MessageController.getInstance().getDynamicData(dynamicId, false);
            if (dynamic != null) {
                int isRead = dynamic.getReaded();
                if (isRead == Dynamic.UN_READED) {
                    dynamic.setReaded(Dynamic.READED);
                    MessageController.getInstance().reduceDynamicCount("opType1");
                    holder.item.hideCount();
                    MessageController.getInstance().readDynamic(dynamic.getDynamicId());
                }
            }
        }

        private class NotifyHolder {
            NotifyListItem item;
        }

        public long getId(int position) {
            return dataList.get(position);
        }

        /**
         * Only an id that is present triggers a refresh, so repeated callbacks for one id are
         * no-ops.
         */
        public void deleteData(long id) {
            if (dataList.contains(id)) {
                // id is a long, which cannot narrow to int, so this call resolves to
                // remove(Object) with a boxed Long. It removes by value, not by index.
                dataList.remove(id);
                notifyDataSetChanged();
                showNoData();
                checkShowClear();
            }
        }

        @Override
        public void notifyDataChange() {

        }

        @Override
        public void deleteData(int what, long... datas) {
            // Only TYPE_CLEAR_DYNAMIC is handled; other codes are ignored. Every listed notice is marked read
            // before the list is cleared, so the loop must run before clear().
            if (what == TYPE_CLEAR_DYNAMIC) {
                for (long l : dataList) {
                    readNotice(l);
                }
                dataList.clear();
                notifyDataSetChanged();
                showNoData();
                checkShowClear();
            }
        }

        @Override
        public void addData(int what, long... datas) {

        }

        /**
         * The empty view is shown exactly when the id list has no entries.
         */
        private void showNoData() {
            if (dataList.size() == 0) {
                showNoDataView(true);
            } else {
                showNoDataView(false);
            }
        }
    }

    /**
     * The host must be a NoticeActivity, or the cast throws. Its clear button is visible only
     * while the adapter has rows.
     */
    private void checkShowClear() {
        NoticeActivity activity = (NoticeActivity) getActivity();
        activity.setClearVisibility(!adapter.isEmpty());
    }

    /**
     * Asks for confirmation before clearing. This method never changes the list; the list is
     * emptied only when a TYPE_CLEAR_DYNAMIC callback reaches the adapter.
     */
    public void clearNoticy() {
        if (alertView == null) {
            alertView = new AlertView(getString(R.string.clear_all_msg), null, getString(R.string.cancel), new String[]{getString(R.string.ok)},
                    activity, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Position -1 is the cancel button, and 0 is the single entry of the
                    // other-buttons array, the OK button.
                    if(position == -1){
                        alertView.dismiss();
                    }else if(position == 0){
                        Map<String, String> param = new HashMap<>();
                        // The same opType, OP_TYPE_NOTIFY, goes with the "opType1" counter used elsewhere
                        // in this class.
                        param.put("opType", String.valueOf(MessageController.OP_TYPE_NOTIFY));
                        String action = ControllerAction.getActionUri(MessageController.class.getName(), "clearDynamic", param);
                        // Records a "clearNotice" event at LEVEL_POSSIBLE before the clearDynamic
                        // action runs.
                        EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "clearNotice");
                        ActionUtils.runAction(activity, action);
                    }
                }
            });
        }
        // Each call shows the dialog, reusing the instance built on the first call.
        alertView.show();
    }
}
