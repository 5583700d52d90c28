/*
 * Shows one note attachment as a large picture with a danmu overlay on top, plus a button that
 * opens a preview of the whole attachment list. setData binds the list and position, loads the
 * picture and tells the DanmuView which note and attachment its comments belong to. The other
 * public methods pass play, stop, comment-mode and comment add/delete calls straight to that
 * DanmuView. Overlay clicks go through a wrapper installed once at inflation to whichever listener
 * was set last.
 */
package com.valrono.prirenix.component.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.NotePreviewActivity;
import com.valrono.prirenix.bean.note.NoteAttacheInfo;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.danmu.DanmuView;
import com.valrono.prirenix.data.AttachesData;
import com.valrono.prirenix.data.CommentData;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteDetailBigItem extends RelativeLayout {
    private Context context;
    private PictureView imageItem;

    private DanmuView danmuView;
    private View previewBtn;

    /**
     * index and attacheInfos are read only by the preview click listener at click time, so a click
     * always uses the values from the latest setData.
     */
    private int index;
    private List<NoteAttacheInfo> attacheInfos;

    private DanmuView.OnCilckListenner listener;

    /**
     * Created lazily by getRandomInt on first use and then reused for every later call.
     */
    private SecureRandom random;

    public NoteDetailBigItem(Context context) {
        super(context);
        init(context);
    }

    public NoteDetailBigItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoteDetailBigItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NoteDetailBigItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * All four constructors funnel here. Inflation must come before initView, because findViewById
     * only finds the children this inflate call adds.
     */
    private void init(Context context) {
        this.context= context;
        inflate(context, R.layout.note_detail_big_item, this);
        initView();
    }

    private void initView() {
        imageItem= (PictureView) findViewById(R.id.note_img);
        danmuView= (DanmuView) findViewById(R.id.danmu_view);
        previewBtn= findViewById(R.id.preview_btn);

        // The wrapper is registered once and reads the listener field at click time, so
        // setOnDanmuClickListener can swap or clear the listener without touching danmuView. While
        // the field is null, clicks are dropped.
        danmuView.setOnCilckListenner(new DanmuView.OnCilckListenner() {
            @Override
            public void onClick(int x, int y, View view) {
                if (listener!= null) {
                    listener.onClick(x, y, view);
                }
            }
        });
    }

    /**
     * index must lie within attacheInfos, or get throws IndexOutOfBoundsException. The preview
     * listener is attached again on every call.
     */
    public void setData(List<NoteAttacheInfo> attacheInfos, int index) {
        this.attacheInfos= attacheInfos;
        this.index= index;
        imageItem.setData("", R.drawable.default_pic_big);
        NoteAttacheInfo attacheInfo= attacheInfos.get(index);

        imageItem.setData(attacheInfo.getImgScaleUrlBaseWidth(2), R.drawable.default_pic_big);
        danmuView.setNoteAndAttacheId(attacheInfo.getNoteId(), attacheInfo.getId());
        previewBtn.setOnClickListener(onItemClickListener);
    }

    public void startDanmu() {
        // Does nothing while comments are already running. Otherwise it resumes with reStart if
        // the view was started before, and calls startDanmu only the first time.
        if (!danmuView.isDanmuRunning()) {
            if (danmuView.isStarted()) {
                danmuView.reStart();
            } else {
                danmuView.startDanmu();
            }
        }
    }

    public void stopDanmu() {
        // Only a running view is stopped, so repeated calls are harmless here.
        if (danmuView.isDanmuRunning()) {
            danmuView.stopDanmu();
        }
    }

    public void exitDanmuMode() {
        danmuView.exitCommentMode();
    }

    public void setComment(String text) {
        danmuView.setComment(text);
    }

    public boolean isDanmuCommentMode() {
        return danmuView.isCommentMode();
    }

    /**
     * Opens the comment input at a random point inside the overlay. For example, a measured width
     * of 1080 gives x from 0 to 1079. Call it only after layout: a measured size of 0 makes
     * nextInt throw IllegalArgumentException.
     */
    public void showDanmuCommentView() {
        int x= getRandomInt(danmuView.getMeasuredWidth());
        int y= getRandomInt(danmuView.getMeasuredHeight());
        danmuView.showCommentView(x, y);
    }

    /**
     * seed is the exclusive upper bound and must be positive.
     */
    private int getRandomInt(int seed) {
        if (random == null ){
            random= new SecureRandom();
        }
        return random.nextInt(seed);
    }

    public void showDanmuCommentView(int x, int y) {
        danmuView.showCommentView(x, y);
    }

    public float[] getDanmuPosition() {
        return danmuView.getPosition();
    }

    public String getDanmuDirection() {
        return danmuView.getDirection();
    }

    public void addDanmu(CommentData data) {
        danmuView.postSuccess(data);
    }

    public void deleteDanmu(CommentData recommendData) {
        danmuView.deleteComment(recommendData);
    }

    public void setOnDanmuClickListener(DanmuView.OnCilckListenner listenner) {
        this.listener= listenner;
    }

    /**
     * Wraps the current list and index in AttachesData and passes its config key as the "attaches"
     * parameter of an action URL for NotePreviewActivity. ActionUtils then runs that action.
     */
    private OnClickListener onItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            AttachesData data= new AttachesData();
            data.setAttacheInfoList(attacheInfos);
            data.setCurrentIndex(index);
            Map<String, String> param= new HashMap<>();
            param.put("attaches", data.getConfigKey());
            String action= ActivityOperateAction.getActivityActionUrl(NotePreviewActivity.class.getName(), param);
            ActionUtils.runAction(getContext(), action);
        }
    };
}
