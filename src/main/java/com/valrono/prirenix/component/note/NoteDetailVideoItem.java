/*
 * Shows one video attachment of a note inside a list item, with a player, a media controller and a
 * button that opens the attachment preview. setData stores the list and position and hands the
 * chosen attachment to the controller. The danmu and axis-time methods forward to the controller
 * or player. finishCallBack is registered only while the view is attached to a window and closes
 * the hosting NoteDetailActivity on success. FinishCallback moves a player and controller taken
 * from a VideoHolder back into this item's video layout and then unregisters itself.
 */
package com.valrono.prirenix.component.note;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.activity.NotePreviewActivity;
import com.valrono.prirenix.bean.note.NoteAttacheInfo;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.data.AttachesData;
import com.valrono.prirenix.data.CommentData;
import com.valrono.prirenix.data.VideoFinishCallback;
import com.valrono.prirenix.data.VideoHolder;
import com.valrono.prirenix.video.IjkVideoView;
import com.valrono.prirenix.video.XYMediaController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteDetailVideoItem extends RelativeLayout{

    private IjkVideoView videoView;
    private XYMediaController videoController;

    private RelativeLayout videoLayout;

    private int index;
    private List<NoteAttacheInfo> attacheInfos;

    private View previewBtn;

    /**
     * On success, closes the screen only when this view's context is a NoteDetailActivity. In any
     * other host, the call just falls through to the base handler.
     */
    private OnDataCallback finishCallBack= new OnDataCallback() {
        @Override
        public void onSuccess(Object data) {
            if (NoteDetailVideoItem.this.getContext() instanceof NoteDetailActivity){
                ((NoteDetailActivity) NoteDetailVideoItem.this.getContext()).finish();
            }
            super.onSuccess(data);
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            super.onFailed(errorCode, errorMsg);
        }
    };

    public NoteDetailVideoItem(Context context) {
        super(context);
        init(context);
    }

    public NoteDetailVideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoteDetailVideoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NoteDetailVideoItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        View view= inflate(context, R.layout.note_detail_video_item, this);
        initView(view);
    }

    private void initView(View view) {
        videoView= (IjkVideoView) view.findViewById(R.id.video_view);
        videoController= (XYMediaController) view.findViewById(R.id.video_controller);
        videoLayout= (RelativeLayout) view.findViewById(R.id.video_layout);
        previewBtn= findViewById(R.id.preview_btn);
        initVideoView();
    }

    /**
     * index must be within attacheInfos, or get throws IndexOutOfBoundsException.
     */
    public void setData(List<NoteAttacheInfo> attacheInfos, int index) {
        this.attacheInfos= attacheInfos;
        this.index= index;

        setVideoInfo(attacheInfos.get(index));
        previewBtn.setOnClickListener(onItemClickListener);
    }

    /**
     * Danmu here is switched on and off through the controller, not through a separate overlay
     * view.
     */
    public void startDanmu() {
        videoController.setOpenDanmu();
    }

    public void stopDanmu() {
        videoController.setCloseDanmu();
    }

    /**
     * Current playback position of the player, taken as the time point where a new comment
     * belongs.
     */
    public long getAxisTime() {
        return videoView.getCurrentPosition();
    }

    public void addDanmu(CommentData data) {
        videoController.addDanmu(data);
    }


    /**
     * Registering on attach and unregistering on detach limits the callback to the time this item
     * is on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        finishCallBack.regist();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        finishCallBack.unRegist();
    }

    /**
     * Links controller and player, then hides the controller's title bar and its danmu toggle for
     * list use.
     */
    private void initVideoView() {
        videoView.setMediaController(videoController);
        videoController.setShowTitleView(false);
        videoController.setGoneDanmuToggleView();
    }

    /**
     * The controller is marked as a list item and reset before the new attachment is given to it,
     * so state from an earlier attachment is cleared first.
     */
    private void setVideoInfo(NoteAttacheInfo attacheInfo) {
        videoController.setIsListItem(true);
        videoController.reset();
        videoView.setPreviewImg("");
        videoView.setPreviewImg(attacheInfo.getImageUrl());
        videoController.setAttacheInfo(attacheInfo);
    }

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

    public class FinishCallback extends VideoFinishCallback {
        // Moves the player back from its current parent into this item's layout
        @Override
        public void onFinish(VideoHolder videoHolder, int state) {
            IjkVideoView videoView= videoHolder.getVideoView();
            XYMediaController controller= videoHolder.getController();
            // The player's current parent must be a RelativeLayout for this cast. Both views are
            // removed before addView, because Android refuses to add a view that still has a
            // parent.
            RelativeLayout parent= (RelativeLayout) videoView.getParent();
            parent.removeView(videoView);
            parent.removeView(controller);

            // The holder's controller gets its bottom margin reset, and its player leaves
            // fullscreen and is tied to this item's context, which must be an Activity for the
            // cast.
            controller.setMarginBottom(0);
            videoView.setFullscreen(false);
            videoView.setActivity((Activity) NoteDetailVideoItem.this.getContext());
            // toggleButtons and setGoneDanmuToggleView act on this item's own videoController
            // field, not on the controller from the holder.
            videoController.toggleButtons(false);


            videoLayout.addView(videoView);
            videoLayout.addView(controller);

            videoController.setGoneDanmuToggleView();

            // Unregisters after a single move, so later finish events no longer reach this item.
            unRegist();
        }
    }
}
