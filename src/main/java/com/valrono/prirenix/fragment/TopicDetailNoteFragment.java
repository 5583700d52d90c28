/*
 * Shows the notes of one topic, either hot or newest, in a layout that switches between a list and
 * a staggered grid. Both views hold the same note ids. setTopicId may arrive before or after the
 * view exists, and checkShowLoad then either starts the first request or shows the empty view. Hot
 * notes page by a page number and new notes by the last id of the previous page; every reply is
 * fed into both adapters. The adapters register with NoteController, and the list adapter also
 * with UserController, in setupView and are removed in onDestroyView, so note changes elsewhere
 * refresh them.
 */
package com.valrono.prirenix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.component.note.HomeNoteImageGroupItem;
import com.valrono.prirenix.component.note.HomeNoteItem;
import com.valrono.prirenix.component.note.VideoNoteItem;
import com.valrono.prirenix.component.topic.TopicGridItem;
import com.valrono.prirenix.controllor.DataNotifier;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.video.XYMediaController;
import com.valrono.prirenix.view.ListStaggeredGridLayout;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * 话题详情的笔记展示界面,包括热门笔记和最新笔记
 */
public class TopicDetailNoteFragment extends BaseNoDataRefreshFragment {
    /**
     * changeMode cycles with (mode + 1) % 2, so these two values must stay 0 and 1.
     */
    private static final int MODE_LIST = 0;
    private static final int MODE_GRID = 1;
    @ViewInject(R.id.list_grid_layout)
    private ListStaggeredGridLayout layout;
    @ViewInject(R.id.data_mode_chooser)
    private View modeChooser;
    /**
     * Holds the request key string, not the TYPE_ int. It stays null if getFragment gets any other
     * value, and loadNotes then takes the new-note path, since only "topicHotNote" selects hot
     * notes.
     */
    private String type;//笔记类型
    private DataListAdapter listAdapter;//展示笔记的listview adapter
    private GridAdapter gridAdapter;//展示笔记的gridview adapter
    private int mode = MODE_LIST;//控制该界面是展示listview或者 gridview的标志
    private long topicId;//话题ID,进行笔记的请求时需要
    private int pageNum = 1;//热门笔记的请求页数
    private long pageNextId = 0;//最新笔记的请求ID
    /**
     * loadNewNote increments this before each request, and the callback compares it with its
     * captured copy, so an older reply that arrives after a newer request is ignored.
     */
    private int newNoteRequestSeq = 0;//最新笔记请求的序号,只处理最后一次请求的结果
    /**
     * Tells setTopicId whether it can start loading at once; until it is set, onViewCreated does
     * the first check with the stored values.
     */
    private boolean isViewCreated;
    private boolean dataSuccess;
    //笔记的类型
    public static final int TYPE_NEW = 0;
    public static final int TYPE_HOT = 1;

    /**
     * 获取该Fragment实例
     *
     * @param type Fragment的类型,可选值{@link #TYPE_HOT},{@link #TYPE_NEW}
     * @return TopicDetailNoteFragment的实例对象
     */
    public static final TopicDetailNoteFragment getFragment(int type) {
        TopicDetailNoteFragment fragment = new TopicDetailNoteFragment();
        fragment.setType(type);
        return fragment;
    }

