/*
 * Top of the host configuration: a list of VersionHost entries, each with its own app version,
 * stored by reference.
 */
package com.valrono.prirenix.bean.host;

import java.util.List;

public class HostBean {

    private List<VersionHost> list;

    public List<VersionHost> getList() {
        return list;
    }
    
    public void setList(List<VersionHost> list) {
        this.list = list;
    }
    
}
