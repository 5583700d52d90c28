/*
 * Read-only data for one bubble that DanmuView positions, styles and displays.
 */
package com.valrono.prirenix.component.danmu;

public interface IDanmuData {
    public long getId();
    public String getPhoto();
    public String getCommet();
    public float[] getPosition();
    public boolean getLike();
    public int getDirection();
}
