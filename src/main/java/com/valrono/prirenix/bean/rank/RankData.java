/*
 * Groups one ranking's RankInfo entries with two integer markers, rankFlag and type, which are
 * stored and returned without being interpreted here.
 */
package com.valrono.prirenix.bean.rank;

import java.util.List;

public class RankData {
    private int rankFlag;
    private int type;
    private List<RankInfo> data;


    /**
     * The parameter is named rankType but its value goes into rankFlag.
     */
    public void setRankFlag(int rankType) {
        this.rankFlag = rankType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setData(List<RankInfo> data) {
        this.data = data;
    }

    public int getRankFlag() {
        return rankFlag;
    }

    public int getType() {
        return type;
    }

    public List<RankInfo> getData() {
        return data;
    }


}
