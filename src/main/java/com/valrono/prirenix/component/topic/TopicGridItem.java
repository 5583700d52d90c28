/*
 * Renders one note as a grid cell with a thumbnail, decoded text, an attachment-count badge and
 * one of two video icons. setData fills these from NoteData, then works out a note type from the
 * attachment count and the video flag. It packs that type with the note id into a note detail
 * action. setAction stores the action and makes the whole cell clickable, and onClick runs it.
 */
package com.valrono.prirenix.component.topic;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.component.inter.ActionView;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.view.prirenix.PrireNixTextView;

import java.util.HashMap;
import java.util.Map;

public class TopicGridItem extends RelativeLayout implements ActionView, View.OnClickListener {
	private ImageView noteIcon;
	private PrireNixTextView noteContent;
	private View videoIconView;
	private View videoIconView2;
	private TextView attacheNum;
	private String action;

	public TopicGridItem(Context context) {
		super(context);
		init();
	}

	public TopicGridItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TopicGridItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TopicGridItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.topic_grid_item, this);

		noteIcon = (ImageView) findViewById(R.id.note_icon);
		noteContent = (PrireNixTextView) findViewById(R.id.note_content);
		videoIconView = findViewById(R.id.video_icon);
		videoIconView2 = findViewById(R.id.video_icon2);
		attacheNum = (TextView) findViewById(R.id.attache_num);
	}

	@Override
	public void setAction(String action) {
		this.action = action;
		// The listener is registered here, so the cell stays unclickable until an action is set.
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ActionUtils.runAction(getContext(), action);
	}

	public void setData(NoteData data) {
		// Reset to the placeholder first so the cell does not show the previous note's image while
		// loading, or when data is null.
		noteIcon.setImageResource(R.drawable.default_pic_small);
		// With null data or null note info, only the image is reset; the earlier text, badges,
		// icons and action stay as they were.
		if (data != null) {
			NoteInfo noteInfo = data.getNoteInfo();
			if (noteInfo != null) {
				ImageGetter.fetchBitmap(getContext(), noteIcon, noteInfo.getImageUrl(), R.drawable.default_pic_small);
				ImageGetter.fetchBitmap(getContext(), noteIcon, noteInfo.getImageUrl(), R.drawable.default_pic_small);
				noteContent.setText(noteInfo.getDecodedContent());
                int num = noteInfo.getAttachNumber();
                // The badge is shown only for two or more attachments, although its text is set
                // for any count.
                if(num > 1){
                    attacheNum.setVisibility(View.VISIBLE);
                }else{
                    attacheNum.setVisibility(View.GONE);                
                }
				attacheNum.setText(num + "");
				if (noteInfo.hasVideo()) {
					// Which video icon is used depends on the badge: videoIconView with several
					// attachments, videoIconView2 with one or none.
					if (num > 1) {
						videoIconView.setVisibility(VISIBLE);
						videoIconView2.setVisibility(GONE);
					} else {
						videoIconView.setVisibility(GONE);
						videoIconView2.setVisibility(VISIBLE);
					}
				} else {
					videoIconView.setVisibility(GONE);
					videoIconView2.setVisibility(GONE);
				}
				// 0: single image, 1: single video, 2: multiple attachments
				int noteType;
				// For example, num 1 with video gives type 1, num 1 without video gives 0, and num
				// 3 or num 0 both give 2.
				if (num == 1) {
					if (data.getNoteInfo().hasVideo()) {
						noteType = 1;
					} else {
						noteType = 0;
					}
				} else {
					noteType = 2;
				}
				// Replaces any earlier action, so a reused cell always opens the note it now
				// shows.
				setAction(getNoteDetailAction(NoteDetailActivity.class, noteInfo.getNoteId(), noteType));
			}
		}
	}

	private String getNoteDetailAction(Class tClass, long id, int noteType) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("data_id", String.valueOf(id));
		param.put("note_type", String.valueOf(noteType));
		return ActivityOperateAction.getActivityActionUrl(tClass.getName(), param);
	}
}
