/*
 * Shows one ranking of notes (week, month or total) as a list. The period key is read from the
 * arguments when the view is built and mapped to a one-element flag array. That array is sent to
 * CommonController.getRanking with the note rank type and a limit of 15. The returned note ids
 * fill an adapter, which looks up each row's RankInfo by period, type and id while binding. The
 * adapter is registered with the user and note controllers as a data notifier in setupView and
 * removed in onDestroyView, so those controllers can refresh rows while the view exists.
 */
package com.valrono.prirenix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prirenix.common.overscroll.OverScrollMultiColsListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.rank.RankInfo;
import com.valrono.prirenix.component.note.RankListNoteItem2;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.UserController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示排行的帖子列表
 * 
 */
public class NoteRankListFragment extends BaseNoDataFragment {
    @ViewInject(R.id.note_list_view)
    private OverScrollMultiColsListView listView;
    @ViewInject(R.id.bottom_text)
    private View bottomText;
    private NoteAdapter adapter;
    /**
     * type and limit are passed to getRanking as parallel arrays, and type[0] is reused in every
     * row lookup.
     */
    private int[] type = { CommonController.RANK_NOTE };
    private int[] limit = { 15 };
   
    public static final String FLAG_WEEK = "week";
    public static final String FLAG_MONTH = "month";
    public static final String FLAG_TOTAL = "total";
    private static final String ARG_FLAG = "flag";
    private String flag = FLAG_WEEK;
    /**
     * Each period key maps to a single-element array holding its CommonController flag, so flag
     * must be one of the three keys for flags.get to return an array.
     */
    private Map<String, int[]> flags = new HashMap<String, int[]>();

    public NoteRankListFragment() {
        int[] flagWeek= {CommonController.RANK_FLAG_WEEK};
        flags.put(FLAG_WEEK,  flagWeek);
        int[] flagMonth={CommonController.RANK_FLAG_MONTH};
        flags.put(FLAG_MONTH,flagMonth);
        int[] flagTotal={CommonController.RANK_FLAG_TOTAL};
        flags.put(FLAG_TOTAL,flagTotal);
    }

    /**
     * The key is stored in the arguments bundle as well as the field, so getContentView can read
     * it back when the fragment is recreated from its arguments.
     */
    public static NoteRankListFragment getFragment(String flag) {
        NoteRankListFragment fragment = new NoteRankListFragment();
        fragment.setType(flag);
        Bundle args = new Bundle();
        args.putString(ARG_FLAG, flag);
        fragment.setArguments(args);
        return fragment;
    }

    private void setType(String flag) {
        this.flag=flag;
    }

    @Override
    public View getContentView(LayoutInflater inflater) {
        Bundle args = getArguments();
        // Without a stored key, the field keeps its current value, which is FLAG_WEEK by default.
        if (args != null && args.getString(ARG_FLAG) != null) {
            setType(args.getString(ARG_FLAG));
        }
        View view = inflater.inflate(R.layout.note_rank_list_fragment_layout, null);
        ViewUtils.inject(this, view);
        // setupView needs the injected listView, and loadData runs after it so the adapter exists
        // when the callback arrives.
        setupView();
        loadData();
        return view;
    }

    private void setupView() {
        adapter = new NoteAdapter();
        listView.setAdapter(adapter);
        UserController.getInstance().addDataNotifier(adapter);
        NoteController.getInstance().addDataNotifier(adapter);
    }

    private void loadData() {
        List<int[]> list=new ArrayList<int[]>();
        list.add(getCurrentUseFlags());
        CommonController.getInstance().getRanking(type, list,limit, new OnDataCallback<Map<Integer, List<Long>>>() {
            public void onSuccess(Map<Integer, List<Long>> data) {
                super.onSuccess(data);
                // The callback can arrive after the fragment is detached, and in that case no view
                // is touched.
                if (!isAttached) {
                    return;
                }
                // The result map is keyed by rank type, and only the RANK_NOTE entry is used here.
                List<Long> noteList = data.get(CommonController.RANK_NOTE);
                setData(noteList);
                showNoDataView(adapter.isEmpty());
            };

            public void onFailed(int errorCode, String errorMsg) {
                super.onFailed(errorCode, errorMsg);
                if (!isAttached) {
                    return;
                }
                showNoDataView(true);
            };
        });
    }
    private int[] getCurrentUseFlags(){
        return flags.get(flag);
    }
    private int getCurrentFlag(){
        return flags.get(flag)[0];
    }
    private void setData(List<Long> list) {
        // A null or empty list leaves the adapter unchanged, so the no-data view then depends on
        // whatever rows it already holds.
        if ((list != null) && (!list.isEmpty())) {
            adapter.setData(list);
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        UserController.getInstance().removeDataNotifier(adapter);
        NoteController.getInstance().removeDataNotifier(adapter);
    };

    class NoteAdapter extends BaseAdapter implements DataNotifier {
        private List<Long> list;

        public NoteAdapter() {
            this.list = new ArrayList<Long>();
        }

        /**
         * The adapter copies the ids into its own list instead of keeping the caller's list, and
         * it shows the bottom text once data is set.
         */
        public void setData(List<Long> list) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
            bottomText.setVisibility(View.VISIBLE);
        }

        /**
         * Controllers call this as a DataNotifier so the visible rows rebind and fetch fresh
         * RankInfo.
         */
        public void notifyDataChange() {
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
            // Row ids are positions, not note ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.note_rank_list_item, null);
                holder = new Holder();
                holder.item = (RankListNoteItem2) convertView.findViewById(R.id.rank_item);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.item.setCollectionBtnVisible(true);
            // RankInfo is fetched on every bind rather than cached, keyed by the current period
            // flag, the rank type and this row's note id.
            RankInfo info=CommonController.getInstance().getRankInfo(getCurrentFlag(), type[0], list.get(position));
            holder.item.setData(info);
            // For positions 0 to 2, getRankIcon returns a drawable resource id. For position 5 it
            // returns 6, which is shown as the text "6".
            if (position < 3) {
                holder.item.setLabel(getRankIcon(position));
            } else {
                holder.item.setLabel(String.valueOf(getRankIcon(position)));
            }
            return convertView;
        }

        class Holder {
            RankListNoteItem2 item;
        }

        public void deleteData(int type, long... ids) {
            
        }

        public void addData(int type, long... ids) {
            
        }
    }

    // The first three places get a drawable label; the rest get their rank number.
    private int getRankIcon(int position) {
        // For example, position 2 gives rank_note_label3 and position 3 gives 4, which is the
        // one-based rank.
        return position == 0 ? R.drawable.rank_note_label1 : (position == 1 ? R.drawable.rank_note_label2 : (position == 2 ? R.drawable.rank_note_label3 : (position + 1)));
    }

}
