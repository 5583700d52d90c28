/*
 * Plain data holder for a private message summary: sender and receiver user ids, message text, a
 * count, a time value and the message id, each with a getter and setter.
 */
package com.valrono.prirenix.bean.pm;

public class PmData {

    private long recvUserId;
    private String pmContent;
    private int pmCount;
    private long time;
    private long pmId;

    public long getRecvUserId() {
        return recvUserId;
    }

    public void setRecvUserId(long recvUserId) {
        this.recvUserId = recvUserId;
    }

    public String getPmContent() {
        return pmContent;
    }

    public void setPmContent(String pmContent) {
        this.pmContent = pmContent;
    }

    public int getPmCount() {
        return pmCount;
    }

    public void setPmCount(int pmCount) {
        this.pmCount = pmCount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setPmId(long pmId) {
        this.pmId = pmId;
    }

    public long getPmId() {
        return pmId;
    }

    public void setSendUserId(long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public long getSendUserId() {
        return sendUserId;
    }

    private long sendUserId;

    /**
     * Prints only receiver, content, count and time; pmId and sendUserId do not appear in the
     * output.
     */
    @Override
    public String toString() {
        return "PmData{" +
                "recvUserId=" + recvUserId +
                ", pmContent='" + pmContent + '\'' +
                ", pmCount=" + pmCount +
                ", time=" + time +
                '}';
    }

}
