/*
 * Holds one guide of a class list: id, title, a main image, thumbnail addresses and two flags for
 * summary and video, set through setters and read through getters.
 */
package com.valrono.prirenix.bean.gl;

import java.util.List;

/**
 * A guide in a guide class list.
 */
public class GlRaider {
    private String absId;
    private String abstitle;
    private String absImage;
    /**
     * Null until setThumbnail runs.
     */
    private List<String> thumbnail;
    private boolean hasSummary;
    private boolean hasVedio;

    public String getAbsId() {
        return absId;
    }

    public void setAbsId(String absId) {
        this.absId = absId;
    }

    public String getAbstitle() {
        return abstitle;
    }

    public void setAbstitle(String abstitle) {
        this.abstitle = abstitle;
    }

    public String getAbsImage() {
        return absImage;
    }

    public void setAbsImage(String absImage) {
        this.absImage = absImage;
    }

    public List<String> getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(List<String> thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setHasSummary(boolean hasSummary) {
        this.hasSummary = hasSummary;
    }

    public void setHasVedio(boolean hasVedio) {
        this.hasVedio = hasVedio;
    }

    /**
     * The flags are read through hasSummary and hasVedio rather than is or get names, and default
     * to false.
     */
    public boolean hasSummary() {
        return hasSummary;
    }

    public boolean hasVedio() {
        return hasVedio;
    }
}
