// Stand-in for the Alibaba OSS v1 SDK: network settings.
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {
    private int connectTimeout = 30 * 1000;
    private int socketTimeout = 30 * 1000;
    private int maxConnections = 5;

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    /** How many transfers run at the same time. */
    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public int getMaxConnections() {
        return maxConnections;
    }
}
