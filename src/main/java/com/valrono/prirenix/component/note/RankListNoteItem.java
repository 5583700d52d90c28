/*
 * Shows one note as a ranking-list cell. setData fills a picture, like and hate counts, decoded
 * content, an attachment-count badge, the author's avatar and a video marker, then gives the whole
 * cell a note-detail action. setAction stores that action and registers the item as its own click
 * listener, and onClick runs the stored action through ActionUtils. Images are passed with
 * loadImageDelay, and loadImage calls loadImage on both pictures. A null NoteData hides and
 * disables the cell without clearing its fields.
 */
package com.valrono.prirenix.component.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.inter.ActionView;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.view.prirenix.PrireNixTextView;

import java.util.HashMap;
import java.util.Map;

public class RankListNoteItem extends LinearLayout implements View.OnClickListener, ActionView {
    private PictureView noteIcon;
    private ImageView leftIcon;
    private TextView leftText;
    private PictureView userIcon;
    private ImageView rightIcon;
    private TextView rightText;
    private PrireNixTextView noteConetent;
    private TextView attacheNum;
    private View videoIconView;
    private View videoIconView2;
    /**
     * Target run on click; each setAction call replaces it.
     */
    private String action;
    public RankListNoteItem(Context context) {
        super(context);
        init();
    }

    public RankListNoteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RankListNoteItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RankListNoteItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflated with this as root, so view.findViewById and the later plain findViewById calls
        // search the same tree.
        View view = inflate(getContext(), R.layout.ranklist_note_item, this);
        noteIcon = (PictureView) view.findViewById(R.id.note_icon);
        leftIcon = (ImageView) view.findViewById(R.id.left_icon);
        leftText = (TextView) view.findViewById(R.id.left_text);
        userIcon = (PictureView) view.findViewById(R.id.user_icon);
        rightIcon = (ImageView) view.findViewById(R.id.right_icon);
        rightText = (TextView) view.findViewById(R.id.right_text);
        noteConetent = (PrireNixTextView) view.findViewById(R.id.content_text);
        videoIconView = findViewById(R.id.video_icon);
        videoIconView2 = findViewById(R.id.video_icon2);
        attacheNum = (TextView)findViewById(R.id.attache_num)  ;

    }
    @Override
    public void setAction(String action) {
        // The action is stored before the listener is registered; registering again on later calls
        // sets the same listener.
        this.action = action;
        setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        ActionUtils.runAction(getContext(), action);

    }
    public void setData(NoteData data) {
        // INVISIBLE keeps the cell's space in the layout, and the views keep whatever an earlier
        // call put in them.
        if (data == null) {
            setVisibility(INVISIBLE);
            setEnabled(false);
        } else {
            setVisibility(VISIBLE);
            setEnabled(true);
            // Note info and, below, extension info are dereferenced without null checks, so a
            // non-null NoteData must carry both.
            NoteInfo noteInfo = data.getNoteInfo();
            noteIcon.loadImageDelay(noteInfo.getImgScaleUrlBaseWidth(2),
                    R.drawable.default_pic_big);
            leftText.setText(String.valueOf(noteInfo.getLikeCount()));
            rightText.setText(String.valueOf(noteInfo.getHateCount()));
            noteConetent.setText(noteInfo.getDecodedContent());
            int num = noteInfo.getAttachNumber();
            // The badge shows only for more than one attachment, but its text is set either way,
            // so 3 attachments show "3".
            if(num>1){
                attacheNum.setVisibility(VISIBLE);
            }else{
                attacheNum.setVisibility(GONE);
            }
            attacheNum.setText(""+num);

            UserExtInfo userInfo = data.getExtInfo();
            userIcon.setOnlyDrawBorder(userInfo.isOnlyDrawBorder());
            userIcon.loadImageDelay(userInfo.getCircleHeadUrl(), R.drawable.default_user_icon);
            userIcon.setAction(getAction(UserCenterActivity.class, userInfo.getUserId()));
            // A video note with several attachments shows video_icon, one with at most one
            // attachment shows video_icon2, and a note without video hides both.
            if(noteInfo.hasVideo()){
                if(num>1){
                    videoIconView.setVisibility(VISIBLE);
                    videoIconView2.setVisibility(GONE);
                }else{
                    videoIconView.setVisibility(GONE);
                    videoIconView2.setVisibility(VISIBLE);

                }
            }else{
                videoIconView.setVisibility(GONE);
                videoIconView2.setVisibility(GONE);
            }
            // Exactly one attachment gives 1 for video or 0 for an image; any other count,
            // including 0, gives 2, so 3 attachments give 2.
            int noteType=0;
            if(num==1){
                if(data.getNoteInfo().hasVideo()){
                    noteType= 1;
                }else{
                    noteType= 0;
                }
            }else{
                noteType= 2;
            }
            setAction(getNoteDetailAction(NoteDetailActivity.class, noteInfo.getNoteId(), noteType));
        }
    }
    /**
     * Calls loadImage on both pictures that setData handed URLs to through loadImageDelay.
     */
    public void loadImage() {
        noteIcon.loadImage();
        userIcon.loadImage();
    }
    /**
     * Sets the icon beside the like count; setRightIcon does the same beside the hate count.
     */
    public void setLeftIcon(int imgRes) {
        leftIcon.setImageResource(imgRes);
    }
    public void setRightIcon(int imgRes) {
        rightIcon.setImageResource(imgRes);
    }
    /**
     * Builds a URI whose only parameter is data_id, used here for the author's user center.
     */
    private String getAction(Class tClass, long id) {
        return ActivityOperateAction.getActivityActionUrl(tClass.getName(), getParams(id));
    }
    /**
     * Adds note_type next to data_id, so note 7 with type 2 gives data_id "7" and note_type "2".
     */
    private String getNoteDetailAction(Class tClass, long id,int noteType) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("data_id", String.valueOf(id));
        param.put("note_type", String.valueOf(noteType));
        return ActivityOperateAction.getActivityActionUrl(tClass.getName(), param);
    }
    private HashMap<String, String> getParams(long id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("data_id", String.valueOf(id));
        return params;
    }
    private String getControllerAction(long id, boolean collection) {
        int i = collection ? 0 : 1;
        return ControllerAction.getActionUri(NoteController.class.getName(), "changeCollectionState", getParams(id, i));
    }
    private HashMap<String, String> getParams(long id, int state) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("state", String.valueOf(state));
        return params;
    }
}
