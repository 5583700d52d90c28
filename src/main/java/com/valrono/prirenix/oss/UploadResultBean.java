package com.valrono.prirenix.oss;

/**
 * A finished part of a resumable upload, one JSON line of the record file.
 */
public class UploadResultBean {
    private int partNumber;
    private String eTag;

    public int getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }
}
