package com.valrono.prirenix.bean.rank;

import com.valrono.prirenix.bean.user.UserExtInfo;

/**
 * One entry of a user ranking: the user, and the count it is ranked by.
 */
public class RankUserInfo extends UserExtInfo {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
