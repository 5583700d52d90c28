/*
 * Holds a system notice as the server sends it, with helpers that decode its content and turn its
 * time stamp into a month-and-day label.
 */
package com.valrono.prirenix.bean.Message;

import com.valrono.prirenix.utlis.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A system notice.
 */
public class Notice {
    private long noticeId;
    private long userId;
    private String content;
    // yyyyMMddHHmmss, like Dynamic
    private String time;
    private int readed;

    public long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public String getDecodeContent() {
        // getContent returns the stored text as it is, and this method returns it run through
        // CommonUtils.decode.
        return CommonUtils.decode(content);
    }

    /**
     * The time as month and day; empty when it does not parse.
     */
    public String getShowTime() {
        String showTime = "";
        try {
            // The string is read digit by digit: month digits 03 and day digits 05 give 03月05日. A
            // null or malformed time throws; the exception is caught and printed, and the method
            // returns the empty string.
            Date date = new SimpleDateFormat("yyyyMMddHHmmss").parse(time);
            showTime = new SimpleDateFormat("MM月dd日").format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showTime;
    }
}
