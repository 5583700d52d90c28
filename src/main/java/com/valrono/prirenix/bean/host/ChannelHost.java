/*
 * Pair of endpoint strings for one channel, dataApi and reportApi. Each one is set and read on its
 * own, with no checks.
 */
package com.valrono.prirenix.bean.host;

public class ChannelHost {

    private String dataApi;
    
    private String reportApi;

    public void setDataApi(String dataApi) {
        this.dataApi = dataApi;
    }

    public void setReportApi(String reportApi) {
        this.reportApi = reportApi;
    }
    
    public String getDataApi() {
        return dataApi;
    }
    
    public String getReportApi() {
        return reportApi;
    }
    
}
