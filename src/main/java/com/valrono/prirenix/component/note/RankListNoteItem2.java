/*
 * A ranked-post list row that inflates its layout once, caches the child views in init, and fills
 * them from a RankInfo in setData. setData toggles the image area, writes the like, hate and
 * comment counts, limits the content text, and picks the attachment badge and video icon from the
 * attachment count. It also builds action strings: one for the row that opens the note detail
 * screen, one for the avatar that opens the user centre, and one for the collection button that
 * asks NoteController to flip the saved state. Clicks on the row run the stored string through
 * ActionUtils. loadImage is a separate call that asks the post picture and the avatar picture to
 * load.
 */
package com.valrono.prirenix.component.note;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.activity.UserCenterActivity;
import com.valrono.prirenix.bean.rank.RankInfo;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.inter.ActionView;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.manager.StateManager;
import com.valrono.prirenix.view.prirenix.PrireNixTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 排行榜帖子新样式
 */
public class RankListNoteItem2 extends LinearLayout implements View.OnClickListener, ActionView {
	/**
	 * Action string run when the row is clicked; it stays null until setAction is called, which
	 * setData does for every non-null RankInfo.
	 */
	private String action;

	private ImageView leftIcon;
	private ImageView rightIcon;
	private TextView leftText;
	private TextView rightText;
	private TextView commentCount;

	private PictureView noteIcon;
	private ImageView noteLabel1;
	private TextView noteLabel2;
	private PictureView collectionBtn;
	private PictureView userIcon;

	private PrireNixTextView noteConetent;

	private TextView attacheNum;

	private RelativeLayout rlImageContent;
	private View v_top_height;

	private View videoIconView;
	private View videoIconView2;

	public RankListNoteItem2(Context context) {
		super(context);
		init();
	}

	public RankListNoteItem2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RankListNoteItem2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("NewApi")
	public RankListNoteItem2(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}

	/**
	 * inflate with this as parent attaches the layout to this view, so later lookups through
	 * mainView or through this find the same children.
	 */
	private void init() {
		View mainView = inflate(getContext(), R.layout.ranklist_note_item2, this);

		noteIcon = (PictureView) mainView.findViewById(R.id.note_icon);
		noteLabel1 = (ImageView) mainView.findViewById(R.id.note_label1);
		noteLabel2 = (TextView) mainView.findViewById(R.id.note_label2);
		collectionBtn = (PictureView) mainView.findViewById(R.id.note_collection_btn);

		leftIcon = (ImageView) mainView.findViewById(R.id.left_icon);
		leftText = (TextView) mainView.findViewById(R.id.left_text);
		userIcon = (PictureView) mainView.findViewById(R.id.user_icon);
		rightIcon = (ImageView) mainView.findViewById(R.id.right_icon);
		rightText = (TextView) mainView.findViewById(R.id.right_text);
		noteConetent = (PrireNixTextView) mainView.findViewById(R.id.content_text);
		commentCount = (TextView) mainView.findViewById(R.id.comment_count);
		videoIconView = (View) findViewById(R.id.video_icon);
		videoIconView2 = (View) findViewById(R.id.video_icon2);
		attacheNum = (TextView) findViewById(R.id.attache_num);
		rlImageContent = (RelativeLayout) findViewById(R.id.rl_image_content);
		v_top_height = findViewById(R.id.v_top_height);
	}

	/**
	 * Registering the listener here means the row only becomes clickable once an action has been
	 * given to it.
	 */
	@Override
	public void setAction(String action) {
		this.action = action;
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ActionUtils.runAction(getContext(), action);
	}

