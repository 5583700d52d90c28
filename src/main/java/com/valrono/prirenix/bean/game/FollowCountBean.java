package com.valrono.prirenix.bean.game;

import com.valrono.prirenix.bean.CommonBean;

import java.util.Map;

/**
 * Reply of game/getGamesFollowCount: follow count by game id.
 */
public class FollowCountBean extends CommonBean {
    private Map<Long, Integer> data;

    public Map<Long, Integer> getData() {
        return data;
    }

    public void setData(Map<Long, Integer> data) {
        this.data = data;
    }
}
