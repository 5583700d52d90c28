/*
 * Holds one private message between a sending and a receiving user, with an unread count. Helpers
 * decode the stored content and format the millisecond time as month and day.
 */
package com.valrono.prirenix.bean.Message;

import com.valrono.prirenix.utlis.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A private message. time is in milliseconds; content is stored encoded.
 */
public class PrivateMessage {
    private long privateMessageId;
    private long sendUserId;
    private long recvUserId;
    private String content;
    private long time;
    private int unReadCount;
    // display time set by MessageController, null when not shown
    private String strTime;

    public long getPrivateMessageId() {
        return privateMessageId;
    }

    public void setPrivateMessageId(long privateMessageId) {
        this.privateMessageId = privateMessageId;
    }

    public long getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public long getRecvUserId() {
        return recvUserId;
    }

    public void setRecvUserId(long recvUserId) {
        this.recvUserId = recvUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }

    /**
     * Returns the raw time in milliseconds, the same value that getShowTime formats.
     */
    public long getLongTime() {
        return time;
    }

    public String getShowContent() {
        // getContent returns the encoded text as stored, and this method returns the decoded text
        // for display.
        return CommonUtils.decode(content);
    }

    public String getShowTime() {
        // Uses the device's default time zone, so a time on the 5th of March shows as 03月05日.
        // Unlike Notice, nothing is parsed here, so this never fails; a time of 0 gives the
        // epoch's month and day in that zone.
        return new SimpleDateFormat("MM月dd日").format(new Date(time));
    }
}
