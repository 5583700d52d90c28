/*
 * Renders one timeline entry for a note that has a single picture or video cover. The constructors
 * inflate a layout into this RelativeLayout and cache its children. setData binds a NoteData: it
 * fills the author block, the counters, the picture, the video marker and the game link, sizes the
 * picture area from the attachment's height-to-width ratio, and hides that area when there is no
 * attachment URL. Clicks run URL-style actions through ActionUtils. dispatchDraw paints a timeline
 * line and dot from pixel values fixed in init.
 */
package com.valrono.prirenix.component.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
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
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.ClickableTextView;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.level.UserLevelView;
import com.valrono.prirenix.controllor.UserController;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.camera.DensityUtil;
import com.valrono.prirenix.view.RatioView;

import java.util.HashMap;
import java.util.Map;

/**
 * Each setData call rebinds the item to a new NoteData, so every child it touches must be set on
 * each call. Its own onClick serves only the follow button, and it reads the action from the view
 * tag.
 */
public class NoteItem extends RelativeLayout implements View.OnClickListener {

    private PictureView headPhoto;
    private ClickableTextView username;
    private TextView time;

    private PictureView zanBtn;
    private TextView zanNum;
    private PictureView caiBtn;
    private TextView caiNum;
    private PictureView commentBtn;
    private TextView commentNum;
    private PictureView shareBtn;

    private TextView content;
    private ClickableTextView gameName;
    private TextView addFriendView;
    private UserLevelView levelView;
    private PictureView noteImg;

    private Paint paint;
    private Context context;
    private int lineColor = Color.parseColor("#e0e0e0");
    private int bigDotColor = Color.parseColor("#f1f1f1");
    private int smallDotColor = Color.parseColor("#1fb178");
    private int smallRadius;
    private int bigRadius;
    private int lineWidth;
    private int cx;
    private int cy;
    /**
     * videoIconView is shown only for video notes. ratioView is the picture area whose aspect
     * ratio setData sets. rl_on_detail is a second tap target that opens the same detail page as
     * the picture.
     */
    private View videoIconView;
    private RatioView ratioView;
    private RelativeLayout rl_on_detail;

    public NoteItem(Context context) {
        super(context);
        init(context);
    }

    public NoteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoteItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NoteItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor ends here. The pixel sizes come first, then the inflate call attaches the
     * layout to this view. initView must come after the inflate call, because before it
     * findViewById would find none of the ids.
     */
    protected void init(Context context) {
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cx = DensityUtil.dip2px(context, 11.0f);
        cy = DensityUtil.dip2px(context, 45.5f);
        smallRadius = DensityUtil.dip2px(context, 3.25f);
        bigRadius = DensityUtil.dip2px(context, 5.75f);
        lineWidth = DensityUtil.dip2px(context, 1.5f);

        inflate(context, R.layout.note_item_layout, this);
        initView();
    }


    private void initView() {
        headPhoto = (PictureView) findViewById(R.id.note_user_icon);
        rl_on_detail = (RelativeLayout) findViewById(R.id.rl_on_detail);
        username = (ClickableTextView) findViewById(R.id.note_user_name);
        time = (TextView) findViewById(R.id.note_time);
        noteImg = (PictureView) findViewById(R.id.note_img);
        zanBtn = (PictureView) findViewById(R.id.zan_icon);
        zanNum = (TextView) findViewById(R.id.zan_num);
        caiBtn = (PictureView) findViewById(R.id.cai_icon);
        caiNum = (TextView) findViewById(R.id.cai_num);
        commentBtn = (PictureView) findViewById(R.id.comment_icon);
        commentNum = (TextView) findViewById(R.id.comment_num);
        shareBtn = (PictureView) findViewById(R.id.share_icon);
        content = (TextView) findViewById(R.id.note_content);
        ratioView = (RatioView) findViewById(R.id.note_pic);
        gameName = (ClickableTextView) findViewById(R.id.game_name);
        addFriendView = (TextView) findViewById(R.id.user_state_add);
        levelView = (UserLevelView) findViewById(R.id.user_level);
        videoIconView = findViewById(R.id.video_icon);
    }


