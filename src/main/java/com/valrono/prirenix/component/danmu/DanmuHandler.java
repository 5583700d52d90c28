/*
 * Callback that receives each list of danmu entries a loader produces.
 */
package com.valrono.prirenix.component.danmu;

import java.util.List;

/**
 * 弹幕处理接口
 *
 */
public interface DanmuHandler {
    void setData(List<IDanmuData> data);
}
