/*
 * Shows a paged list of dynamic ids for one opType (zan, cai or comment) and one type, fetched
 * from the MessageController singleton and drawn by an inner adapter that is also registered as
 * the controller's DataNotifier. The host must call setOpType and setType before the view is
 * built, because getContentView loads page 1 at once and getView picks the row layout from opType.
 * Swipe-delete and the clear dialog only run controller actions by URI; rows leave the list when
 * the adapter's deleteData callback arrives. Each data change refreshes the rows, the no-data view
 * and the host activity's clear button, and tapping a row runs its action and marks an unread
 * dynamic as read.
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
import com.valrono.prirenix.activity.ZanCaiCommentActivity;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.Message.Dynamic;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.message.NotifyListItem;
import com.valrono.prirenix.component.message.ZanListItem;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.MessageController;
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

/**
 * 赞，踩，评论列表Fragment
 */
public class ZanCaiCommentListFragment extends BaseNoDataFragment {

    /**
     * Captured in onAttach and used as the context for swipe items, row inflation and running
     * actions.
     */
    private Activity activity;
    /**
     * True between onAttach and onDetach; the async callbacks check it so a response that arrives
     * after detach touches neither the adapter nor the list.
     */
    private boolean isAttached;
    /**
     * Next page to request: starts at 1, grows by one after each successful load, and is set to 2
     * after a refresh because page 1 was just fetched.
     */
    private int pageNum = 1;
    /**
     * opType picks the row layout, the event names and the counter key "opType" + opType; type is
     * only used as the boolean 1 == type when reading dynamics.
     */
    private int opType, type;
    @ViewInject(R.id.listview)
    private SwipeMenuListView listView;
    private ListAdapter adapter;
    private AlertView alertView;

