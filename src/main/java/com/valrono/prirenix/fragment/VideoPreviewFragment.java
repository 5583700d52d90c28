/*
 * Shows a preview player for one note attachment: an IjkVideoView driven by an XYMediaController,
 * loaded with the attachment's image and video URLs. The URLs come from a NoteAttacheInfo given
 * through setAttacheInfo before the view is created. If the fragment is re-created without it,
 * they come from the bundle that onSaveInstanceState wrote. The title and danmu toggle are hidden,
 * and the video view is destroyed in onDestroy.
 */
package com.valrono.prirenix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.note.NoteAttacheInfo;
import com.valrono.prirenix.video.IjkVideoView;
import com.valrono.prirenix.video.XYMediaController;

public class VideoPreviewFragment extends BaseStateFragment {


    @ViewInject(R.id.video_view)
    private IjkVideoView videoView;
    @ViewInject(R.id.video_controller)
    private XYMediaController mediaController;
    private NoteAttacheInfo attacheInfo;
    private static final String KEY_IMAGE_URL = "attache_image_url";
    private static final String KEY_VIDEO_URL = "attache_video_url";
    private String imageUrl;
    private String videoUrl;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.video_preview_fragment, null);
        ViewUtils.inject(this, view);
        // The attachment object itself is not saved, so after re-creation only the two URLs are
        // left, and they are used only when attacheInfo is still null.
        if (attacheInfo == null && savedInstanceState != null) {
            imageUrl = savedInstanceState.getString(KEY_IMAGE_URL);
            videoUrl = savedInstanceState.getString(KEY_VIDEO_URL);
        }
        setVideoView();
        return view;
    }

    private void setVideoView() {
        if (attacheInfo != null) {
            imageUrl = attacheInfo.getImageUrl();
            videoUrl = attacheInfo.getVideoUrl();
        }
        // The controller is attached and the preview image set before the video path is given.
        videoView.setMediaController(mediaController);
        videoView.setPreviewImg(imageUrl);
        mediaController.setShowTitleView(false);
        videoView.setVideoPath(videoUrl);
        mediaController.setGoneDanmuToggleView();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // URLs are refreshed from the attachment before saving, so the bundle matches whatever
        // attachment is current.
        if (attacheInfo != null) {
            imageUrl = attacheInfo.getImageUrl();
            videoUrl = attacheInfo.getVideoUrl();
        }
        outState.putString(KEY_IMAGE_URL, imageUrl);
        outState.putString(KEY_VIDEO_URL, videoUrl);
    }

    public void setAttacheInfo(NoteAttacheInfo attacheInfo) {
        this.attacheInfo = attacheInfo;
    }
}
