/*
 * Keeps a video view and its media controller together in one object, registered with ObjectConfig
 * under a random UUID key returned by getConfigKey. Registration happens in the constructor,
 * before either setter runs, so anything looking it up may see null view or controller until they
 * are filled. unRegist removes it.
 */
package com.valrono.prirenix.data;

import com.valrono.prirenix.action.ObjectConfig;
import com.valrono.prirenix.video.IjkVideoView;
import com.valrono.prirenix.video.XYMediaController;

import java.util.UUID;

public class VideoHolder implements ObjectConfig.Configable{

    private IjkVideoView videoView;
    private XYMediaController controller;

    private String key;

    public VideoHolder() {
        key = UUID.randomUUID().toString();
        regist();
    }

    @Override
    public void regist() {
        ObjectConfig.registerObj(this);
    }

    @Override
    public void unRegist() {
        ObjectConfig.unRegisterObj(this);
    }

    @Override
    public String getConfigKey() {
        return key;
    }

    public IjkVideoView getVideoView() {
        return videoView;
    }

    public void setVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
    }

    public XYMediaController getController() {
        return controller;
    }

    public void setController(XYMediaController controller) {
        this.controller = controller;
    }
}
