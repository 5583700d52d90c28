package com.valrono.prirenix.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.PrivateMessageActivity;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.Message.PrivateMessage;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.message.PmListItem;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one row per private-message exchange. Whenever a private message is received, the whole
 * list is fetched again.
 */
public class PrivateMessageFragment extends BaseNoDataFragment implements MessageController.PmReceiveObserver{
    private static final String TAG=PrivateMessageFragment.class.getSimpleName();
    @ViewInject(R.id.listview)
    private SwipeMenuListView listView;
    private ListAdapter adapter;
    private Activity activity;
    private boolean isAttached;
    private AlertView alertView;
    @Override
    public View getContentView(LayoutInflater inflater,
                                  ViewGroup container) {
        View view=inflater.inflate(R.layout.dynamic_list_layout,container);
        ViewUtils.inject(this,view);
        initView();
        init();
        load();
        return view;
    }
    private void init(){
        MessageController.getInstance().addDataNotifier(adapter);
    }
    private void initView() {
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
                        long pmId=adapter.getId(position);
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("privateMessageid", String.valueOf(pmId));
                        String action = ControllerAction.getActionUri(MessageController.class.getName(), "deleteExchangePm", param);
                        ActionUtils.runAction(activity, action);
                        break;
                }
                return false;
            }
        });
        adapter=new ListAdapter();
        listView.setAdapter(adapter);
        listView.setTopOverScrollEnable(false);
        listView.setOnItemClickListener(adapter);
        // load() fetches the full list in one call, so paging is turned off.
        listView.setLoadMoreEnable(false);
        // Registers this fragment as the controller's receive observer, so onReceive reloads the
        // list.
        MessageController.getInstance().setPmReceiveObserver(this);
    }
    private void load(){
        MessageController.getInstance().getLastExchangePm(new ClientUtils.RequestCallback<List<Long>>() {
            @Override
            public void onSuccess(List<Long> data) {
                if(isAttached){
                    // setData replaces the list, so repeated loads from onReceive do not duplicate
                    // rows.
                    adapter.setData(data);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // On failure the current list is left as it is.
                if(isAttached){
                }
            }
        });
    }
    /**
     * Subtracts the exchange's whole unread count from the "pm" counter, e.g. 3 unread lowers it
     * by 3. The message's own count is not zeroed here.
     */
    private void readPm(long id){
        PrivateMessage privateMessage=MessageController.getInstance().getLastExangePmData(id);
        if(privateMessage!=null){
            int unReadCount=privateMessage.getUnReadCount();
            if(unReadCount>0){
                MessageController.getInstance().reduceDynamicCount("pm",unReadCount);
            }
        }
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
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MessageController.getInstance().removeDataNotifier(adapter);
    }

    @Override
    public void onReceive(long pmId) {
        load();
    }

    private class ListAdapter extends BaseAdapter implements DataNotifier,AdapterView.OnItemClickListener{
        public List<Long> dataList=new ArrayList<>();
        public void setData(List<Long> datas){
            dataList.clear();
            addData(datas);
        }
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
            // Returns the position. getId gives the message id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            long id=dataList.get(position);
            PrivateMessage pm= MessageController.getInstance().getLastExangePmData(id);
            UserExtInfo userExtInfo = MessageController.getInstance().getUserExtData(pm);
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.pm_item_layout, null);
                holder=new ViewHolder();
                holder.item=(PmListItem)convertView.findViewById(R.id.pm_item);
                convertView.setTag(holder);
            } else {
                holder=(ViewHolder)convertView.getTag();
            }
            // When the controller says this sender should not be counted, the cached message's
            // unread count is zeroed before binding, so no badge is drawn.
            if(!MessageController.getInstance().shouldNotifyCount(pm.getSendUserId())){
                pm.setUnReadCount(0);
            }
            holder.item.setData(pm, userExtInfo);
            return convertView;
        }

        @Override
        public void notifyDataChange() {
            // Only redraws from cached data. Unlike load(), it does not fetch again.
            notifyDataSetChanged();
        }

        @Override
        public void deleteData(int type,long... id) {
            // TYPE_DELETE_EXANGE_PM removes one exchange and subtracts its unread messages from the "pm"
            // counter.
            if (TYPE_DELETE_EXANGE_PM== type) {
                if(id.length>0){
                    dataList.remove((Long)id[0]);
                    readPm(id[0]);
                }
            }
            notifyDataSetChanged();
            showNoData();
            checkShowClear();
        }

        @Override
        public void addData(int type,long... id) {

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            long pmId=dataList.get(position);
            PrivateMessage pm= MessageController.getInstance().getLastExangePmData(pmId);
            ViewHolder holder=(ViewHolder)view.getTag();
            if(holder!=null){
                String action = holder.item.getAction();
                ActionUtils.runAction(activity,action);
            }
            // Must run before the count is zeroed below. readPm reads the unread count, so zeroing
            // first would lower the counter by nothing.
            readPm(pmId);
            if(pm.getUnReadCount()!=0){
                pm.setUnReadCount(0);
                holder.item.hideCount();
            }
        }
        private void showNoData(){
            if(dataList.size()==0){
                showNoDataView(true);
            }else{
                showNoDataView(false);
            }
        }
        public long getId(int position){
            // The position must be within 0..getCount()-1.
            return dataList==null?0:dataList.get(position);
        }
        private class ViewHolder{
            PmListItem item;
        }
    }
    /**
     * The OK button clears every exchange through MessageController.clearPm. The list and the "pm"
     * counter are emptied only in the success callback.
     */
    public void clearPm(){
        if(alertView==null){
            alertView=new AlertView(getString(R.string.clear_all_msg),null,getString(R.string.cancel),new String[]{getString(R.string.ok)},activity, AlertView.Style.Alert,new OnItemClickListener(){
                @Override
                public void onItemClick(Object o, int position) {
                    if(position==-1){
                        alertView.dismiss();
                    }else if(position==0){
                        //直接删除所有的私信
                        String action=ControllerAction.getActionUri(MessageController.class.getName(),"clearPm",new OnDataCallback<CommonBean>(){
                            @Override
                            public void onSuccess(CommonBean data) {
                                super.onSuccess(data);
                                // An empty setData shows the no-data view and hides the clear
                                // button through checkShowClear.
                                adapter.setData(Collections.EMPTY_LIST);
                                MessageController.getInstance().clearDynamicCount("pm");
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                super.onFailed(code, msg);
                            }
                        },null);
                        ActionUtils.runAction(activity,action);
                    }
                }
            });
        }
        alertView.show();
    }
    private void checkShowClear(){
        // Assumes the host is PrivateMessageActivity. It is called after every adapter change, so
        // the fragment must be attached.
        PrivateMessageActivity activity=(PrivateMessageActivity)getActivity();
        activity.setClearVisibility(!adapter.isEmpty());
    }
}
