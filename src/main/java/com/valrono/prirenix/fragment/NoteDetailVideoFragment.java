/*
 * Shows one video attachment of a note in a NoteDetailVideoItem and passes danmu playback calls to
 * it. setAttacheInfo must be called before onCreateView, which hands the stored list and index to
 * the item. The delegate methods use the injected item, which is null until the view has been
 * created.
 */
package com.valrono.prirenix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.note.NoteAttacheInfo;
import com.valrono.prirenix.component.note.NoteDetailVideoItem;
import com.valrono.prirenix.data.CommentData;

import java.util.List;

/**
 * @ClassName: NoteDetailVideoFragment
 * @Description: 详情中视频视图
 */
public class NoteDetailVideoFragment extends Fragment {
    @ViewInject(R.id.item) private NoteDetailVideoItem videoNoteItem;
    private List<NoteAttacheInfo> attacheInfos;
    private int index;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.note_detail_video_item_fragment, null);
        ViewUtils.inject(this, view);
        videoNoteItem.setData(attacheInfos, index);
        return view;
    }

    /**
     * Only stores the values; they take effect when onCreateView binds the item.
     */
    public void setAttacheInfo(List<NoteAttacheInfo> attacheInfos, int index) {
        this.attacheInfos = attacheInfos;
        this.index = index;
    }

    public void startDanmu() {
        videoNoteItem.startDanmu();
    }

    public void stopDanmu() {
        videoNoteItem.stopDanmu();
    }

    public long getAxisTime() {
        return videoNoteItem.getAxisTime();
    }

    public void addDanmu(CommentData data) {
        videoNoteItem.addDanmu(data);
    }
}
