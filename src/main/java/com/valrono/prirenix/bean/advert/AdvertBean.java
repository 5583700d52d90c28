package com.valrono.prirenix.bean.advert;

import com.valrono.prirenix.bean.CommonBean;

/**
 * Reply of advert/getCurrent; advert is null when there is none.
 */
public class AdvertBean extends CommonBean {
    private Advert advert;

    public Advert getAdvert() {
        return advert;
    }

    public void setAdvert(Advert advert) {
        this.advert = advert;
    }
}
