/*
 * Record for one history entry: its own long id, a raiders id, the circle's id and name, and the
 * search text. Each field is set and read on its own, with no checks and no links between them.
 */
package com.valrono.prirenix.bean.gl;

public class RaidersHistory {
    private long id;
    
    /**
     * An int, unlike the long ids around it, so a value above Integer.MAX_VALUE cannot be held
     * here.
     */
    private int raidersId;
    
    private long raidersCircleId;
    
    private String raidersCircleName;
    
    /**
     * Null until set.
     */
    private String searchContent;
    
    public long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id= id;
    }
    
    public int getRaidersId() {
        return raidersId;
    }
    
    public void setRaidersId(int raidersId) {
        this.raidersId = raidersId;
    }
    
    public long getRaidersCircleId() {
        return raidersCircleId;
    }
    
    public void setRaidersCircleId(long raidersCircleId) {
        this.raidersCircleId = raidersCircleId;
    }
    
    public String getRaidersCircleName() {
        return raidersCircleName;
    }
    
    public void setRaidersCircleName(String raidersCircleName) {
        this.raidersCircleName = raidersCircleName;
    }
    
    public String getSearchContent() {
        return searchContent;
    }
    
    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }
}
