package com.valrono.prirenix.bean.game;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

/**
 * Reply with a list of games; currentTime is the version to ask with next time.
 */
public class FollowGameList extends CommonBean {
    private List<Game> games;
    private String currentTime;

    public List<Game> getGames() {
        return games;
    }

    public void setGames(List<Game> games) {
        this.games = games;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }
}
