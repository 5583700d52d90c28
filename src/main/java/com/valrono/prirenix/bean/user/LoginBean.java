/*
 * Extends CommonBean with the logged-in account's id, token and UserExtInfo, as JoinBean and
 * RegisterBean do. It adds four id arrays, for followed topics, users and games and for collected
 * notes, plus the newSignup flag. The arrays are boxed Long[] and stay null until set, so a reader
 * must check for null before looping, and also for null elements.
 */
package com.valrono.prirenix.bean.user;

import com.valrono.prirenix.bean.CommonBean;

/**
 * Reply of a login: the account with what it follows and collects.
 */
public class LoginBean extends CommonBean {
    private long userId;
    private String token;
    private UserExtInfo userExt;
    /**
     * Each array holds ids only. The followed or collected objects themselves are not part of this
     * reply.
     */
    private Long[] topicFollows;
    private Long[] userFollows;
    private Long[] gameFollows;
    private Long[] noteCollections;
    // true for an account made by this login
    private boolean newSignup;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserExtInfo getUserExt() {
        return userExt;
    }

    public void setUserExt(UserExtInfo userExt) {
        this.userExt = userExt;
    }

    public Long[] getTopicFollows() {
        return topicFollows;
    }

    public void setTopicFollows(Long[] topicFollows) {
        this.topicFollows = topicFollows;
    }

    public Long[] getUserFollows() {
        return userFollows;
    }

    public void setUserFollows(Long[] userFollows) {
        this.userFollows = userFollows;
    }

    public Long[] getGameFollows() {
        return gameFollows;
    }

    public void setGameFollows(Long[] gameFollows) {
        this.gameFollows = gameFollows;
    }

    public Long[] getNoteCollections() {
        return noteCollections;
    }

    public void setNoteCollections(Long[] noteCollections) {
        this.noteCollections = noteCollections;
    }

    public void setNewSignup(boolean newSignup) {
        this.newSignup = newSignup;
    }

    public boolean isNewSignup() {
        return newSignup;
    }
}
