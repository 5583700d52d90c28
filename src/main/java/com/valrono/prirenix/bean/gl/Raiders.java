/*
 * Holds one guide search hit as three strings: the guide id, its title and the title of its game,
 * set and read through plain accessors.
 */
package com.valrono.prirenix.bean.gl;

/**
 * A guide found by the guide search.
 */
public class Raiders {
    private String absId;
    private String abstitle;
    private String gameTitle;

    public String getAbsId() {
        return absId;
    }

    public void setAbsId(String absId) {
        this.absId = absId;
    }

    public String getAbstitle() {
        return abstitle;
    }

    public void setAbstitle(String abstitle) {
        this.abstitle = abstitle;
    }

    public String getGameTitle() {
        return gameTitle;
    }

    public void setGameTitle(String gameTitle) {
        this.gameTitle = gameTitle;
    }
}
