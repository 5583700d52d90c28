/*
 * Shows one category of message dynamics, chosen by opType, as a paged list of dynamic ids that
 * can be swiped to delete, with MessageController fetching the ids and resolving each id to its
 * data. getContentView builds the list and adapter, registers the adapter with MessageController
 * as a DataNotifier and requests the first page. Each scroll to the end requests the page held in
 * pageNum. The adapter's DataNotifier methods reload page 1 or drop ids when called, and the
 * adapter stays registered until onDestroyView. Deleting and clearing are sent as action URIs run
 * by ActionUtils, and the hosting NotifyActivity's clear button follows whether the list is empty.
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
import com.valrono.prirenix.activity.NotifyActivity;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.Message.Dynamic;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.message.NotifyListItem;
import com.valrono.prirenix.component.message.TopicListItem;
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
 * setOpType has to be called before the view is created, because getContentView already loads with
 * opType and getView picks each row layout from it.
 */
public class NotifyListFragment extends BaseNoDataFragment{

    @ViewInject(R.id.listview)
    private SwipeMenuListView listView;
    private ListAdapter adapter;
    /**
     * Next 1-based page to request; each successful load advances it by one, and a refresh of page
     * 1 sets it to 2.
     */
    private int pageNum = 1;
    private Activity activity;
    private int opType;//1：评论赞，2:关注，3:艾特
    /**
     * True between onAttach and onDetach; request callbacks check it so that a reply arriving
     * after detach touches neither the adapter nor the list.
     */
    private boolean isAttached;
    /**
     * Built on the first clearDynamic call and reused for every later one.
     */
    private AlertView alertView;
    @Override
    public View getContentView(LayoutInflater inflater,
                                  ViewGroup container) {
        View view=inflater.inflate(R.layout.dynamic_list_layout,container);
        ViewUtils.inject(this,view);
        // initView must run before init, since init registers the adapter that initView creates;
        // with the order swapped, a null notifier would be registered.
        initView();
        init();
        load();
        return view;
    }
    private void init(){
        // Paired with removeDataNotifier in onDestroyView, so the adapter receives notifier calls
        // only while the view exists.
        MessageController.getInstance().addDataNotifier(adapter);
    }
    private void initView() {
        // Every row gets the same single delete button, 70dp wide, whose menu index 0 is what
        // onMenuItemClick matches.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        activity);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0x1F,0xB1,0x78)));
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
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The row is not removed here; only the deletion request is sent with the
                        // id at this position, and the id leaves the list when the adapter's
                        // deleteData is called.
                        long dynamicId=adapter.getId(position);
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("dynamicId", String.valueOf(dynamicId));
                        String action = ControllerAction.getActionUri(MessageController.class.getName(), "deleteDynamic", param);
                        ActionUtils.runAction(activity, action);
                        // Only the OP_TYPE_AT and OP_TYPE_FOLLOW lists raise an event. Other types raise none.
                        if(MessageController.OP_TYPE_AT==opType){
                            EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "deleteAt");
                        }else if(MessageController.OP_TYPE_FOLLOW==opType){
                            EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "deleteFolowed");
                        }
                        break;
                }
                return false;
            }
        });
        // Reset before the new adapter is set, so a rebuilt view starts again from page 1.
        pageNum=1;
        adapter=new ListAdapter();
        listView.setAdapter(adapter);
        // Each load-more request fetches the page in pageNum; the two view arguments are not used.
        listView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                load();
            }
        });
        listView.setOnItemClickListener(adapter);
        listView.setTopOverScrollEnable(false);
    }
    private void load(){
        MessageController.getInstance().getDynamic(opType,0,pageNum, new ClientUtils.RequestCallback<List<Long>>() {
            @Override
            public void onSuccess(List<Long> data) {
                if(isAttached){
                    adapter.addData(data);
                    pageNum++;
                    // The first argument is true only when the page held exactly 20 ids, for
                    // example 20 ids give true and 7 give false; the second is true on success,
                    // while onFailed passes false for both.
                    listView.setLoadMoreComplete(data.size()==20,true);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if(isAttached){
                    listView.setLoadMoreComplete(false,false);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MessageController.getInstance().removeDataNotifier(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity=activity;
        isAttached=true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached=false;
    }

    private class ListAdapter extends BaseAdapter implements DataNotifier, AdapterView.OnItemClickListener {

        /**
         * Dynamic ids in display order; a row's content is looked up from MessageController by its
         * id each time the row is drawn.
         */
        private List<Long> dataList=new ArrayList<>();

        /**
         * Replaces the whole list instead of appending; used when page 1 is loaded again.
         */
        public void setData(List<Long> datas){
            dataList.clear();
            addData(datas);
        }
        /**
         * Every change to the list also updates the no-data view and the host's clear button.
         */
        public void addData(List<Long> datas){
            dataList.addAll(datas);
            notifyDataSetChanged();
            showNoData();
            checkShowClear();
        }
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Both return the position, not the dynamic id; getId gives the id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            long id=dataList.get(position);
            Dynamic dynamic= MessageController.getInstance().getDynamicData(id,false);
            UserExtInfo userExtInfo = MessageController.getInstance().getUserExtData(dynamic);
            NotifyHolder notifyHolder=null;
            AtFollowHolder atFollowHolder=null;
            TopicHolder topicHolder=null;
            // The holder class depends only on opType, so as long as opType is not changed after
            // rows exist, a recycled convertView carries the holder type that the cast below
            // expects.
            if (convertView == null) {
                if (MessageController.OP_TYPE_NOTIFY==opType){
                    convertView = View.inflate(activity, R.layout.notify_item_layout, null);
                    notifyHolder=new NotifyHolder();
                    notifyHolder.item=(NotifyListItem)convertView.findViewById(R.id.notify_item);
                    convertView.setTag(notifyHolder);
                }else if(MessageController.OP_TYPE_AT==opType||MessageController.OP_TYPE_FOLLOW==opType){
                    convertView = View.inflate(activity, R.layout.zan_cai_item_layout, null);
                    atFollowHolder=new AtFollowHolder();
                    atFollowHolder.item=(ZanListItem)convertView.findViewById(R.id.zan_cai_item);
                    convertView.setTag(atFollowHolder);
                }else if(MessageController.OP_TYPE_TOPIC ==opType){
                    convertView = View.inflate(activity, R.layout.topic_item_layout, null);
                    topicHolder=new TopicHolder();
                    topicHolder.item=(TopicListItem)convertView.findViewById(R.id.topic_item);
                    convertView.setTag(topicHolder);
                }
            } else {
                if (MessageController.OP_TYPE_NOTIFY==opType){
                    notifyHolder=(NotifyHolder)convertView.getTag();
                }else if(MessageController.OP_TYPE_AT==opType||MessageController.OP_TYPE_FOLLOW==opType){
                    atFollowHolder=(AtFollowHolder)convertView.getTag();
                }else if(MessageController.OP_TYPE_TOPIC ==opType){
                    topicHolder=(TopicHolder)convertView.getTag();
                }
            }
            if (MessageController.OP_TYPE_NOTIFY==opType){
                notifyHolder.item.setData(dynamic,userExtInfo);
            }else if(MessageController.OP_TYPE_AT==opType||MessageController.OP_TYPE_FOLLOW==opType){
                atFollowHolder.item.setData(dynamic, userExtInfo);
            }else if(MessageController.OP_TYPE_TOPIC ==opType){
                topicHolder.item.setData(dynamic,userExtInfo);
            }
            return convertView;
        }

        @Override
        public void notifyDataChange() {
            // Fetches the first page again and replaces the ids already shown.
            MessageController.getInstance().getDynamic(opType,0,1, new ClientUtils.RequestCallback<List<Long>>() {
                @Override
                public void onSuccess(List<Long> data) {
                    if(isAttached){
                        setData(data);
                        // Page 1 was just loaded, so the next load-more asks for page 2.
                        pageNum=2;
                        listView.setLoadMoreComplete(data.size()==20,true);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    if(isAttached){
                        listView.setLoadMoreComplete(false,false);
                    }
                }
            });
        }

        @Override
        public void deleteData(int type,long... id) {
            // type is the notifier's code, not opType. TYPE_DELETE_DYNAMIC removes only the first id from the
            // list but marks every passed id as read.
            if(TYPE_DELETE_DYNAMIC==type){
                if(id.length>0){
                    // The Long cast makes this remove(Object), which drops the element equal to
                    // the id: id 42 removes the entry 42 wherever it sits, not the entry at index
                    // 42.
                    dataList.remove((Long)id[0]);
                }
                for(Long dynamicId:id){
                    readDynamic(dynamicId);
                }
            }else if(TYPE_CLEAR_DYNAMIC==type){
                // TYPE_CLEAR_DYNAMIC empties the list and resets this opType's counter.
                dataList.clear();
                // The counter key is "opType" followed by the number, for example "opType3" for
                // opType 3, the same key readDynamic lowers.
                MessageController.getInstance().clearDynamicCount("opType"+opType);
            }
            // These run for any type, including one that neither branch matches.
            notifyDataSetChanged();
            showNoData();
            checkShowClear();
        }

        @Override
        public void addData(int type,long... id) {

        }

        /**
         * Only an unread dynamic is changed, so a dynamic passed twice lowers the counter once; an
         * id with no dynamic found is skipped.
         */
        private void readDynamic(long dynamicId){
            Dynamic dynamic = MessageController.getInstance().getDynamicData(dynamicId,false);
            if(null!=dynamic){
                int read =dynamic.getReaded();
                if(read==Dynamic.UN_READED){
                    dynamic.setReaded(Dynamic.READED);
                    MessageController.getInstance().reduceDynamicCount("opType"+opType);
                    MessageController.getInstance().readDynamic(dynamic.getDynamicId());
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's own action runs first. If the dynamic was unread, it is then marked read
            // locally, this opType's counter goes down, the row's count is hidden and
            // MessageController is told it was read. The three branches differ only in the holder
            // type cast from the tag.
            long dynamicId=dataList.get(position);
            Dynamic dynamic=MessageController.getInstance().getDynamicData(dynamicId,false);
            if(MessageController.OP_TYPE_NOTIFY==opType){
                NotifyHolder  holder= (NotifyHolder) view.getTag();
                if(holder!=null){
                    String action = holder.item.getAction();
                    ActionUtils.runAction(activity,action);
                }
                if(null!=dynamic){
                    int read =dynamic.getReaded();
                    if(read==Dynamic.UN_READED){
                        dynamic.setReaded(Dynamic.READED);
                        MessageController.getInstance().reduceDynamicCount("opType"+opType);
                        holder.item.hideCount();
                        MessageController.getInstance().readDynamic(dynamic.getDynamicId());
                    }
                }
            }else if(MessageController.OP_TYPE_AT==opType||MessageController.OP_TYPE_FOLLOW==opType){
                AtFollowHolder  holder= (AtFollowHolder) view.getTag();
                if(holder!=null){
                    String action = holder.item.getAction();
                    ActionUtils.runAction(activity,action);
                }
                if(null!=dynamic){
                    int read =dynamic.getReaded();
                    if(read==Dynamic.UN_READED){
                        dynamic.setReaded(Dynamic.READED);
                        MessageController.getInstance().reduceDynamicCount("opType"+opType);
                        holder.item.hideCount();
                        MessageController.getInstance().readDynamic(dynamic.getDynamicId());
                    }
                }
            }else if(MessageController.OP_TYPE_TOPIC ==opType){
                TopicHolder  holder= (TopicHolder) view.getTag();
                if(holder!=null){
                    String action = holder.item.getAction();
                    ActionUtils.runAction(activity,action);
                }
                if(null!=dynamic){
                    int read =dynamic.getReaded();
                    if(read==Dynamic.UN_READED){
                        dynamic.setReaded(Dynamic.READED);
                        MessageController.getInstance().reduceDynamicCount("opType"+opType);
                        holder.item.hideCount();
                        MessageController.getInstance().readDynamic(dynamic.getDynamicId());
                    }
                }
            }
        }
        public long getId(int position){
            // Returns the id stored at the position, which is what the swipe delete sends.
            return dataList==null?0:dataList.get(position);
        }
        /**
         * Shows the base class's no-data view exactly when no ids are listed.
         */
        private void showNoData(){
            if(dataList.size()==0){
                showNoDataView(true);
            }else{
                showNoDataView(false);
            }
        }
        private class NotifyHolder{
            NotifyListItem item;
        }
        private class AtFollowHolder{
            ZanListItem item;
        }
        private class TopicHolder{
            TopicListItem item;
        }
    }

    /**
     * opType selects the request category, the row layout, the counter key and which events delete
     * and clear raise.
     */
    public void setOpType(int opType) {
        this.opType = opType;
    }
    /**
     * The host activity must be a NotifyActivity, or the cast fails; its clear button is visible
     * whenever at least one id is listed.
     */
    private void checkShowClear(){
        NotifyActivity activity=(NotifyActivity)getActivity();
        activity.setClearVisibility(!adapter.isEmpty());
    }
    public void clearDynamic(){
        if(alertView==null){
            alertView=new AlertView(getString(R.string.clear_all_msg),null,getString(R.string.cancel),new String[]{getString(R.string.ok)},activity, AlertView.Style.Alert,new OnItemClickListener(){
                @Override
                public void onItemClick(Object o, int position) {
                    // Position -1 only dismisses the dialog. Position 0 is the single OK button:
                    // it asks MessageController to clear this opType and raises the matching event
                    // for the AT and FOLLOW lists. The list is not emptied here; that happens when
                    // deleteData receives TYPE_CLEAR_DYNAMIC.
                    if(position==-1){
                        alertView.dismiss();
                    }else if(position==0){
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("opType", String.valueOf(opType));
                        String action = ControllerAction.getActionUri(MessageController.class.getName(), "clearDynamic", param);
                        ActionUtils.runAction(activity, action);
                        if(MessageController.OP_TYPE_AT==opType){
                            EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "clearAt");
                        }else if(MessageController.OP_TYPE_FOLLOW==opType){
                            EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "clearFollowed");
                        }
                    }
                }
            });
        }
        // Shown on every call, whether the dialog was just built or reused.
        alertView.show();
    }
}