    /**
     * The same item can be bound again to another note, so every child is overwritten or reset
     * here. noteData must not be null. Without its NoteInfo the note's actions are not set and the
     * picture area collapses.
     */
    public void setData(final NoteData noteData) {

        final NoteInfo noteBean = noteData.getNoteInfo();
        final UserExtInfo userExtInfo = noteData.getExtInfo();

        noteImg.setData("", R.drawable.default_pic_big);

        // With author info, the avatar opens UserCenterActivity for that user id. Without it, the
        // avatar is disabled and the level and follow views are gone, so a reused item does not
        // keep the previous author's block.
        if (userExtInfo != null) {
            headPhoto.setEnabled(true);
            levelView.setVisibility(View.VISIBLE);
            headPhoto.setOnlyDrawBorder(userExtInfo.isOnlyDrawBorder());
            headPhoto.setData(userExtInfo.getCircleHeadUrl(), R.drawable.default_user_icon);
            username.setData(CommonUtils.decode(userExtInfo.getNickName()));
            final Map<String, String> param = new HashMap<>();
            param.put("data_id", String.valueOf(userExtInfo.getUserId()));
            headPhoto.setAction(ActivityOperateAction.getActivityActionUrl(UserCenterActivity.class.getName(), param));

            levelView.setDataAction(userExtInfo);
            // The follow button is hidden on the signed-in user's own notes, but it still gets a
            // tag and a listener below.
            if (AccountManager.getInsatnce().getAccountInfo().isCurrentUser(userExtInfo.getUserId())) {
                addFriendView.setVisibility(View.GONE);

            } else {
                addFriendView.setVisibility(View.VISIBLE);
            }
            addFriendView.setSelected(userExtInfo.isFollowed());
            // Toggle: if the author is already followed, the button shows as selected and the URL
            // carries follow=false, so a click unfollows. If the author is not followed, the URL
            // carries follow=true.
            boolean isFollow = !userExtInfo.isFollowed();
            String action = getUserControllerAction(UserController.class, "followUser", isFollow, userExtInfo.getUserId());
            addFriendView.setTag(action);
            addFriendView.setOnClickListener(this);
        } else {
            headPhoto.setData("", R.drawable.default_user_icon);
            headPhoto.setEnabled(false);
            username.setData("");
            levelView.setVisibility(View.GONE);
            addFriendView.setVisibility(View.GONE);
        }
        if (noteBean != null) {
            noteImg.setData(noteBean.getImgScaleUrlBaseWidth(), R.drawable.default_pic_big);
            time.setText(noteBean.getStrTime());
            content.setText(CommonUtils.decode(noteBean.getContent()));
            // Concatenation turns the int into text, so 5 becomes "5"; setText with a bare int
            // would look up a resource id instead.
            zanNum.setText("" + noteBean.getLikeCount());
            caiNum.setText("" + noteBean.getHateCount());
            commentNum.setText("" + noteBean.getCommentCount());
            zanBtn.setSelected(noteData.isLike());
            caiBtn.setSelected(noteData.isHate());
            // Set both ways on every bind, so a reused item that last showed a video note loses
            // its marker.
            if (noteBean.isVideo()) {
                videoIconView.setVisibility(View.VISIBLE);
            } else {
                videoIconView.setVisibility(View.GONE);
            }

            // The ratio is height over width: a 1080 x 720 attachment gives 720 / 1080 = 0.667. If
            // either dimension is 0, the square default of 1.0 is kept, which avoids an infinite
            // ratio from a zero width and a zero ratio from a zero height.
            int w = noteBean.getAttachmentWidth();
            int h = noteBean.getAttachmentHeight();
            float ratio = 1.0f;
            if (w != 0 && h != 0) {
                ratio = (float) h / w;
            }
            ratioView.setNoteRotio(ratio);

        }
        Game game = noteData.getGame();
        // The placeholder text and a null action are set first, so an item previously bound to a
        // note with a game keeps neither that game's name nor its link.
        gameName.setText("...");
        gameName.setAction(null);
        if (game != null) {
            gameName.setText(game.getName());
            final Map<String, String> param = new HashMap<>();
            param.put("data_id", String.valueOf(game.getGameId()));
            gameName.setAction(ActivityOperateAction.getActivityActionUrl(GameDetailActivity.class.getName(), param));
        }
        // The detail and share actions need the note id, so they are wired only when NoteInfo is
        // present.
        if (noteBean != null) {
            setAction(noteData);
        }

        // The picture area shows only when there is NoteInfo with a non-empty attachment URL;
        // TextUtils.isEmpty also treats null as empty. Because this runs on every bind, visibility
        // from the previous note never carries over.
        if (noteBean == null || TextUtils.isEmpty(noteBean.getAttachmentUrl())) {
            ratioView.setVisibility(GONE);

        } else {
            ratioView.setVisibility(VISIBLE);
        }

    }


