/*
 * Thumbnail for one note attachment: a picture, a play marker shown only for video attachments,
 * and a border that the caller shows or hides through showBorder.
 */
package com.valrono.prirenix.component.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.note.NoteAttacheInfo;
import com.valrono.prirenix.component.PictureView;

public class NoteDetailSmallItem extends RelativeLayout {
    private Context context;
    private PictureView imageItem;
    private View videoIcon;
    private View border;

    public NoteDetailSmallItem(Context context) {
        super(context);
        init(context);
    }

    public NoteDetailSmallItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoteDetailSmallItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NoteDetailSmallItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context= context;
        inflate(context, R.layout.note_detail_small_item, this);
        initView();
    }

    /**
     * The ids must exist in note_detail_small_item. Otherwise these fields stay null and setData
     * or showBorder would fail.
     */
    private void initView() {
        imageItem= (PictureView) findViewById(R.id.note_img);
        videoIcon= findViewById(R.id.vedio_icon);
        border= findViewById(R.id.border);
    }

    public void setData(NoteAttacheInfo attacheInfo) {
        // Both branches set visibility, so a reused item never keeps the marker from an earlier
        // video attachment.
        if (attacheInfo.isVideo()) {
            videoIcon.setVisibility(View.VISIBLE);
        } else {
            videoIcon.setVisibility(View.GONE);
        }
        imageItem.setData("", R.drawable.default_pic_big);
        imageItem.setData(attacheInfo.getImgScaleUrlBaseWidth(3), R.drawable.default_pic_big);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden border takes no layout space.
     */
    public void showBorder(boolean show) {
        if (show) {
            border.setVisibility(VISIBLE);
        } else {
            border.setVisibility(GONE);
        }
    }
}
