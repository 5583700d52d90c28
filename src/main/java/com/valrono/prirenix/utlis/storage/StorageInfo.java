/*
 * Pairs a target file with the root of the volume it lives on. getFile and getPath describe the
 * target, while isFull and getFreeSize ask FileUtils about the volume.
 */
package com.valrono.prirenix.utlis.storage;

import java.io.File;

public class StorageInfo {

    private File file;

    private File SDCardFile;

    public StorageInfo(File SDCardFile, File file) {
        super();
        this.file = file;
        this.SDCardFile = SDCardFile;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isFull() {
        return FileUtils.isFileFull(SDCardFile);
    }

    public long getFreeSize() {
        // A null volume counts as zero free bytes, while isFull passes a null volume straight on
        // to FileUtils.
        return SDCardFile == null ? 0 : FileUtils.getFileFreeSize(SDCardFile);
    }

    public String getPath() {
        // A null file gives an empty path rather than null.
        return file == null ? "" : file.getPath();
    }
}
