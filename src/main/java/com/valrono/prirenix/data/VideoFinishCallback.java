/*
 * Abstract callback whose subclasses implement onFinish, which takes a VideoHolder and a position.
 * Constructing one registers it with ObjectConfig under a random UUID key until unRegist is
 * called.
 */
package com.valrono.prirenix.data;

import com.valrono.prirenix.action.ObjectConfig;

import java.util.UUID;

public abstract class VideoFinishCallback implements ObjectConfig.Configable {

    private String key;

    public VideoFinishCallback() {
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

    public abstract void onFinish(VideoHolder holder, int position);
}
