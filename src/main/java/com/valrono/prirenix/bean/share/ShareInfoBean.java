package com.valrono.prirenix.bean.share;

import com.valrono.prirenix.bean.CommonBean;

/**
 * Reply of share/share.
 */
public class ShareInfoBean extends CommonBean {
}