    /**
     * The order matters: inject fills listView, initView creates the adapter, init registers that
     * adapter (before initView it would still be null), and load needs both.
     */
    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dynamic_zan_cai_comment_list_layout, container);
        ViewUtils.inject(this, view);
        initView();
        init();
        load();
        return view;
    }

    /**
     * Registers the adapter for controller callbacks; onDestroyView removes it again.
     */
    private void init() {
        MessageController.getInstance().addDataNotifier(adapter);
    }

    private void initView() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Adds a single delete item to each row, so its index is 0, which is the only case the
            // click listener handles.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0x1f, 0xb1,
                        0x78)));
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(activity, 70));
                // set item title
                deleteItem.setTitle(R.string.delete);
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // position is the row position; getId maps it to the dynamic id stored in
                        // dataList.
                        long dynamicId = adapter.getId(position);
                        Map<String, String> param = new HashMap<>();
                        param.put("dynamicId", String.valueOf(dynamicId));
                        // Only runs the controller action; the row stays until deleteData is
                        // called on the adapter.
                        String action = ControllerAction.getActionUri(MessageController.class.getName(), "deleteDynamic", param);
                        ActionUtils.runAction(activity, action);
                        // The event name follows opType: OP_TYPE_ZAN is zan, OP_TYPE_CAI is cai and
                        // OP_TYPE_COMMENT is comment. Any other opType deletes without sending an
                        // event.
                        if (MessageController.OP_TYPE_ZAN == opType) {
                            EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "deleteZan");
                        } else if (MessageController.OP_TYPE_CAI == opType) {
                            EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "deleteCai");
                        } else if (MessageController.OP_TYPE_COMMENT == opType) {
                            EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "deleteComment");
                        }
                        break;
                }
                return false;
            }
        });
        // Reset here so a rebuilt view starts again from the first page.
        pageNum = 1;
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        // Each load-more trigger calls load, which requests whatever page pageNum holds.
        listView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                load();
            }
        });
        // The adapter handles item clicks itself, since it holds the ids and the holders.
        listView.setOnItemClickListener(adapter);
        listView.setTopOverScrollEnable(false);
    }

    /**
     * Each call asks for the page in pageNum and appends the result. The pull and load-more
     * paths go through here, so pages accumulate; a controller change reloads from the first page.
     */
    private void load() {
        MessageController.getInstance().getDynamic(opType, type, pageNum, new ClientUtils.RequestCallback<List<Long>>() {
            @Override
            public void onSuccess(List<Long> data) {
                // Results for a detached fragment are dropped without advancing pageNum.
                if (isAttached) {
                    adapter.addData(data);
                    pageNum += 1;
                    // The first flag is true only when exactly 20 ids came back, e.g. 20 gives
                    // true and 13 gives false.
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

    /**
     * Paired with init so the controller stops calling an adapter whose views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MessageController.getInstance().removeDataNotifier(adapter);
    }

    /**
     * Casts the host to ZanCaiCommentActivity, so this fragment only works inside that activity;
     * the clear button shows only while the adapter has rows.
     */
    public void checkShowClear() {
        ZanCaiCommentActivity zanCaiCommentActivity = (ZanCaiCommentActivity) getActivity();
        zanCaiCommentActivity.setClearVisibility(!adapter.isEmpty());
    }

    /**
     * Holds only dynamic ids; the full Dynamic and its user info are read from the controller each
     * time a row is drawn.
     */
    private class ListAdapter extends BaseAdapter implements DataNotifier, AdapterView.OnItemClickListener {

        /**
         * Ordered ids: load appends pages here, and notifyDataChange replaces the whole list.
         */
        private List<Long> dataList = new ArrayList<>();

        /**
         * Clears first and then goes through addData, so the refresh steps live in one place.
         */
        public void setData(List<Long> datas) {
            dataList.clear();
            addData(datas);
        }

        /**
         * Appends without removing duplicates, then refreshes the list, the no-data view and the
         * clear button.
         */
        public void addData(List<Long> datas) {
            dataList.addAll(datas);
            notifyDataSetChanged();
            showNoData();
            checkShowClear();
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        /**
         * Both return the position; the real dynamic id comes from getId.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the holder pattern: zan and cai rows use zan_cai_item_layout with a ZanListItem,
         * comment rows use notify_item_layout with a NotifyListItem, and a recycled view gives
         * back its holder from the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            long id = dataList.get(position);
            // The boolean 1 == type is passed along, e.g. type 1 gives true and type 0 gives
            // false.
            Dynamic dynamic = MessageController.getInstance().getDynamicData(id, 1 == type);
            UserExtInfo userExtInfo = MessageController.getInstance().getUserExtData(dynamic);
            ZanCaiHolder zanCaiHolder = null;
            NotifyHolder notifyHolder = null;
            if (null == convertView) {
                if (MessageController.OP_TYPE_ZAN == opType || MessageController.OP_TYPE_CAI == opType) {
                    convertView = View.inflate(activity, R.layout.zan_cai_item_layout, null);
                    zanCaiHolder = new ZanCaiHolder();
                    zanCaiHolder.item = (ZanListItem) convertView.findViewById(R.id.zan_cai_item);
                    convertView.setTag(zanCaiHolder);
                } else if (MessageController.OP_TYPE_COMMENT == opType) {
                    convertView = View.inflate(activity, R.layout.notify_item_layout, null);
                    notifyHolder = new NotifyHolder();
                    notifyHolder.item = (NotifyListItem) convertView.findViewById(R.id.notify_item);
                    convertView.setTag(notifyHolder);
                }
            } else {
                // A recycled view was built by this same adapter under the same opType, so its tag
                // has the holder class this branch expects.
                if (MessageController.OP_TYPE_ZAN == opType || MessageController.OP_TYPE_CAI == opType) {
                    zanCaiHolder = (ZanCaiHolder) convertView.getTag();
                } else {
                    notifyHolder = (NotifyHolder) convertView.getTag();
                }
            }
            if (MessageController.OP_TYPE_ZAN == opType || MessageController.OP_TYPE_CAI == opType) {
                zanCaiHolder.item.setData(dynamic, userExtInfo);
            } else {
                notifyHolder.item.setData(dynamic, userExtInfo);
            }
            return convertView;
        }

        @Override
        public void notifyDataChange() {
            // The controller reports a change, so the first page is fetched and replaces the list.
            MessageController.getInstance().getDynamic(opType, type, 1, new ClientUtils.RequestCallback<List<Long>>() {
                @Override
                public void onSuccess(List<Long> data) {
                    if (isAttached) {
                        setData(data);
                        // Page 1 was just loaded, so the next load-more asks for page 2.
                        pageNum = 2;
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
        public void deleteData(int type, long... ids) {
            // TYPE_DELETE_DYNAMIC removes only the first id from the list but marks every given id as read.
            // TYPE_CLEAR_DYNAMIC drops all rows and resets this opType's counter.
            if (TYPE_DELETE_DYNAMIC == type) {
                // Skips the removal when no ids are given; removing Long.valueOf drops the first
                // matching id by value, not by index.
                if (ids.length > 0) {
                    dataList.remove(Long.valueOf(ids[0]));
                }
                // Every given id is marked read, even one that is not in this list.
                for (Long dynamicId : ids) {
                    readDynamic(dynamicId);
                }
            } else if (TYPE_CLEAR_DYNAMIC == type) {
                dataList.clear();
                // The counter key joins the prefix with opType, e.g. opType 2 gives "opType2".
                MessageController.getInstance().clearDynamicCount("opType" + opType);
            }
            // Runs after either branch, and for any other type too, so the view, the no-data state
            // and the clear button stay in step with dataList.
            notifyDataSetChanged();
            showNoData();
            checkShowClear();
        }

        /**
         * Only an unread dynamic changes: it is marked READED locally, the opType counter drops by
         * one and the controller is told; an already read or missing dynamic does nothing, so
         * repeated calls lower the counter only once.
         */
        private void readDynamic(long dynamicId) {
            Dynamic dynamic = MessageController.getInstance().getDynamicData(dynamicId, 1 == type);
            if (null != dynamic) {
                int read = dynamic.getReaded();
                if (Dynamic.UN_READED == read) {
                    dynamic.setReaded(Dynamic.READED);
                    MessageController.getInstance().reduceDynamicCount("opType" + opType);
                    MessageController.getInstance().readDynamic(dynamic.getDynamicId());
                }
            }
        }

        /**
         * Empty, so new ids arrive only through load and notifyDataChange.
         */
        @Override
        public void addData(int type, long... ids) {

        }

        /**
         * Runs the row's own action from its holder, then marks an unread dynamic as read the same
         * way readDynamic does and also hides that row's count.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            long dynamicId = dataList.get(position);
            Dynamic dynamic = MessageController.getInstance().getDynamicData(dynamicId, 1 == type);
            if (MessageController.OP_TYPE_ZAN == opType || MessageController.OP_TYPE_CAI == opType) {
                // The tag is the holder that getView set on this row view.
                ZanCaiHolder holder = (ZanCaiHolder) view.getTag();
                if (null != holder) {
                    String action = holder.item.getAction();
                    ActionUtils.runAction(activity, action);
                }
                if (null != dynamic) {
                    int read = dynamic.getReaded();
                    if (Dynamic.UN_READED == read) {
                        dynamic.setReaded(Dynamic.READED);
                        MessageController.getInstance().reduceDynamicCount("opType" + opType);
                        holder.item.hideCount();
                        MessageController.getInstance().readDynamic(dynamic.getDynamicId());
                    }
                }
            } else if (MessageController.OP_TYPE_COMMENT == opType) {
                NotifyHolder holder = (NotifyHolder) view.getTag();
                if (null != holder) {
                    String action = holder.item.getAction();
                    ActionUtils.runAction(activity, action);
                }
                if (null != dynamic) {
                    int read = dynamic.getReaded();
                    if (Dynamic.UN_READED == read) {
                        dynamic.setReaded(Dynamic.READED);
                        MessageController.getInstance().reduceDynamicCount("opType" + opType);
                        holder.item.hideCount();
                        MessageController.getInstance().readDynamic(dynamic.getDynamicId());
                    }
                }
            }
        }

        private class ZanCaiHolder {
            ZanListItem item;
        }

        private class NotifyHolder {
            NotifyListItem item;
        }

        /**
         * Shows the no-data view only when dataList is empty, and hides it otherwise.
         */
        private void showNoData() {
            if (dataList.size() == 0) {
                showNoDataView(true);
            } else {
                showNoDataView(false);
            }
        }

        /**
         * dataList is assigned when the adapter is built and not reassigned here, so the result is
         * the id stored at the row position.
         */
        public long getId(int position) {
            return null == dataList ? 0 : dataList.get(position);
        }
    }

    /**
     * Must be called before the view is created, since the first load and the row layout depend on
     * it.
     */
    public void setOpType(int opType) {
        this.opType = opType;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Builds the confirm dialog once and reuses it; position -1 dismisses it, and position 0 runs
     * the clearDynamic action for this opType and sends the event named after it.
     */
    public void clearDynamic() {
        if (null == alertView) {
            alertView = new AlertView(getString(R.string.clear_all_msg), null, getString(R.string.cancel), new String[]{getString(R.string.ok)}, activity, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == -1) {
                        alertView.dismiss();
                    } else if (position == 0) {
                        Map<String, String> param = new HashMap<>();
                        param.put("opType", String.valueOf(opType));
                        String action = ControllerAction.getActionUri(MessageController.class.getName(), "clearDynamic", param);
                        ActionUtils.runAction(activity, action);
                        if (MessageController.OP_TYPE_ZAN == opType) {
                            EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "clearZan");
                        } else if (MessageController.OP_TYPE_CAI == opType) {
                            EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "clearCai");
                        } else if (MessageController.OP_TYPE_COMMENT == opType) {
                            EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "clearComment");
                        }
                    }
                }
            });
        }
        // Shows the dialog on every call, whether it was just built or reused.
        alertView.show();
    }
}
