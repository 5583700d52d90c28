/*
 * Shows one note as a tappable picture tile: a scaled image, an attachment-count badge, a video
 * icon, and a tap that opens NoteDetailActivity for that note. setData fills the views and builds
 * the action URL from the note id and a note_type. setAction stores that URL and makes this the
 * picture's click listener, and onClick runs it through ActionUtils with the context saved in
 * init. A null NoteData hides the tile but keeps its space.
 */
package com.valrono.prirenix.component.note;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.data.NoteData;

import java.util.HashMap;

/***
 * 单个Image组件
 */
public class PictureNoteItem extends LinearLayout implements View.OnClickListener {
	/**
	 * Saved by init for inflating the layout and for running the action on click.
	 */
	private Context context;
	private PictureView notePic;
	private TextView attacheNum;
	private View videoViewIcon;
	private View videoViewIcon2;
	
	/**
	 * Built in setData; until then it is null and the picture has no click listener.
	 */
	private String action;

	public PictureNoteItem(Context context) {
		super(context);
		init(context);
	}

	public PictureNoteItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PictureNoteItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@SuppressLint("NewApi")
	public PictureNoteItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		View view = View.inflate(this.context, R.layout.note_picture_item, this);
		notePic = (PictureView) view.findViewById(R.id.note_pic);
		videoViewIcon = view.findViewById(R.id.video_icon);
		videoViewIcon2 = view.findViewById(R.id.video_icon2);
		attacheNum = (TextView) view.findViewById(R.id.attache_num);
	}

	public void setData(NoteData data) {
		if(data == null){
			// INVISIBLE rather than GONE keeps the tile's space; the earlier image and action stay
			// set.
			setVisibility(View.INVISIBLE);
            setEnabled(false);
		}else{
			setVisibility(View.VISIBLE);
            setEnabled(true);
            NoteInfo noteInfo = data.getNoteInfo();
			// default_pic_big is the placeholder given with the scaled image URL.
			notePic.loadImageDelay(noteInfo.getImgScaleUrlBaseWidth(3), R.drawable.default_pic_big);
			int num = noteInfo.getAttachNumber();
			// The badge shows only for two or more attachments; its text is set either way.
			if (num > 1) {
				attacheNum.setVisibility(View.VISIBLE);
			} else {
				attacheNum.setVisibility(View.GONE);
			}
			attacheNum.setText("" + num);
			if (noteInfo.hasVideo()) {
				// With a video, videoViewIcon2 replaces videoViewIcon whenever the badge shows.
				// Example: 3 attachments with a video show icon2 and badge "3"; 1 attachment with
				// a video shows videoViewIcon and no badge.
				if (num > 1) {
					videoViewIcon.setVisibility(View.GONE);
					videoViewIcon2.setVisibility(View.VISIBLE);
				} else {
					videoViewIcon.setVisibility(View.VISIBLE);
					videoViewIcon2.setVisibility(View.GONE);
				}
			} else {
				videoViewIcon.setVisibility(View.GONE);
				videoViewIcon2.setVisibility(View.GONE);
			}
			// 0: 单图, 1: 单个视频, 2: 多图
			int noteType;
			// Here note_type comes from the attachment count: exactly 1 gives 0 or 1 depending on
			// hasVideo, and any other count, 0 included, gives 2.
			if (num == 1) {
				if (data.getNoteInfo().hasVideo()) {
					noteType = 1;
				} else {
					noteType = 0;
				}
			} else {
				noteType = 2;
			}
			setAction(getAction(NoteDetailActivity.class, noteInfo.getNoteId(), noteType));

		}
	}

	/**
	 * Asks the picture to load with no URL argument; setData passes the URL through
	 * loadImageDelay.
	 */
	public void loadImage() {
		notePic.loadImage();
	}

	private String getAction(Class tClass, long id, int noteType) {
		return ActivityOperateAction.getActivityActionUrl(tClass.getName(),
				getParams(id, noteType));
	}

	private HashMap<String, String> getParams(long id, int noteType) {
		HashMap<String, String> params = new HashMap<>();
		params.put("data_id", String.valueOf(id));
		params.put("note_type", String.valueOf(noteType));
		return params;
	}

	/**
	 * The listener is set here rather than in init, so taps do nothing until setData has run with
	 * data.
	 */
	private void setAction(String action) {
		this.action = action;
		notePic.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ActionUtils.runAction(context,action);
	}
}
