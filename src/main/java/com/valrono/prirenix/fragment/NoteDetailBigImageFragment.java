/*
 * Shows one image attachment of a note in a NoteDetailBigItem and passes danmu commands, comments
 * and queries straight through to it. setAttacheInfo must be called before the view is created,
 * because onCreateView hands the stored list and index to the item. Every delegate method uses the
 * injected item, which is null until onCreateView has run. Danmu taps go to whatever listener is
 * set at the time of the tap.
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
import com.valrono.prirenix.component.danmu.DanmuView;
import com.valrono.prirenix.component.note.NoteDetailBigItem;
import com.valrono.prirenix.data.CommentData;

import java.util.List;

/**
 * @ClassName: NoteDetailBigImageFragment
 * @Description:详情界面的动态内项容
 */
public class NoteDetailBigImageFragment extends Fragment {
    @ViewInject(R.id.item) private NoteDetailBigItem noteDetailBigItem;
    private List<NoteAttacheInfo> attacheInfos;
    private int index;
    /**
     * Outer danmu click listener; it may be null, and it may be set before or after the view
     * exists.
     */
    private DanmuView.OnCilckListenner listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.note_detail_big_item_fragment, null);
        ViewUtils.inject(this, view);
        noteDetailBigItem.setData(attacheInfos, index);
        // The wrapper reads the listener field at tap time, so a listener set later still receives
        // taps, and a null one drops them.
        noteDetailBigItem.setOnDanmuClickListener(new DanmuView.OnCilckListenner() {
            @Override
            public void onClick(int x, int y, View view) {
                if (listener != null) {
                    listener.onClick(x, y, view);
                }
            }
        });
        return view;
    }

    /**
     * Stores the list and the selected position for onCreateView; calling it after the view exists
     * does not change what the item shows.
     */
    public void setAttacheInfo(List<NoteAttacheInfo> attacheInfos, int index) {
        this.attacheInfos = attacheInfos;
        this.index = index;
    }

    public void startDanmu() {
        noteDetailBigItem.startDanmu();
    }

    public void stopDanmu() {
        noteDetailBigItem.stopDanmu();
    }

    public void exitDanmuMode() {
        noteDetailBigItem.exitDanmuMode();
    }

    public void setComment(String comment) {
        noteDetailBigItem.setComment(comment);
    }

    public boolean isDanmuCommentMode() {
        return noteDetailBigItem.isDanmuCommentMode();
    }

    public void showDanmuCommentView() {
        noteDetailBigItem.showDanmuCommentView();
    }

    public void showDanmuCommentView(int x, int y) {
        noteDetailBigItem.showDanmuCommentView(x, y);
    }

    public float[] getDanmuPosition() {
        return noteDetailBigItem.getDanmuPosition();
    }

    public String getDanmuDirection() {
        return noteDetailBigItem.getDanmuDirection();
    }

    public void addDanmu(CommentData data) {
        noteDetailBigItem.addDanmu(data);
    }

    public void deleteDanmu(CommentData recommendData) {
        noteDetailBigItem.deleteDanmu(recommendData);
    }

    public void setOnDanmuClickListener(DanmuView.OnCilckListenner listenner) {
        this.listener = listenner;
    }
}
