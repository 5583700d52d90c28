/*
 * Shows paged post search results in a load-more list. startSearch or a refresh sets pageNo to 1,
 * and doSearch asks SearchController for 20 notes. A success replaces the list on page 1, appends
 * it otherwise and then increments pageNo. It is applied only while the fragment is attached and
 * its sequence number still equals requestSeq. No item click listener is set, and the adapter is
 * unregistered in onDestroyView.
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
import com.valrono.prirenix.bean.search.Note;
import com.valrono.prirenix.bean.search.NoteQueryResult;
import com.valrono.prirenix.component.note.SearchNoteItem;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.SearchController;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.ArrayList;

/**
 * 搜索 帖子 fragment
 */
public class SearchNoteFragment extends BaseSearchFragment {

    /** 帖子查询适配器 */
    private NoteAdapter noteAdapter;

    @ViewInject(R.id.search_listview)
    private LoadMoreListView noteListView;
    private boolean topOverScrollEnable = true;
    /** 查询页码 */
    private int pageNo = 1;
    /** 查询的关键字 */
    private String keyWords;

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.search_fragment, container);
        // Injection must come before init, which uses noteListView.
        ViewUtils.inject(this, view);

        setRefreshFlag(FLAG_UNABLE);
        init();
        return view;
    }

    private void init() {
        noteAdapter = new NoteAdapter(getActivity());
        noteListView.setAdapter(noteAdapter);

        // Paired with the removal in onDestroyView, so each view built by getContentView registers
        // and later removes its own adapter.
        SearchController.getInstance().addDataNotifier(noteAdapter);

        noteListView.setOnloadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(ImageView noMoreDataImageView, TextView loadMoreTextView) {
                // Repeats the stored keyword at the current pageNo, which the last success already
                // moved to the next page.
                doSearch(keyWords);
            }
        });

        noteListView.setTopOverScrollEnable(topOverScrollEnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SearchController.getInstance().removeDataNotifier(noteAdapter);
    }

    @Override
    public View getScrollableView() {
        return noteListView;
    }

    @Override
    public void onRefreshStart() {
        // Page 1 makes the response replace the list rather than append to it.
        pageNo = 1;
        doSearch(keyWords);
    }

    /**
     * 启动数据搜索
     *
     * @param keyword 关键字
     */
    public void startSearch(String keyword) {
        keyWords = keyword;
        pageNo = 1;

        doSearch(keyWords);
    }

    @Override
    public void doSearch(String keyWords) {
        // A newer search raises requestSeq, so this callback's seq no longer matches and its
        // result is dropped.
        final int seq = ++requestSeq;
        SearchController.getInstance().getSearchNote(keyWords, pageNo, 20, new ClientUtils.RequestCallback<NoteQueryResult>() {
            @Override
            public void onSuccess(NoteQueryResult noteResult) {

                if (isAttached && seq == requestSeq) {
                    ArrayList<Note> notes = (ArrayList<Note>) noteResult.getList();
                    if (pageNo == 1) {
                        noteAdapter.setData(notes);
                    } else {
                        noteAdapter.addData(notes);
                    }

                    // The first argument is true only for a full page of 20 notes; a page of 8
                    // passes false.
                    noteListView.setLoadMoreComplete(20 == noteResult.getList().size(), true);
                    setRefreshFinish();

                    // getCount is the total match count, which may exceed the rows loaded so far.
                    textView.setText("帖子(" + noteResult.getCount() + ")");

                    if (noteResult.getCount() == 0) {
                        showNoDataView(true);
                        setNodataPromptText(R.string.nothing_to_show);
                    } else {
                        showNoDataView(false);
                    }

                    // Only an applied success moves to the next page; a failed request is retried
                    // at the same pageNo by the next load-more.
                    pageNo++;
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (isAttached) {
                    noteListView.setLoadMoreComplete(true, false);
                    setRefreshFinish();
                    // The no-data view follows the rows already loaded: shown when the adapter is
                    // empty, hidden when it holds any rows.
                    showNoDataView(noteAdapter.getCount() == 0);
                }
            }
        });

    }

    /** 帖子 查询 adapter */
    class NoteAdapter extends BaseAdapterInject<Note> implements DataNotifier {
        public NoteAdapter(Context context) {
            super(context);
        }

        @Override
        public int getConvertViewId(int position) {
            return R.layout.search_note_item;
        }

        /**
         * Left empty, so SearchController notifications do not redraw this list; only search
         * responses change it.
         */
        @Override
        public void notifyDataChange() {

        }

        @Override
        public void deleteData(int type, long... ids) {

        }

        @Override
        public void addData(int type, long... ids) {

        }

        @Override
        public BaseHolderInject getNewHolder(int position) {
            return new ViewHolder();
        }

        /**
         * Created for each row by getNewHolder; search_card_item is injected from search_note_item
         * and receives the row's Note.
         */
        class ViewHolder extends BaseHolderInject<Note> {

            @ViewInject(R.id.search_card_item)
            SearchNoteItem searchNoteItem;

            @Override
            public void loadData(Note data, int position) {
                searchNoteItem.setData(data);
            }
        }

    }
}
