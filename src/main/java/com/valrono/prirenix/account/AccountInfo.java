package com.valrono.prirenix.account;

/**
 * The current account: a signed-in user or a guest (join) user. AccountManager keeps one instance
 * and changes it in place.
 */
public class AccountInfo {
    private long userId;
    private String token;
    private String userName;
    private boolean isLoginUser;

    public AccountInfo(long userId, String token, String userName) {
        this.userId = userId;
        this.token = token;
        this.userName = userName;
    }

    /**
     * True when there is an account the server knows, guest or signed in: an id and a token.
     */
    public boolean isAvailable() {
        return userId > 0 && token != null && token.length() > 0;
    }

    public boolean isCurrentUser(long userId) {
        return this.userId == userId;
    }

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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isLoginUser() {
        return isLoginUser;
    }

    public void setIsLoginUser(boolean isLoginUser) {
        this.isLoginUser = isLoginUser;
    }
}