    private String getUserControllerAction(Class tClass, String funcName, boolean isFollow, long id) {
        // Builds a ControllerAction URI that names UserController's followUser and carries id and
        // follow as strings, for example "42" and "false".
        return ControllerAction.getActionUri(tClass.getName(), funcName, getUserControllerMap(isFollow, id));
    }

    private Map<String, String> getUserControllerMap(boolean isFollow, long id) {
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        map.put("follow", String.valueOf(isFollow));
        return map;
    }

    @Override
    public void onClick(View v) {
        // Runs the action string stored in the clicked view's tag. Only addFriendView registers
        // this listener, and setData sets its tag.
        String action = (String) v.getTag();
        ActionUtils.runAction(getContext(), action);
    }


    /**
     * Both the picture and rl_on_detail open NoteDetailActivity with the same captured imgMap, and
     * note_type is 1 for a video note and 0 otherwise. The picture takes the URL through
     * setAction, while rl_on_detail needs an explicit listener that runs it.
     */
    private void setAction(NoteData noteData) {
        final Map<String, String> imgMap = new HashMap<>();
        imgMap.put("data_id", String.valueOf(noteData.getNoteInfo().getNoteId()));
        imgMap.put("note_type", String.valueOf(noteData.getNoteInfo().isVideo() ? 1 : 0));
        noteImg.setAction(ActivityOperateAction.getActivityActionUrl(NoteDetailActivity.class.getName(), imgMap));
        rl_on_detail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionUtils.runAction(context, ActivityOperateAction.getActivityActionUrl(NoteDetailActivity.class.getName(), imgMap));
            }
        });
        shareBtn.setAction(getShareAction(AlertActivity.class, noteData, AlertActivity.NOTE_SHARE_TYPE));
    }

    private String getShareAction(Class activityClass, NoteData noteData, int shareType) {
        // Wraps the share parameters into an AlertActivity launch URL.
        return ActivityOperateAction.getActivityActionUrl(AlertActivity.class.getName(), getShareMap(noteData, shareType));
    }

    private Map<String, String> getShareMap(NoteData noteData, int shareType) {
        long noteId = noteData.getNoteInfo().getNoteId();
        // Every value goes in as a string. For note 77 the map holds extra_type "1", extra_note_id
        // "77", and the share type converted to text.
        final Map<String, String> paramsShare = new HashMap<>();
        paramsShare.put("extra_type", "1");
        paramsShare.put("extra_note_id", String.valueOf(noteId));
        paramsShare.put("extra_share_type", String.valueOf(shareType));
        return paramsShare;
    }

    // Draws the timeline: a vertical line with a two-tone dot on top of the children.
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first. The line's x is moved left by half the stroke width with
        // integer division: with cx 33 and lineWidth 4, 4 / 2 is 2, so the line sits at x 31 and
        // spans the measured height.
        super.dispatchDraw(canvas);
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        canvas.drawLine(cx - lineWidth / 2, 0, cx - lineWidth / 2, getMeasuredHeight(), paint);
        paint.setColor(bigDotColor);
        // The large circle first, then the small one at the same centre, leaves a ring of width
        // bigRadius minus smallRadius around the small dot.
        canvas.drawCircle(cx, cy, bigRadius, paint);
        paint.setColor(smallDotColor);
        canvas.drawCircle(cx, cy, smallRadius, paint);
    }


}
