package com.valrono.prirenix.bean.user;

import com.valrono.prirenix.bean.CommonBean;

/**
 * Reply of user/updateBanner.
 */
public class UpdateBannerBean extends CommonBean {
}
