/*
 * Holds one cell of the hot game row: the game id, its name, the bucket and path for its icon, and
 * whether the cell is the extra more cell.
 */
package com.valrono.prirenix.bean.game;

/**
 * A game in the hot game row; the last cell is the "more" cell.
 */
public class HotGame {
    private long gameId;
    private String name;
    private String icoBucket;
    private String icoUrl;
    /**
     * Defaults to false; only a setIsMore(true) call marks a cell as the more cell.
     */
    private boolean isMore;

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcoBucket() {
        return icoBucket;
    }

    public void setIcoBucket(String icoBucket) {
        this.icoBucket = icoBucket;
    }

    public String getIcoUrl() {
        return icoUrl;
    }

    public void setIcoUrl(String icoUrl) {
        this.icoUrl = icoUrl;
    }

    public boolean isMore() {
        return isMore;
    }

    public void setIsMore(boolean isMore) {
        this.isMore = isMore;
    }
}
