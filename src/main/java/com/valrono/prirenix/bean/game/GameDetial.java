/*
 * Response bean bundling a game, its device info, a GlInfo and a list of screenshots on top of
 * CommonBean. The constructor starts screenshots as an empty ArrayList, so it reads as empty
 * rather than null unless setScreenshots later stores null.
 */
package com.valrono.prirenix.bean.game;

import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.gl.GlInfo;

import java.util.ArrayList;
import java.util.List;

public class GameDetial extends CommonBean {

    private Game game;
    private Device device;
    private GlInfo glInfo;
    private List<ScreenShotBean> screenshots;

    public GameDetial() {
        screenshots = new ArrayList<ScreenShotBean>();
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public List<ScreenShotBean> getScreenshots() {
        return screenshots;
    }

    /**
     * Stores the given list reference itself rather than a copy, so later changes to that list
     * show through getScreenshots.
     */
    public void setScreenshots(List<ScreenShotBean> screenshots) {
        this.screenshots = screenshots;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public GlInfo getGlInfo() {
        return glInfo;
    }

    public void setGlInfo(GlInfo glInfo) {
        this.glInfo = glInfo;
    }

    /**
     * glInfo is left out of the text.
     */
    @Override
    public String toString() {
        return "GameDetial{" +
                "game=" + game +
                ", device=" + device +
                ", screenshots=" + screenshots +
                '}';
    }
}
