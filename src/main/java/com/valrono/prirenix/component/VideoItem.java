/*
 * A list cell that shows a local video's thumbnail and duration and, when tapped, moves that video
 * on to the next screen. The one-argument setData builds an action URL for the game-selection
 * screen carrying the video path and title. The two-argument form builds an explicit Intent for
 * the publish screen that also carries the chosen game. Both forms register the click listener
 * only when their arguments are non-null, so the cell ignores taps until data is set.
 */
package com.valrono.prirenix.component;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.PublishActivity;
import com.valrono.prirenix.activity.SelectGameActivity;
import com.valrono.prirenix.bean.VideoBean;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.video.VideoImageLoader;
import com.valrono.prirenix.utlis.video.VideoUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VideoItem extends RelativeLayout implements View.OnClickListener {

	private ImageView imageView;
	private TextView duration;
	private String videoPath;
	private Intent intent;
	private String action;
	/**
	 * The layout's root container, passed to the thumbnail loader together with the image view.
	 */
	private RelativeLayout parent;

	public VideoItem(Context context) {
		super(context);
		init(context);
	}

	public VideoItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VideoItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		View view = View.inflate(context, R.layout.upload_video_item, this);
		imageView = (ImageView) view.findViewById(R.id.img);
		duration = (TextView) view.findViewById(R.id.duration);
		parent = (RelativeLayout) view.findViewById(R.id.parent);
	}

	public void setData(VideoBean video) {
		// A null video changes nothing, so any earlier data and listener stay in place.
		if (video != null) {
			videoPath = video.getFilePath();
			VideoImageLoader.getInstance().loadImage(video.getFilePath(), video.getDegrees(), imageView, parent);
			duration.setText(VideoUtil.getDuration(video.getDuration()));
			Map<String, String> params = new HashMap<String, String>();
			params.put("extra_video_path", video.getFilePath());
			params.put("extra_video_title", video.getTitle());
			// The path and title are packed into the action URL under the extra_video_path and
			// extra_video_title keys.
			action = ActivityOperateAction.getActivityActionUrl(SelectGameActivity.class.getName(), params);
			setOnClickListener(this);
		}
	}

	public void setData(VideoBean video, Game selectedGame) {
		// Both the video and the game are required; if either is null, nothing changes.
		if (video != null && selectedGame != null) {
			videoPath = video.getFilePath();
			VideoImageLoader.getInstance().loadImage(video.getFilePath(), video.getDegrees(), imageView, parent);
			duration.setText(VideoUtil.getDuration(video.getDuration()));
			intent = new Intent(getContext(), PublishActivity.class);
			intent.putExtra("extra_game", selectedGame);
			intent.putExtra("extra_video", video.getFilePath());
			intent.putExtra("extra_video_title", video.getTitle());
			setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The file is checked at tap time, so a video deleted after the cell was bound shows a
		// failure toast instead of opening a screen.
		File file = new File(videoPath);
		if (!file.isFile()) {
			ToastUtils.showFail(R.string.file_no_exists);
		} else if (!TextUtils.isEmpty(action)) {
			ActionUtils.runAction(getContext(), action);
		} else if (intent != null) {
			getContext().startActivity(intent);
		}
	}
}
