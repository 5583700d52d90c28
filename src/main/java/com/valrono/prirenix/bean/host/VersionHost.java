/*
 * Host settings for one appVersion: a defaultHost and a map from channel key to ChannelHost.
 * Nothing here chooses between the two.
 */
package com.valrono.prirenix.bean.host;

import java.util.Map;

public class VersionHost {

    private int appVersion;
    
    private ChannelHost defaultHost;
    
    /**
     * A key with no entry in the map gives null, and defaultHost is a separate field that no code
     * here falls back to.
     */
    private Map<String, ChannelHost> channels;

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public ChannelHost getDefaultHost() {
        return defaultHost;
    }

    public void setDefaultHost(ChannelHost defaultHost) {
        this.defaultHost = defaultHost;
    }

    public Map<String, ChannelHost> getChannels() {
        return channels;
    }

    public void setChannels(Map<String, ChannelHost> channels) {
        this.channels = channels;
    }
    
}
