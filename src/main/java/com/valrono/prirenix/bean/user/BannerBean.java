/*
 * Extends CommonBean with the banner library pictures as Banner items. banners is null until it is
 * set.
 */
package com.valrono.prirenix.bean.user;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

/**
 * Reply of banner/getBanners.
 */
public class BannerBean extends CommonBean {
    private List<Banner> banners;

    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }
}
