/*
 * One row of a credit summary: the rule code and name, the user, the credit total and the count
 * for that rule, and a timestamp. getStrTime formats the stored date through
 * CommonUtils.getRecordStrTime each time it is called, so toString shows only the raw number.
 */
package com.valrono.prirenix.bean.sumrecord;

import com.valrono.prirenix.utlis.CommonUtils;

/**
 * @desc 积分汇总
 */
public class SumRecord {
    private String creditRuleCode;
    private String creditRuleName;
    private long userId;
    //积分
    private int sumCredit;
    //次数
    private int sumCount;
    //创建时间
    private long date;

    public String getCreditRuleCode() {
        return creditRuleCode;
    }

    public void setCreditRuleCode(String creditRuleCode) {
        this.creditRuleCode = creditRuleCode;
    }

    public String getCreditRuleName() {
        return creditRuleName;
    }

    public void setCreditRuleName(String creditRuleName) {
        this.creditRuleName = creditRuleName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getSumCredit() {
        return sumCredit;
    }

    public void setSumCredit(int sumCredit) {
        this.sumCredit = sumCredit;
    }

    public int getSumCount() {
        return sumCount;
    }

    public void setSumCount(int sumCount) {
        this.sumCount = sumCount;
    }

    public long getDate() {
        return date;
    }

    /**
     * The text is worked out on every call and never stored, so a later setDate changes what this
     * returns next time.
     */
    public String getStrTime() {
        return CommonUtils.getRecordStrTime(date);
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public String toString() {
        // Entries are joined by commas without spaces, unlike the other toString methods in these
        // beans.
        return "SumRecord{" +
                "creditRuleCode='" + creditRuleCode + '\'' +
                ",creditRuleName='" + creditRuleName + '\'' +
                ",userId=" + userId +
                ",sumCredit=" + sumCredit +
                ",sumCount=" + sumCount +
                ",date=" + date +
                '}';
    }
}
