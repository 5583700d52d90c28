package com.valrono.prirenix.bean.user;

/**
 * A relationship row of the friends cache: the account user it belongs to.
 */
public class RelationshipInfo {

    private long userId;

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
