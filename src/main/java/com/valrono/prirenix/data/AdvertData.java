/*
 * Holds one advert and, on construction, registers itself with ObjectConfig under a fresh random
 * UUID as its config key; unRegist calls ObjectConfig.unRegisterObj.
 */
package com.valrono.prirenix.data;

import com.valrono.prirenix.action.ObjectConfig;
import com.valrono.prirenix.bean.advert.Advert;
import com.valrono.prirenix.utlis.storage.FileUtils;

import java.io.File;
import java.util.UUID;

/**
 * 广告
 */
public class AdvertData implements ObjectConfig.Configable{
    private String key;
    private Advert advert;

    public AdvertData() {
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

    public Advert getAdvert() {
        return advert;
    }

    public void setAdvert(Advert advert) {
        this.advert = advert;
    }

    public String getCachedImgPath(){

        // Joins the advert folder, the platform separator and the advert code, e.g. folder/code;
        // with no advert it returns "".
        return advert != null ? FileUtils.getAdvertPath().getPath()+ File.separator+advert.getAdvertCode() :"";
    }

}
