/*
 * Renders one single-picture note as a timeline row. setData loads the picture, writes time,
 * content and counts, toggles a video marker, sizes the picture frame from the attachment's
 * height-to-width ratio, links the game name, then calls setAction. setAction hands action URIs to
 * the like, hate, comment and share buttons and to the picture. Vote and comment actions are only
 * set when the logged-in account is not the author. dispatchDraw paints a vertical rule and a
 * two-tone dot over the children to place the row on a timeline.
 */
package com.valrono.prirenix.component.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.AlertActivity;
import com.valrono.prirenix.activity.GameDetailActivity;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.camera.DensityUtil;
import com.valrono.prirenix.view.RatioView;

import java.util.HashMap;
import java.util.Map;

/**
 * Every constructor ends in init, so views are found before setData is used.
 */
public class PublishNoteItem extends RelativeLayout {
    private TextView time;
    private PictureView noteImg;
    private PictureView zanBtn;
    private TextView zanNum;
    private PictureView caiBtn;
    private TextView caiNum;
    private PictureView commentBtn;
    private TextView commentNum;
    private PictureView shareBtn;
    private TextView content;
    private ClickableTextView gameName;
    /**
     * Frame whose proportions come from the attachment's height over width, passed through
     * setNoteRotio.
     */
    private RatioView ratioView;
    private Paint paint;
    private int cx;
    private int cy;
    private int smallRadius;
    private int bigRadius;
    private int lineWidth;
    private int lineColor = Color.parseColor("#e0e0e0");
    private int bigDotColor = Color.parseColor("#f1f1f1");
    private int smallDotColor = Color.parseColor("#1fb178");
    /**
     * Marker shown only for video notes.
     */
    private View videoViewIcon;
    public PublishNoteItem(Context context) {
        super(context);
        init(context);
    }
    public PublishNoteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public PublishNoteItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    public PublishNoteItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Pixel geometry for dispatchDraw: dot center 11 dp from the left and 35 dp down, radii
        // 3.25 dp and 5.75 dp, rule 1.5 dp wide.
        cx = DensityUtil.dip2px(context, 11);
        cy = DensityUtil.dip2px(context, 35);
        smallRadius = DensityUtil.dip2px(context, 3.25f);
        bigRadius = DensityUtil.dip2px(context, 5.75f);
        lineWidth = DensityUtil.dip2px(context, 1.5f);
        // Views are attached to this item by the inflate, so initView must follow it.
        inflate(context, R.layout.publish_note_item_layout, this);
        initView();
    }
    private void initView() {
        time = (TextView) findViewById(R.id.note_time);
        noteImg = (PictureView) findViewById(R.id.note_img);
        zanBtn = (PictureView) findViewById(R.id.zan_icon);
        zanNum = (TextView) findViewById(R.id.zan_num);
        caiBtn = (PictureView) findViewById(R.id.cai_icon);
        caiNum = (TextView) findViewById(R.id.cai_num);
        commentBtn = (PictureView) findViewById(R.id.comment_icon);
        commentNum = (TextView) findViewById(R.id.comment_num);
        shareBtn = (PictureView) findViewById(R.id.share_icon);
        ratioView = (RatioView) findViewById(R.id.note_pic);
        content = (TextView) findViewById(R.id.note_content);
        gameName = (ClickableTextView)findViewById(R.id.game_name);
        videoViewIcon = findViewById(R.id.video_icon);
    }
    public void setData(NoteData noteData) {
        NoteInfo noteBean = noteData.getNoteInfo();
         // The empty-URL call runs even when note info is null, while the scaled URL is only set
         // when info exists.
         noteImg.setData("", R.drawable.default_pic_big);
        if (noteBean != null) {
             noteImg.setData(noteBean.getImgScaleUrlBaseWidth(), R.drawable.default_pic_big);
            time.setText(noteBean.getStrTime());
            content.setText(CommonUtils.decode(noteBean.getContent()));
            zanNum.setText("" + noteBean.getLikeCount());
            caiNum.setText("" + noteBean.getHateCount());
            commentNum.setText("" + noteBean.getCommentCount());
            zanBtn.setSelected(noteData.isLike());
            caiBtn.setSelected(noteData.isHate());
            // Both branches set visibility, so when note info exists the marker reflects this note
            // and not earlier data.
            if(noteBean.isVideo()){
                videoViewIcon.setVisibility(View.VISIBLE);
            }else{
                videoViewIcon.setVisibility(GONE);

            }
            int w = noteBean.getAttachmentWidth();
            int h = noteBean.getAttachmentHeight();
            // Ratio is height over width, defaulting to 1 when either side is 0: width 600 and
            // height 900 give 1.5, while width 0 gives 1 instead of a non-finite value.
            float ratio =1;
            if(w!=0&&h!=0){
                ratio= (float)h/w;
            }
            ratioView.setNoteRotio(ratio);
            // setAction dereferences note info, so it stays inside this check.
            setAction(noteData);
        }
        Game game = noteData.getGame();
        // Reset before the game check so a call without a game clears the previous name and link.
        gameName.setText("...");
        gameName.setAction(null);
        if(game!=null){
            gameName.setText(game.getName());
            Map<String, String> param = new HashMap<String, String>();
            param.put("data_id", String.valueOf(game.getGameId()));
            gameName.setAction( ActivityOperateAction.getActivityActionUrl(GameDetailActivity.class.getName(), param));
        }
    }
    /**
     * Needs non-null extension info and a logged-in account, since both are dereferenced without
     * checks.
     */
    private void setAction(NoteData noteData) {
        UserExtInfo userExtInfo = noteData.getExtInfo();
        long userId = userExtInfo.getUserId();
        long loginUserId = AccountManager.getInsatnce().getAccountInfo().getUserId();

        // Only a viewer who is not the author gets vote actions; both buttons call
        // changeLikeHateState, with state 1 for like and 0 for hate.
        if (loginUserId != userId) {
            //内容操作
            Map<String, String> zanMap = new HashMap<String, String>();
            zanMap.put("id", String.valueOf(noteData.getNoteInfo().getNoteId()));
            zanMap.put("state", String.valueOf(1));
            zanBtn.setAction(ControllerAction.getActionUri(NoteController.class.getName(), "changeLikeHateState", zanMap));

            Map<String, String> caiMap = new HashMap<String, String>();
            caiMap.put("id", String.valueOf(noteData.getNoteInfo().getNoteId()));
            caiMap.put("state", String.valueOf(0));
            caiBtn.setAction(ControllerAction.getActionUri(NoteController.class.getName(), "changeLikeHateState", caiMap));

            Map<String, String> collectionMap = new HashMap<String, String>();
            collectionMap.put("id", String.valueOf(noteData.getNoteInfo().getNoteId()));
            collectionMap.put("state", String.valueOf(noteData.isCollection() ? 0 : 1));

        } else {
            // For the author the vote buttons get null; the comment button is handled further
            // down.
            zanBtn.setAction(null);
            caiBtn.setAction(null);
        }
        Map<String, String> imgMap = new HashMap<String, String>();
        imgMap.put("data_id", String.valueOf(noteData.getNoteInfo().getNoteId()));
        // note_type is 1 for a video note and 0 otherwise; the image-group item sends 2.
        imgMap.put("note_type", String.valueOf(noteData.getNoteInfo().isVideo()?1:0));
        noteImg.setAction(ActivityOperateAction.getActivityActionUrl(NoteDetailActivity.class.getName(), imgMap));
        // The comment button opens the same note detail as the picture, but only for a viewer who
        // is not the author.
        if (loginUserId != userId) {
            commentBtn.setAction(ActivityOperateAction.getActivityActionUrl(NoteDetailActivity.class.getName(), imgMap));
        } else {
            commentBtn.setAction(null);
        }

        // Share is attached for every note, author or not.
        shareBtn.setAction(getShareAction(AlertActivity.class, noteData, AlertActivity.NOTE_SHARE_TYPE));
    }
    private String getShareAction(Class activityClass, NoteData noteData, int shareType) {
        return ActivityOperateAction.getActivityActionUrl(AlertActivity.class.getName(), getShareMap
                (noteData, shareType));
    }
    /**
     * For note 42 the map holds extra_type "1", extra_note_id "42" and extra_share_type set to
     * shareType as a string.
     */
    private Map<String, String> getShareMap(NoteData noteData, int shareType) {
        long noteId = noteData.getNoteInfo().getNoteId();
        Map<String, String> paramsShare = new HashMap<>();
        paramsShare.put("extra_type", "1");
        paramsShare.put("extra_note_id", String.valueOf(noteId));
        paramsShare.put("extra_share_type", String.valueOf(shareType));
        return paramsShare;
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the rule and dots on top of them.
        super.dispatchDraw(canvas);
        //绘制竖线
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        // lineWidth / 2 is integer division, so a 3 px line is shifted 1 px left of cx and spans
        // the full measured height.
        canvas.drawLine(cx - lineWidth / 2, 0, cx - lineWidth / 2, getMeasuredHeight(), paint);
        //绘制大圆
        paint.setColor(bigDotColor);
        canvas.drawCircle(cx, cy, bigRadius, paint);
        //绘制小圆
        paint.setColor(smallDotColor);
        // Drawn last at the same center, so the outer dot shows as a ring around it.
        canvas.drawCircle(cx, cy, smallRadius, paint);
    }
}
