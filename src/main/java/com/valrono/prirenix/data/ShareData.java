/*
 * Holds the list of share media and the Activity for one share action. The constructor registers
 * the object with ObjectConfig under a random UUID key, which getConfigKey returns, so callers set
 * the fields after construction and call unRegist to remove it again.
 */
package com.valrono.prirenix.data;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valrono.prirenix.action.ObjectConfig;

import java.util.List;
import java.util.UUID;

public class ShareData implements ObjectConfig.Configable {


    private String key ;
    private List<SHARE_MEDIA> shareType;
    private Activity activity;

    public ShareData() {
        // The key is assigned before regist so the object already reports its key through
        // getConfigKey when it is registered.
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

    public List<SHARE_MEDIA> getShareType() {
        return shareType;
    }

    public void setShareType(List<SHARE_MEDIA> shareType) {
        this.shareType = shareType;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
