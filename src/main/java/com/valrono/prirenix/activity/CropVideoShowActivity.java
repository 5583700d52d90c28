/*
 * Plays a video picked for a post on a full-screen page. onCreate reads the selection index from
 * the selectNum extra, looks up the video's path in PublishNoteFigureHelper, finds the views and
 * hands over to initVideoView. initVideoView attaches the controller, sets the path and wires the
 * two buttons. Both buttons only close the page, and nothing is returned to the caller.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valrono.prirenix.R;
import com.valrono.prirenix.utlis.PublishNoteFigureHelper;
import com.valrono.prirenix.video.IjkVideoView;
import com.valrono.prirenix.video.XYMediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;

//视屏播放页面
public class CropVideoShowActivity extends Activity {
    private IjkVideoView videoView;

    private XYMediaController videoController;

    private RelativeLayout back, complete;

    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_video);

        // The full-screen flag hides the status bar while the video shows.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A missing extra gives index 0, the first selected item.
        int selectNum = getIntent().getIntExtra("selectNum", 0);
        videoUrl = PublishNoteFigureHelper.getInstance().getSelectPhotos().get(selectNum).getImageUri();

        videoView = (IjkVideoView) findViewById(R.id.video_view);
        back = (RelativeLayout) findViewById(R.id.back);
        complete = (RelativeLayout) findViewById(R.id.complete);
        videoController = (XYMediaController) findViewById(R.id.video_controller);

        initVideoView();
    }

    private void initVideoView() {
        videoView.setMediaController(videoController);
        // The controller's title bar is hidden.
        videoController.setShowTitleView(false);
        // Every callback is empty, so playback events are not acted on here.
        videoView.setVideoViewCallback(new IjkVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {
            }

            @Override
            public void onPause(IMediaPlayer mp) {

            }

            @Override
            public void onStart(IMediaPlayer mp) {

            }

            @Override
            public void onBufferingStart(IMediaPlayer mp) {

            }

            @Override
            public void onBufferingEnd(IMediaPlayer mp) {

            }
        });
        videoView.setVideoPath(videoUrl);
        videoView.setLocalImg(videoUrl);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Complete behaves exactly like back: it closes the page without setting a result.
        complete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
