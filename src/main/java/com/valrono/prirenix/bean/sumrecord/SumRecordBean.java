/*
 * Carries the list of SumRecord rows on top of the shared CommonBean response fields; the list is
 * null until set.
 */
package com.valrono.prirenix.bean.sumrecord;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

/**
 * @desc 返回结果汇总
 */
public class SumRecordBean extends CommonBean {

    private List<SumRecord> summaryRecords;

    public List<SumRecord> getSummaryRecords() {
        return summaryRecords;
    }

    public void setSummaryRecords(List<SumRecord> summaryRecords) {
        this.summaryRecords = summaryRecords;
    }
}
