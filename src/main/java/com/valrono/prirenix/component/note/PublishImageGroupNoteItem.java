/*
 * Renders one image-group note as a timeline row. setData rebuilds the image strip from the note's
 * attachments, writes the text, counts and game link, then calls setAction, which builds action
 * URIs for the like, hate, comment and share buttons and for the image strip. The buttons receive
 * action strings built by ActivityOperateAction or ControllerAction. The image strip instead gets
 * a click listener that runs the stored action field through ActionUtils. Whether the vote and
 * comment actions are set depends on whether the logged-in account wrote the note, and
 * dispatchDraw paints a vertical rule and a two-tone dot over the children to mark the row on the
 * timeline.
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
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.AlertActivity;
import com.valrono.prirenix.activity.GameDetailActivity;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.note.NoteAttacheInfo;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.camera.DensityUtil;
import com.valrono.prirenix.view.ImageGroupView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every constructor ends in init, so the layout is inflated and each view field is looked up
 * before setData can be called.
 */
public class PublishImageGroupNoteItem extends RelativeLayout {
    private TextView time;
    private ImageGroupView imageGroupView;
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
     * Kept from init because setData inflates the strip's child items with it.
     */
    private Context context;
    private Paint paint;
    private int cx;
    private int cy;
    private int smallRadius;
    private int bigRadius;
    private int lineWidth;
    /**
     * Colors for the vertical rule, the outer dot and the inner dot drawn in dispatchDraw.
     */
    private int lineColor = Color.parseColor("#e0e0e0");
    private int bigDotColor = Color.parseColor("#f1f1f1");
    private int smallDotColor = Color.parseColor("#1fb178");
    /**
     * Note-detail URI read by the image strip's click listener at click time, so each setData call
     * replaces what a tap opens.
     */
    private String action;

    public PublishImageGroupNoteItem(Context context) {
        super(context);
        init(context);
    }