	public void setData(RankInfo info) {
		// A null entry keeps its slot in the layout (INVISIBLE rather than GONE) but is disabled;
		// a later non-null call re-enables it and shows it again.
		if (null == info) {
			setVisibility(View.INVISIBLE);
			setEnabled(false);
		} else {
			setVisibility(View.VISIBLE);
			setEnabled(true);
			// With no post image, the image container is removed from the layout and the top
			// spacer is shown in its place; with an image, the reverse happens.
			if (TextUtils.isEmpty(info.getNoteUrl())) {
				rlImageContent.setVisibility(View.GONE);
				v_top_height.setVisibility(View.VISIBLE);
			} else {
				rlImageContent.setVisibility(View.VISIBLE);
				v_top_height.setVisibility(View.GONE);
				noteIcon.setData(info.getNoteUrl(), R.drawable.default_pic_big);
			}
			leftText.setText(String.valueOf(info.getLikeCount()));
			rightText.setText(String.valueOf(info.getHateCount()));
			commentCount.setText(String.valueOf(info.getCommentCount()));
			userIcon.setOnlyDrawBorder(info.isUserOnlyDrawBorder());
			userIcon.setData(info.getNoteUserUrl(), R.drawable.default_user_icon);
			// Content is capped at three lines, with an ellipsis at the end of any text that runs
			// longer.
			noteConetent.setMaxLines(3);
			noteConetent.setEllipsize(TextUtils.TruncateAt.END);
			noteConetent.setText(info.getDecodeContent());
			int num = info.getAttachNumber();
			// The badge only shows for more than one attachment, but its text is written every
			// time, so a hidden badge still holds the count.
			if (num > 1) {
				attacheNum.setVisibility(View.VISIBLE);
			} else {
				attacheNum.setVisibility(View.GONE);
			}
			attacheNum.setText("" + num);
			// Video icon choice: for example, 3 attachments with video shows videoIconView, while
			// 1 or 0 attachments with video shows videoIconView2; a post without video hides both.
			if(info.hasVideo()){
				if (num > 1) {
					videoIconView.setVisibility(View.VISIBLE);
					videoIconView2.setVisibility(View.GONE);
				} else {
					videoIconView.setVisibility(View.GONE);
					videoIconView2.setVisibility(View.VISIBLE);
				}
			} else {
				videoIconView.setVisibility(View.GONE);
				videoIconView2.setVisibility(View.GONE);
			}

			// Note type sent to the detail screen: exactly one attachment gives 1 with video and 0
			// without; any other count, including 0 or 5, gives 2.
			int noteType;
			if (num == 1) {
				if (info.hasVideo()) {
					noteType = 1;
				} else {
					noteType = 0;
				}
			} else {
				noteType = 2;
			}
			setAction(getNoteDetailAction(NoteDetailActivity.class, info.getNoteId(), noteType));
			userIcon.setAction(getAction(UserCenterActivity.class, info.getUserId()));
			// The collected state is looked up under the "noteCollection" key and the note id; it
			// sets the button's selected look and decides which state the click will request.
			boolean isCollection = StateManager.getInstance().isChangedState("noteCollection", info.getNoteId());
			collectionBtn.setSelected(isCollection);
			collectionBtn.setAction(getControllerAction(info.getNoteId(), isCollection));
		}
	}

	public void loadImage() {
		noteIcon.loadImage();
		userIcon.loadImage();
	}

	public void setLeftIcon(int imgRes) {
		leftIcon.setImageResource(imgRes);
	}

	public void setRightIcon(int imgRes) {
		rightIcon.setImageResource(imgRes);
	}

	/**
	 * The image label and the text label are used one at a time: setting either one hides the
	 * other.
	 */
	public void setLabel(int imgRes) {
		noteLabel1.setImageResource(imgRes);
		noteLabel2.setVisibility(View.GONE);
		noteLabel1.setVisibility(View.VISIBLE);
	}

	public void setLabel(String text) {
		noteLabel2.setText(text);
		noteLabel2.setVisibility(View.VISIBLE);
		noteLabel1.setVisibility(View.GONE);
	}

	/**
	 * GONE means a hidden button takes no space in the row.
	 */
	public void setCollectionBtnVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		collectionBtn.setVisibility(visibility);
	}

	/**
	 * Builds an activity action for the given class that carries only the id, under "data_id".
	 */
	private String getAction(Class tClass, long id) {
		return ActivityOperateAction.getActivityActionUrl(tClass.getName(), getParams(id));
	}

	/**
	 * Same as getAction, but it also carries the note type worked out in setData, under
	 * "note_type".
	 */
	private String getNoteDetailAction(Class tClass, long id, int noteType) {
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
		// The state requested is the opposite of the current one: a collected note (true) sends 0,
		// an uncollected note sends 1.
		int i = collection ? 0 : 1;
		return ControllerAction.getActionUri(NoteController.class.getName(), "changeCollectionState", getParams(id, i));
	}

	/**
	 * Uses the key "id", not the "data_id" used by getParams(long), together with the requested
	 * state.
	 */
	private HashMap<String, String> getParams(long id, int state) {
		HashMap<String, String> params = new HashMap<>();
		params.put("id", String.valueOf(id));
		params.put("state", String.valueOf(state));
		return params;
	}
}
