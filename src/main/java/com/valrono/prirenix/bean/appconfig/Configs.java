/*
 * Holds server-sent visibility switches as raw strings; no parsing happens here, so callers
 * interpret the values themselves.
 */
package com.valrono.prirenix.bean.appconfig;

/**
 * 服务器配置信息
 */
public class Configs {
    /**
     * 游戏排行榜是否可见
     */
    private String discover_ranking_game_visible;
    /**
     * Kept as a String like the ranking flag; this class never checks which values it holds.
     */
    private String discover_hot_gl_visible;

    public String getDiscover_ranking_game_visible() {
        return discover_ranking_game_visible;
    }

    public void setDiscover_ranking_game_visible(String discover_ranking_game_visible) {
        this.discover_ranking_game_visible = discover_ranking_game_visible;
    }

    public String getDiscover_hot_gl_visible() {
        return discover_hot_gl_visible;
    }

    public void setDiscover_hot_gl_visible(String discover_hot_gl_visible) {
        this.discover_hot_gl_visible = discover_hot_gl_visible;
    }

}
