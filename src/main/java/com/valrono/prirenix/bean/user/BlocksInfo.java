package com.valrono.prirenix.bean.user;

/**
 * A user the current user has blocked.
 */
public class BlocksInfo {
    private long blockUserId;

    public long getBlockUserId() {
        return blockUserId;
    }

    public void setBlockUserId(long blockUserId) {
        this.blockUserId = blockUserId;
    }
}