    private void setType(int type) {
        if (type == TYPE_HOT) {
            this.type = "topicHotNote";
        } else if (type == TYPE_NEW) {
            this.type = "topicNewNote";
        }
    }

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.topic_detail_hot_new_fragment_layout, container);
        // Injection fills layout and modeChooser, so it must run before setupView and
        // showLisOrGrid use them.
        ViewUtils.inject(this, view);
        setupView();
        showLisOrGrid();
        setRefreshFlag(FLAG_UNABLE);
        setNodataPromptText(R.string.nothing_to_show);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If setTopicId has not been called yet, dataSuccess is still false and the empty view
        // shows until setTopicId arrives.
        checkShowLoad();
        // Set only after the first check, so a later setTopicId starts its own load instead of
        // relying on onViewCreated.
        isViewCreated = true;
    }

    @Override
    public View getScrollableView() {
        return layout.getCurrentShowView();//返回展示笔记的ListView或者GridView
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ToastUtils.dismissProgress();
        //移除数据监听
        NoteController.getInstance().removeDataNotifier(listAdapter);
        NoteController.getInstance().removeDataNotifier(gridAdapter);
        UserController.getInstance().removeDataNotifier(listAdapter);
    }

    @OnClick(R.id.data_mode_chooser)
    public void onModeChooserClick(View view) {
        // Flip first, then show, so the visible view and the selector state match the new mode.
        changeMode();
        showLisOrGrid();
    }

    /**
     * 初始化View
     */
    private void setupView() {
        showLisOrGrid();
        listAdapter = new DataListAdapter();//展示笔记列表的adapter
        gridAdapter = new GridAdapter();//展示笔记grid的adapter
        layout.setGriAdapter(gridAdapter);
        layout.setListAdapter(listAdapter);
        layout.setTopOverScrollEnable(false);
        // Both views page through the same loadNotes, so load-more from either one extends the ids
        // shared by both adapters.
        layout.setGridLoadMoreListener(new ListStaggeredGridLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNotes(); //监听加载更多事件
            }
        });
        layout.setListLoadMoreListener(new ListStaggeredGridLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNotes(); //监听加载更多事件
            }
        });
        NoteController.getInstance().addDataNotifier(listAdapter);
        NoteController.getInstance().addDataNotifier(gridAdapter);
        UserController.getInstance().addDataNotifier(listAdapter);
    }

    private void changeMode() {
        // For example, list 0 becomes grid 1, and grid 1 becomes (1 + 1) % 2 = 0.
        mode = (mode + 1) % 2;//控制GridView和ListVIew的切换
    }

    private void showLisOrGrid() {
        if (mode == MODE_LIST) {
            layout.showList();//展示listview
        } else {
            layout.showGrid(); //展示GridView
        }
        // The chooser is selected in list mode and unselected in grid mode.
        modeChooser.setSelected(mode == MODE_LIST);
    }

    /**
     * 设置话题ID
     *
     * @param topicId     话题ID
     * @param dataSuccess 之前是否请求话题数据成功
     */
    public void setTopicId(long topicId, boolean dataSuccess) {
        this.topicId = topicId;
        this.dataSuccess=dataSuccess;
        if (isViewCreated) {
            checkShowLoad();
        }
    }

    /**
     * 话题数据请求成功则加载笔记,否则展示无数据界面
     */
    private void checkShowLoad(){
        if (this.dataSuccess){
            loadNotes();//加载笔记数据
        }else {
            showNoDataView(true);
        }
    }

    /**
     * 根据type类型加载相应的笔记数据
     */
    private void loadNotes() {
        // topicId starts at 0, so a load-more before setTopicId stops here; any progress dialog is
        // still dismissed.
        if (topicId <= 0) {
            ToastUtils.dismissProgress();
            return;//如果话题ID无效则不进行数据请求
        }
        // Blocks further load-more triggers until one of the callbacks below enables it again, so
        // one request runs at a time per fragment.
        layout.setLoadMoreEnable(false);//进行网络数据请求的时候不可以进行滑动加载
        if ("topicHotNote".equals(type)) {//加载热门笔记
            loadHotNote();
        } else {//加载最新笔记
            loadNewNote();
        }
    }

    /**
     * 加载最新笔记
     */
    private void loadNewNote() {
        final int seq = ++newNoteRequestSeq;
        NoteController.getInstance().getServerData(type, pageNextId, topicId, new OnDataCallback<List<Long>>() {
            @Override
            public void onSuccess(List<Long> data) {
                super.onSuccess(data);
                // Results that arrive after the fragment is detached, or after a newer request was
                // started, are dropped, so no views are touched.
                if (isAttached && seq == newNoteRequestSeq) {
                    // A full page is 21 ids. A shorter page tells the layout there is nothing
                    // more to load. The first page calls this too, which ends a load-more whose
                    // reply was dropped above.
                    layout.setLoadMoreFinish(data.size() == 21, true);//加载到的小于21则全部加载完成
                    // pageNextId is 0 on the first page and after a posted note resets it, so the
                    // ids replace the lists; any other value appends.
                    if (pageNextId == 0) {
                        listAdapter.setData(data);
                        gridAdapter.setData(data);//将请求到的id放到adapter里面展示
                    } else {
                        listAdapter.addData(data);
                        gridAdapter.addData(data);//添加数据到adapter里面
                    }
                    layout.setLoadMoreEnable(true);//设置可以进行刷新
                    // For example, a page of 21 ids ending in id 9050 makes the next request
                    // continue from 9050. An empty reply sets it back to 0, so the next request
                    // asks for the first page again.
                    pageNextId = data.size() == 0 ? 0 : data.get(data.size() - 1);//设置下次加载新笔记的ID
                    // Both adapters hold the same ids, so the list adapter's emptiness stands for
                    // both.
                    showNoDataView(listAdapter.isEmpty());//是否展示无数据界面
                    ToastUtils.dismissProgress();
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                super.onFailed(errCode, errMsg);
                if (isAttached && seq == newNoteRequestSeq) {
                    layout.setLoadMoreEnable(true);//刷新之后设置可以继续刷新
                    // Passes true as the first argument, the same value a full page passes, so a
                    // failed request does not mark the list as fully loaded.
                    layout.setLoadMoreFinish(true, false);//设置本轮刷新已经完成
                    showNoDataView(listAdapter.isEmpty());//是否展示无数据界面
                    ToastUtils.dismissProgress();
                }
            }
        });
    }

    /**
     * 加载热门笔记
     */
    private void loadHotNote() {
        // Unlike new notes there is no sequence check. pageNum advances only on success, so after
        // a failure the next load-more asks for the same page again.
        NoteController.getInstance().getServerData(type, pageNum, topicId, new OnDataCallback<List<Long>>() {
            @Override
            public void onSuccess(List<Long> data) {
                super.onSuccess(data);
                if (isAttached) {
                    // The first page replaces the lists and skips setLoadMoreFinish; only later
                    // pages report whether fewer than 21 came back.
                    if (pageNum == 1) {
                        listAdapter.setData(data);
                        gridAdapter.setData(data);
                    } else {
                        layout.setLoadMoreFinish(data.size() == 21, true);//加载到的小于21则全部加载完成
                        listAdapter.addData(data);
                        gridAdapter.addData(data);
                    }
                    layout.setLoadMoreEnable(true);//设置可以进行刷新
                    // For example, after page 1 succeeds the next load-more requests page 2.
                    pageNum++;
                    showNoDataView(listAdapter.isEmpty());//是否展示无数据界面
                    ToastUtils.dismissProgress();
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                super.onFailed(errCode, errMsg);
                if (isAttached) {
                    layout.setLoadMoreEnable(true);
                    layout.setLoadMoreFinish(true, false);
                    showNoDataView(listAdapter.isEmpty());
                    ToastUtils.dismissProgress();
                }
            }
        });
    }

    /**
     * 展示笔记ListView的Adapter
     */
    class DataListAdapter extends BaseAdapter implements DataNotifier, XYMediaController.VideoStopHandler {
        /**
         * These must stay in the range 0 to 2 because getViewTypeCount returns 3.
         */
        private final int TYPE_VIDEO_NOTE = 0;
        private final int TYPE_SINGLE_IMAGE_NOTE = 1;
        private final int TYPE_IMAGE_GROUP_NOTE = 2;
        private LinkedList<Long> datas;
        /**
         * Collects every VideoNoteItem bound in getView so handleStop can stop all of them.
         * Recycled views are the same objects, and the HashSet keeps each one only once.
         */
        private HashSet<VideoNoteItem> videoItemSet;

        DataListAdapter() {
            datas = new LinkedList<Long>();
            videoItemSet = new HashSet<VideoNoteItem>();
        }

        /**
         * addAll copies the ids into the adapter's own list, so later changes to the caller's list
         * do not show here.
         */
        public void setData(List<Long> data) {
            datas.clear();
            datas.addAll(data);
            notifyDataSetChanged();
        }

        public void addData(List<Long> data) {
            datas.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataChange() {
            notifyDataSetChanged();
        }

        @Override
        public void deleteData(int type, long... id) {
            if (type == TYPE_DELETE_NOTE) {
                if (id.length > 0) {
                    // The cast to Long selects remove(Object), which drops the first entry equal
                    // to this id rather than the element at index id[0]. Only the first id is
                    // used.
                    datas.remove((Long) id[0]);
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public void addData(int type, long... id) {
            // Only the new-note tab reacts, and only to posted notes. Resetting pageNextId makes
            // loadNewNote reload from the first page into both adapters, and its new sequence
            // number discards any reply still in flight.
            if (id.length >= 1) {
                if ("topicNewNote".equals(TopicDetailNoteFragment.this.type)) {
                    if (type == TYPE_POST_NOTE || type == TYPE_POST_NOTE_WITH_ATTENTION_GAME) {
                        pageNextId = 0;
                        loadNewNote();//添加了新笔记,重新加载所有最新笔记
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Not single-image gives the group type; single-image then splits into video or plain
            // image. NoteController must have data for every id held here.
            NoteData noteData = NoteController.getInstance().getNoteData(datas.get(position));
            return !noteData.isSingleImage() ? TYPE_IMAGE_GROUP_NOTE
                    : (noteData.getNoteInfo().isVideo() ? TYPE_VIDEO_NOTE : TYPE_SINGLE_IMAGE_NOTE);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            int typeTag = getItemViewType(position);
            NoteData noteData = NoteController.getInstance().getNoteData(datas.get(position));
            // ListView recycles views per view type, so a non-null view already has the class that
            // typeTag implies and the casts below hold.
            if (view == null) {
                if (typeTag == TYPE_VIDEO_NOTE) {
                    view = new VideoNoteItem(getActivity());
                } else if (TYPE_SINGLE_IMAGE_NOTE == typeTag) {
                    view = new HomeNoteItem(getActivity());
                } else {
                    view = new HomeNoteImageGroupItem(getActivity());
                }
            }
            if (typeTag == TYPE_VIDEO_NOTE) {
                VideoNoteItem videoNoteItem = ((VideoNoteItem) view);
                videoNoteItem.setData(noteData);
                videoItemSet.add(videoNoteItem);
                ((VideoNoteItem) view).setVideoStopHandler(this);
            } else if (TYPE_SINGLE_IMAGE_NOTE == typeTag) {
                ((HomeNoteItem) view).setData(noteData);
            } else {
                ((HomeNoteImageGroupItem) view).setData(noteData);
            }
            return view;
        }

        @Override
        public void handleStop() {
            // Stops every video item this adapter has bound, including ones that are currently off
            // screen.
            for (VideoNoteItem videoNoteItem : videoItemSet) {
                videoNoteItem.handleStop();
            }
        }
    }

    /**
     * 展示笔记GridView的Adapter
     */
    class GridAdapter extends BaseAdapter implements DataNotifier {
        /**
         * The fragment keeps this list in step with the list adapter by calling setData and
         * addData on both.
         */
        private LinkedList<Long> datas;

        GridAdapter() {
            datas = new LinkedList<Long>();
        }

        public void setData(List<Long> data) {
            datas.clear();
            datas.addAll(data);
            notifyDataSetChanged();
        }

        public void addData(List<Long> data) {
            datas.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataChange() {
            notifyDataSetChanged();
        }

        @Override
        public void deleteData(int type, long... id) {
            if (type == TYPE_DELETE_NOTE) {
                if (id.length > 0) {
                    datas.remove((Long) id[0]);
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public void addData(int type, long... id) {
            // Nothing happens here for either post type; the reload started by the list adapter's
            // addData refreshes this adapter through setData.
            if (id.length >= 1) {
                if ("topicNewNote".equals(TopicDetailNoteFragment.this.type)) {
                    if (type == TYPE_POST_NOTE) {
                    } else if (type == TYPE_POST_NOTE_WITH_ATTENTION_GAME) {
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopicGridItem item;
            if (convertView == null) {
                item = new TopicGridItem(getActivity());
            } else {
                // There is only one view type, so every recycled view is a TopicGridItem.
                item = (TopicGridItem) convertView;
            }
            NoteData data = NoteController.getInstance().getNoteData(datas.get(position));
            item.setData(data);
            return item;
        }
    }
}
