/*
 * Applies one shared setup to an xUtils HttpUtils client: response caching off, a 5000 ms timeout
 * and one retry after a failed request.
 */
package com.valrono.prirenix.utlis.http;

import com.lidroid.xutils.HttpUtils;

/**
 * Http request 请求配置参数类
 */
public class ConfigHttp {


    public static void config(HttpUtils http) {
        http.configHttpCacheSize(0); // 关闭缓存

        http.configTimeout(DEFAULT_TIME_OUT); // 设置全局超时时间
        http.configRequestRetryCount(1); // 设置请求失败后的重试次数
    }

    private static final int DEFAULT_TIME_OUT = 5 * 1000; // 默认超时时间


}