    public PublishImageGroupNoteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PublishImageGroupNoteItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PublishImageGroupNoteItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Drawing geometry is converted from dp to pixels once: the dot center sits 11 dp from the
        // left and 35 dp from the top, and the outer radius exceeds the inner one by 2.5 dp, which
        // becomes the visible ring.
        cx = DensityUtil.dip2px(context, 11);
        cy = DensityUtil.dip2px(context, 35);
        smallRadius = DensityUtil.dip2px(context, 3.25f);
        bigRadius = DensityUtil.dip2px(context, 5.75f);
        lineWidth = DensityUtil.dip2px(context, 1.5f);
        // Inflating with this as root attaches the layout's views to this item, so initView has to
        // run after it for the id lookups to find them.
        inflate(context, R.layout.publish_imagegroup_note_item_layout, this);
        initView();
    }

    private void initView() {
        time = (TextView) findViewById(R.id.note_time);
        imageGroupView = (ImageGroupView) findViewById(R.id.image_group);
        zanBtn = (PictureView) findViewById(R.id.zan_icon);
        zanNum = (TextView) findViewById(R.id.zan_num);
        caiBtn = (PictureView) findViewById(R.id.cai_icon);
        caiNum = (TextView) findViewById(R.id.cai_num);
        commentBtn = (PictureView) findViewById(R.id.comment_icon);
        commentNum = (TextView) findViewById(R.id.comment_num);
        shareBtn = (PictureView) findViewById(R.id.share_icon);
        content = (TextView) findViewById(R.id.note_content);
        gameName = (ClickableTextView) findViewById(R.id.game_name);
    }

    public void setData(NoteData noteData) {
        // Cleared first so a repeated call replaces the previous images instead of appending to
        // them; a null attachment list leaves the strip empty.
        imageGroupView.removeAllViews();
        List<NoteAttacheInfo> attacheInfoList = noteData.getNoteAttaches();
        if (attacheInfoList != null) {
            for (NoteAttacheInfo attacheInfo : attacheInfoList) {
                // Video attachments use a wrapper layout whose picture is found by id, while image
                // attachments inflate the PictureView itself as the item's root.
                if (attacheInfo.isVideo()) {
                    View item = inflate(context, R.layout.image_group_video_item, null);
                    PictureView pictureView = (PictureView) item.findViewById(R.id.note_img);
                    // An empty URL is passed before the scaled URL, both with the same default
                    // drawable.
                    pictureView.setData("", R.drawable.default_pic_big);
                    pictureView.setData(attacheInfo.getImgScaleUrlBaseWidth(3), R.drawable.default_pic_big);
                    imageGroupView.addView(item);
                } else {
                    PictureView pictureView = (PictureView) inflate(context, R.layout.image_group_image_item, null);
                    pictureView.setData("", R.drawable.default_pic_big);
                    pictureView.setData(attacheInfo.getImgScaleUrlBaseWidth(3), R.drawable.default_pic_big);
                    imageGroupView.addView(pictureView);
                }
            }
        }

        NoteInfo noteBean = noteData.getNoteInfo();
        // Text, counts, selected states and actions are written only when note info exists;
        // setAction dereferences getNoteInfo, so the call has to stay inside this check.
        if (noteBean != null) {
            time.setText(noteBean.getStrTime());
            content.setText(CommonUtils.decode(noteBean.getContent()));
            // Concatenating with an empty string turns the count into text, so a like count of 12
            // shows as "12".
            zanNum.setText("" + noteBean.getLikeCount());
            caiNum.setText("" + noteBean.getHateCount());
            commentNum.setText("" + noteBean.getCommentCount());

            zanBtn.setSelected(noteData.isLike());
            caiBtn.setSelected(noteData.isHate());
            setAction(noteData);
        }
        Game game = noteData.getGame();
        // The placeholder and null action are set before the game check so a call without a game
        // does not keep the name and link left by an earlier call.
        gameName.setText("...");
        gameName.setAction(null);
        if (game != null) {
            gameName.setText(game.getName());
            Map<String, String> param = new HashMap<String, String>();
            param.put("data_id", String.valueOf(game.getGameId()));
            gameName.setAction(ActivityOperateAction.getActivityActionUrl(GameDetailActivity.class.getName(), param));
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

        // Vote actions are attached only when the viewer is not the author; for the author like,
        // hate and comment all receive null.
        if (loginUserId != userId) {
            //内容操作
            Map<String, String> zanMap = new HashMap<String, String>();
            zanMap.put("id", String.valueOf(noteData.getNoteInfo().getNoteId()));
            // Both vote buttons call the same controller method and differ only in state: 1 here
            // for like, 0 below for hate.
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
            zanBtn.setAction(null);
            caiBtn.setAction(null);
            commentBtn.setAction(null);
        }
        //跳转到帖子详情
        Map<String, String> imgMap = new HashMap<String, String>();
        // The same map feeds the image strip and the comment button, so both open the note detail
        // with note_type 2, where the single-picture item sends 0 or 1.
        imgMap.put("data_id", String.valueOf(noteData.getNoteInfo().getNoteId()));
        imgMap.put("note_type", String.valueOf(2));
        action = ActivityOperateAction.getActivityActionUrl(NoteDetailActivity.class.getName(), imgMap);
        // The listener reads the action field, not a captured local, so it runs the URI from the
        // latest setData.
        imageGroupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtils.runAction(getContext(), action);
            }
        });
        // Checked again after imgMap exists so the comment button can reuse it; the author case
        // was already set to null above.
        if (loginUserId != userId) {
            commentBtn.setAction(ActivityOperateAction.getActivityActionUrl(NoteDetailActivity.class.getName(), imgMap));
        }

        // Share is attached whether or not the viewer wrote the note.
        shareBtn.setAction(getShareAction(AlertActivity.class, noteData, AlertActivity.NOTE_SHARE_TYPE));
    }

    /**
     * Builds the share URI against AlertActivity with the parameters from getShareMap.
     */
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
        // Children are drawn first, so the rule and dots paint on top of them.
        super.dispatchDraw(canvas);
        //绘制竖线
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        // Integer division shifts the line left by half its width, rounded down: with lineWidth 3
        // px and cx 22 px the line sits at x 21, running the full measured height.
        canvas.drawLine(cx - lineWidth / 2, 0, cx - lineWidth / 2, getMeasuredHeight(), paint);
        //绘制大圆
        paint.setColor(bigDotColor);
        // The inner dot is drawn after the outer one at the same center, leaving a ring of the
        // outer color bigRadius minus smallRadius wide.
        canvas.drawCircle(cx, cy, bigRadius, paint);
        //绘制小圆
        paint.setColor(smallDotColor);
        canvas.drawCircle(cx, cy, smallRadius, paint);
    }
}
