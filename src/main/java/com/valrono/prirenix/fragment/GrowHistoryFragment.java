/*
 * Shows the user's summary records page by page in a load-more list, grouping records that share a
 * time string into one row. loadData requests page pageNo of 20 and splits each response into
 * consecutive same-time groups. The first page replaces the adapter data; later pages first merge
 * with the existing last group through getAddMoreRecords and are then appended. pageNo advances
 * only after a non-empty page, so a failed or empty request asks for the same page again next
 * time.
 */
package com.valrono.prirenix.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.pulltorefresh.LoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.baseadapter.BaseAdapterInject;
import com.valrono.prirenix.baseadapter.BaseHolderInject;
import com.valrono.prirenix.bean.sumrecord.SumRecord;
import com.valrono.prirenix.component.level.GrowHistoryItem;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.ArrayList;
import java.util.List;

public class GrowHistoryFragment extends BaseNoDataRefreshFragment{
    
    @ViewInject(R.id.search_listview)
    private LoadMoreListView historyListView;
    private GrowHistoryAdapter historyAdapter;
    /**
     * Also the threshold for more data: a full page of 20 keeps load-more enabled.
     */
    private static final int pageSize = 20;
    private int pageNo = 1;

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.fragment_grow_history, container);
        ViewUtils.inject(this, contentView);
        // Pulling to refresh is turned off, so paging through load-more is the only way new data
        // arrives.
        setRefreshFlag(FLAG_UNABLE);
        init();
        return contentView;
    }

    private void init() {
        historyListView.setTopOverScrollEnable(false);
        historyAdapter = new GrowHistoryAdapter(getActivity());
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            
            @Override
            public void onLoadMore(ImageView imageView, TextView textView) {
                loadData();
            }
        });
        // Loads page 1 right away; later pages come from the list's load-more callback.
        loadData();
    }
    
    @Override
    public View getScrollableView() {
        return historyListView;
    }
    
    private void loadData() {
        UserController.getInstance().getSummaryRecords(pageNo, pageSize, new ClientUtils.RequestCallback<List<SumRecord>>() {
            @Override
            public void onSuccess(List<SumRecord> result) {
                // An empty first page is routed through onFailed and shows the no-data view. An
                // empty later page ends loading with no more pages.
                if (result == null|| result.size() == 0) {
                    if (pageNo == 1) {
                        onFailed(-1, "load err");
                    } else {
                        historyListView.setLoadMoreComplete(false, true);
                    }
                } else {
                    List<ArrayList<SumRecord>> allRecords = new ArrayList<ArrayList<SumRecord>>();
                    ArrayList<SumRecord> oneDayRecords = new ArrayList<SumRecord>();
                    // Splits the page into runs of consecutive equal getStrTime values. For times
                    // A, A, B: indices 0 and 1 go into the buffer, and at index 2 the time
                    // changes, so a copy [A, A] is stored and the buffer is restarted with B.
                    // Being the last index, [B] is then stored, giving [[A, A], [B]]. Copies are
                    // needed because the buffer is cleared and reused.
                    String time = result.get(0).getStrTime();
                    Log.d("Tag", "time="+time);
                    for (int i = 0; i < result.size(); i++) {
                        SumRecord sumRecord = result.get(i);
                        if (time.equals(sumRecord.getStrTime())) {
                            oneDayRecords.add(sumRecord);
                            if (result.size() - 1 == i) {
                                allRecords.add(getDataList(oneDayRecords));
                            }
                        } else {
                            time = sumRecord.getStrTime();
                            allRecords.add(getDataList(oneDayRecords));
                            oneDayRecords.clear();
                            oneDayRecords.add(sumRecord);
                            if (result.size() - 1 == i) {
                                allRecords.add(getDataList(oneDayRecords));
                            }
                        }
                    }
                    
                    if (pageNo == 1) {
                        historyAdapter.setData(allRecords);
                    } else {
                        historyAdapter.addData(getAddMoreRecords(historyAdapter.getDatas(), allRecords));
                    }
                    // Load-more stays enabled only when the page was full: 20 results yes, 13 no.
                    historyListView.setLoadMoreComplete(result.size() == pageSize, true);
                    pageNo++;
                }
            }
            
            @Override
            public void onFailed(int code, String desc) {
                // A failure on page 1 shows the no-data view; on a later page the list stays open
                // for more loads and pageNo is unchanged, so the same page is retried.
                if (pageNo == 1) {
                    showNoDataView(true);
                } else {
                    historyListView.setLoadMoreComplete(true, false);
                }
            }
        });
        
    }

    /*
     * 判断已有数据最后一项与新加载数据第一项是否为同一时间，是则合并到最后一项
     */
    public List<ArrayList<SumRecord>> getAddMoreRecords(List<ArrayList<SumRecord>> datas,
            List<ArrayList<SumRecord>> moreDatas) {
        
        // Requires both lists to be non-empty with non-empty groups. When the first new group has
        // the same time as the last existing group, its records are appended to that existing
        // group and it is removed from moreDatas, so a day split across two pages shows as one
        // row.
        ArrayList<SumRecord> last = datas.get(datas.size()-1);
        ArrayList<SumRecord> first = moreDatas.get(0);
        SumRecord lastRecord = last.get(0);
        SumRecord firstRecord = first.get(0);
        String lastTime = lastRecord.getStrTime();
        String fisrtTime = firstRecord.getStrTime();
        if (lastTime.equals(fisrtTime)) {
            last.addAll(getDataList(first));
            moreDatas.remove(0);
        }
        
        return moreDatas;
    }
    
    /**
     * Shallow copy of the group list, so later changes to the source list do not affect the stored
     * group.
     */
    public ArrayList<SumRecord> getDataList(ArrayList<SumRecord> oneDayRecords) {
        ArrayList<SumRecord> records = new ArrayList<SumRecord>();
        for (int j = 0; j < oneDayRecords.size(); j++) {
            records.add(oneDayRecords.get(j));
        }
        return records;
    }
    
    /**
     * Each list row is one time group, passed whole to a GrowHistoryItem view.
     */
    class GrowHistoryAdapter extends BaseAdapterInject<ArrayList<SumRecord>> {

        public GrowHistoryAdapter(Context context) {
            super(context);
        }

        @Override
        public int getConvertViewId(int position) {
            return R.layout.grow_history_item;
        }

        @Override
        public BaseHolderInject<ArrayList<SumRecord>> getNewHolder(int position) {
            return new ViewHolder();
        }
        
        class ViewHolder extends BaseHolderInject<ArrayList<SumRecord>> {
            @ViewInject(R.id.grow_history_item)
            GrowHistoryItem growHistoryItem;

            @Override
            public void loadData(ArrayList<SumRecord> data, int position) {
                growHistoryItem.setData(data);
            }
        }

    }


}
