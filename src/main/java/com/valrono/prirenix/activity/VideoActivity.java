/*
 * Plays one video full screen, taking its path from the data_id query parameter and its title from
 * data_name in the launching intent's data URI. The media controller is attached to the video view
 * and supplies the back button and volume handling. Pausing the activity records the playback
 * position. Resuming seeks back to it, unless the completion flag is set, and restarts playback.
 * The position is also kept in the saved instance state across recreation.
 */
package com.valrono.prirenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.video.IjkVideoView;
import com.valrono.prirenix.video.XYMediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 类名：VideoActivity.java
 * 视频页面
 */
public class VideoActivity extends BaseActivity implements IjkVideoView.VideoViewCallback {
    @ViewInject(R.id.videoView)
    private IjkVideoView videoView;
    @ViewInject(R.id.media_controller)
    private XYMediaController controller;
 
    /**
     * Last position captured in onPause or restored from saved state; 0 means nothing to resume,
     * so onResume does not seek.
     */
    private int mSeekPosition;
    private boolean completion;
    
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    
    private String title;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        setContentView(R.layout.viedeo_activity_layout);
        ViewUtils.inject(this);
        setVideoView(); 
        setVideoUrl();
    }
    
    private void setVideoView(){
    	videoView.setMediaController(controller);
    	videoView.setVideoViewCallback(this);
    	videoView.setFullscreen(true, 0);
    	controller.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
    }
    
    private void setVideoUrl(){
    	Intent intent = getIntent();
    	if(intent != null){
			// Requires the intent to carry a data URI; its data_id value is used directly as the
			// video path.
			String url = intent.getData().getQueryParameter("data_id");
			videoView.setVideoPath(url);
			title = intent.getData().getQueryParameter("data_name");
			controller.setTitle(title);
    	}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Seeks only for a positive saved position while the completion flag is clear, then always
        // starts playback.
        if (mSeekPosition > 0 && !completion) {
        	videoView.seekTo(mSeekPosition);
        }
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();      
        // The position is captured only while playing, so a video already paused keeps its earlier
        // saved position.
        if (videoView != null && videoView.isPlaying()) {
        	 mSeekPosition = videoView.getCurrentPosition();
        	 videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
    	// The player is destroyed before the base class tears the activity down.
    	videoView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        mSeekPosition = outState.getInt(SEEK_POSITION_KEY);
    }

	@Override
	public void onScaleChange(boolean isFullscreen) {
	}

	@Override
	public void onPause(IMediaPlayer mp) {
	}

	@Override
	public void onStart(IMediaPlayer mp) {
		// Cleared whenever playback starts.
		completion = false;
	}

	@Override
	public void onBufferingStart(IMediaPlayer mp) {
	}

	@Override
	public void onBufferingEnd(IMediaPlayer mp) {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {	
		int keyCode = event.getKeyCode();
		// Only key-down presses of the volume keys go to the controller, which reports whether it
		// consumed them; every other event, including their key-up, goes to the base handler.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			return controller.adjustVolume(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
		}
		return super.dispatchKeyEvent(event);
	}
}
