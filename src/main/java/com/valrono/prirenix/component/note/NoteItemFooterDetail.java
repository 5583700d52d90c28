/*
 * Binds one note into the footer on the detail page: like and dislike counts and buttons, the
 * comment count, and the collect and share buttons. setData builds an action string for most
 * buttons from the note id and gives it to the button through setAction; votes and collecting
 * become ControllerAction URIs to NoteController, and sharing becomes an ActivityOperateAction URL
 * to AlertActivity. Each controller action names its OnDataCallback by config key. When the zan or
 * cai callback succeeds, it plays a shared float-up animation on the +1/-1 labels. oldNoteState
 * and isZanCallBcak are shared by those callbacks and the animation listener, so the labels match
 * the note's earlier vote only after setData has run.
 */
package com.valrono.prirenix.component.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.AlertActivity;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.ScalePictureView;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.view.prirenix.PrireNixEditext;

import java.util.HashMap;
import java.util.Map;

/**
 * 详情页面帖子底部栏
 */
public class NoteItemFooterDetail extends RelativeLayout implements HomeNoteItem.NoteItemFooter,
        View.OnClickListener {
    private TextView zanCountTv;
    private TextView caiCountTv;
    private TextView commentTv;

    private PictureView zanBtn;
    private PictureView caiBtn;
    private ScalePictureView collectionBtn;
    private ScalePictureView pingLunBtn;
    private PictureView shareBtn;
    private PrireNixEditext etPinglun;
    private TextView zanAnimTv;
    private TextView caiAnimTv;
    private LinearLayout footerList;
    /**
     * Set by whichever of the zan or cai callbacks succeeded last; the animation listener reads it
     * to decide which label says +1 and which says -1.
     */
    private boolean isZanCallBcak;
    /**
     * One animation instance is built once in init and shared by both labels, so its single
     * listener sets the texts and visibility of both labels together.
     */
    private Animation zanCaiAnim;

    private OnDataCallback collectionCallBcak = new OnDataCallback() {
        @Override
        public void onSuccess(Object data) {
        }

        @Override
        public void onFailed(int code, String msg) {
        }
    };

    /**
     * Holds the state from the last setData, and STATE_NORMAL until then. 0 is the value the cai button sends
     * and 1 the value the zan button sends. The callbacks use it to decide whether the opposite
     * label also animates.
     */
    private int oldNoteState = NoteData.STATE_NORMAL;
    /**
     * On a successful like, the zan label always floats; if the note was at STATE_HATE before, the
     * cai label floats too. Example: oldNoteState STATE_HATE gives zan "+1" and cai "-1", both
     * visible.
     */
    private OnDataCallback zanCallBack = new OnDataCallback() {
        @Override
        public void onSuccess(Object data) {
            isZanCallBcak = true;
            startZanAnim();
            if (oldNoteState == NoteData.STATE_HATE) {
                startCaiAnim();
            }
        }

        @Override
        public void onFailed(int code, String msg) {
        }
    };

    /**
     * Clears isZanCallBcak so the labels read zan -1 and cai +1; the cai label always floats, and
     * the zan label floats only when the old state was STATE_LIKE.
     */
    private OnDataCallback caiCallBack = new OnDataCallback() {
        @Override
        public void onSuccess(Object data) {
            isZanCallBcak = false;
            if (oldNoteState == NoteData.STATE_LIKE) {
                startZanAnim();
            }
            startCaiAnim();
        }

        @Override
        public void onFailed(int code, String msg) {
        }
    };

    /**
     * Every constructor ends in init, so the child views and the animation exist however the view
     * is created.
     */
    public NoteItemFooterDetail(Context context) {
        super(context);
        init();
    }

    public NoteItemFooterDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoteItemFooterDetail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NoteItemFooterDetail(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Inflating into this makes the layout's views children of this RelativeLayout, which is
        // why the findViewById calls below find them.
        inflate(getContext(), R.layout.home_note_item_detail_footer, this);
        zanCountTv = (TextView) findViewById(R.id.zan_count);
        caiCountTv = (TextView) findViewById(R.id.cai_count);
        commentTv = (TextView) findViewById(R.id.comment_tv);

        zanBtn = (PictureView) findViewById(R.id.zan_btn);
        caiBtn = (PictureView) findViewById(R.id.cai_btn);
        zanAnimTv = (TextView)findViewById(R.id.anim_zan_tv);
        caiAnimTv = (TextView)findViewById(R.id.anim_cai_tv);
        collectionBtn = (ScalePictureView) findViewById(R.id.collection_btn);
        pingLunBtn = (ScalePictureView) findViewById(R.id.ping_lun_btn);
        shareBtn = (PictureView) findViewById(R.id.share_btn);
        footerList = (LinearLayout)findViewById(R.id.footer_list);

        initZanCaiAnim();
    }

    /**
     * 设置编辑框
     *
     * @param etPinglun
     */
    public void setEtPinglun(PrireNixEditext etPinglun) {
        // The edit box lives outside this footer; onClick opens the keyboard on whatever was
        // passed here.
        this.etPinglun = etPinglun;
    }

    private void initZanCaiAnim() {
        // Moves the label up from its own place by 40% of the parent's height (y delta from 0 to
        // -0.4 of the parent) over 500 ms, slowing down as it goes; with fillAfter false it
        // springs back, and onAnimationEnd hides it.
        zanCaiAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, -0.4f);
        zanCaiAnim.setInterpolator(new DecelerateInterpolator());
        zanCaiAnim.setDuration(500);
        zanCaiAnim.setFillAfter(false);
        zanCaiAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The defaults fit a like (zan +1, cai -1); the empty if branch keeps them, and
                // the else branch swaps them for a dislike.
                String zanText = "+1";
                String caiText = "-1";
                if(isZanCallBcak){
                }else{
                    zanText = "-1";
                    caiText = "+1";
                }

                zanAnimTv.setText(zanText);
                caiAnimTv.setText(caiText);
                // A label shows if it is the one just voted or the one losing an old vote.
                // Example: a cai success after STATE_LIKE shows zan "-1" and cai "+1"; a cai
                // success after STATE_NORMAL shows only cai "+1".
                zanAnimTv.setVisibility(isZanCallBcak || oldNoteState == NoteData.STATE_LIKE ? View.VISIBLE : View.GONE);
                caiAnimTv.setVisibility(!isZanCallBcak || oldNoteState == NoteData.STATE_HATE ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both labels are hidden when the animation ends, so they appear only while
                // moving.
                zanAnimTv.setVisibility(View.GONE);
                caiAnimTv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    @Override
    public void setData(NoteData data) {
        // When getNoteInfo is null nothing changes, oldNoteState included, so the views and vote
        // state stay as they were.
        NoteInfo noteInfo = data.getNoteInfo();
        if (noteInfo != null) {
            // Saved before the actions are rebuilt, so a vote result that arrives later is
            // compared against this note's state.
            oldNoteState = data.getState();
            zanCountTv.setText(String.valueOf(noteInfo.getLikeCount()));
            // Both vote buttons call changeLikeHateState with the note id; zan sends state 1 with
            // zanCallBack, and cai sends 0 with caiCallBack.
            zanBtn.setAction(getControllerAction("changeLikeHateState", 1, noteInfo.getNoteId(),
                    zanCallBack));
            zanBtn.setSelected(data.isLike());
            caiCountTv.setText(String.valueOf(noteInfo.getHateCount()));
            caiBtn.setAction(getControllerAction("changeLikeHateState", 0, noteInfo.getNoteId(),
                    caiCallBack));
            caiBtn.setSelected(data.isHate());

            // Formats the comment count into the ping_lun_count string resource.
            String pinglun = getResources().getString(R.string.ping_lun_count,
                    noteInfo.getCommentCount());
            commentTv.setText(pinglun);
            // The comment button gets a click listener rather than an action; see onClick.
            pingLunBtn.setOnClickListener(this);

			collectionBtn.setSelected(data.isCollection());
            if(data.getNoteInfo() != null){
                long noteId = data.getNoteInfo().getNoteId();
                // Asks for the opposite of the current collection flag: getCollection 0 gives
                // (0+1)%2 = 1, and 1 gives (1+1)%2 = 0.
                int state = (data.getCollection() + 1) % 2;
                collectionBtn.setAction(getCollectionBtnAction(NoteController.class,
                        "changeCollectionState", state, noteId, collectionCallBcak));
            }

            // NOTE_SHARE_TYPE travels as extra_share_type, with extra_type "1".
            shareBtn.setAction(getShareAction(AlertActivity.class, data, AlertActivity.NOTE_SHARE_TYPE));
        }
    }

    private String getActivityAction(Class mClass, long id, String type) {
        return ActivityOperateAction.getActivityActionUrl(mClass.getName(),
                getActivityMap(id, type));
    }

    private Map<String, String> getActivityMap(long id, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("data_id", String.valueOf(id));
        map.put("startType", type);
        return map;
    }

    private String getCollectionBtnAction(Class tClass, String funcName, int state, long id,
                                          OnDataCallback callback) {
        // Works like getControllerAction, but the controller class is passed in; setData passes
        // NoteController and changeCollectionState.
        return ControllerAction.getActionUri(tClass.getName(), funcName, getControllerMap(state, id, callback));
    }

    private String getShareAction(Class activityClass, NoteData data, int shareType) {
        return ActivityOperateAction.getActivityActionUrl(activityClass.getName(), getShareMap(data,shareType));
    }

    /**
     * extra_type "1" plus the note id and share type; NoteItemFooterList builds the same map for
     * its share button.
     */
    private Map<String, String> getShareMap(NoteData data, int shareType) {
        long noteId = data.getNoteInfo().getNoteId();
        Map<String, String> paramsShare = new HashMap<>();
        paramsShare.put("extra_type", "1");
        paramsShare.put("extra_note_id", String.valueOf(noteId));
        paramsShare.put("extra_share_type",String.valueOf(shareType));
        return paramsShare;
    }

    /**
     * Always targets NoteController; the method name and the map from getControllerMap complete
     * the URI.
     */
    private String getControllerAction(String funcName, int state, long id, OnDataCallback callback) {
        return ControllerAction.getActionUri(NoteController.class.getName(), funcName, getControllerMap(state, id, callback));
    }

    /**
     * Every value is a string because the action is a URI; the callback goes in as its
     * getConfigKey string, not as the object.
     */
    private Map<String, String> getControllerMap(int state, long id, OnDataCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        map.put("state", String.valueOf(state));
        map.put("callback", callback.getConfigKey());
        return map;
    }

    private String getActivityAction(Class mClass, long id) {
        return ActivityOperateAction.getActivityActionUrl(mClass.getName(),
                getActivityMap(id));
    }

    private Map<String, String> getActivityMap(long id) {
        Map<String, String> map = new HashMap<>();
        map.put("data_id", String.valueOf(id));
        return map;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and unregistered in onDetachedFromWindow, which ties it to the time
        // the view is in a window.
        collectionCallBcak.regist();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the zan, cai and collection callback registrations when the view leaves the window.
        zanCallBack.unRegist();
        caiCallBack.unRegist();
        collectionCallBcak.unRegist();
    }

    @Override
    public void onClick(View v) {
        // Only the comment button uses this listener; the other buttons carry their actions
        // through setAction.
        if (v.getId() == R.id.ping_lun_btn) {
            CommonUtils.showSoftInput(getContext(), etPinglun);
        }
    }

    /**
     * Shows or collapses footer_list (GONE frees its space); it has the same effect as
     * setFooterListVisible.
     */
    public void setFooterListFlag(boolean flag){
        if(flag){
            footerList.setVisibility(VISIBLE);
        }else{
            footerList.setVisibility(GONE);
        }
    }

    public void setFooterListVisible(boolean visible){
        if(visible){
            footerList.setVisibility(VISIBLE);
        }else{
            footerList.setVisibility(GONE);
        }
    }

    @Override
    public void startZanAnim() {
        // Starts the shared animation; onAnimationStart then sets both labels from isZanCallBcak
        // and oldNoteState.
        zanAnimTv.startAnimation(zanCaiAnim);
    }

    @Override
    public void startCaiAnim() {
        // Called from caiCallBack on every success, and from zanCallBack when the old state was
        // STATE_HATE.
        caiAnimTv.startAnimation(zanCaiAnim);
    }
}
