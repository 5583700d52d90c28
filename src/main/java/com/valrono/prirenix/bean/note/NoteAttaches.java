/*
 * Plain data holder for a note attachment with the same fields as NoteAttacheInfo but without
 * Parcel support, image URL building or selection state. Identity is by id alone: equals and
 * hashCode ignore every other field, so two instances with the same id but different URLs or sizes
 * are equal and collapse to one entry in a HashSet or as a HashMap key.
 */
package com.valrono.prirenix.bean.note;

public class NoteAttaches {

    private int attachmentHeight;
    private long attachmentOriginSize;
    private String attachmentUrl;
    private int attachmentWidth;
    private String bucket;
    private long id;
    private long noteId;
    private int sort;
    private int tag;
    private String videoUrl;

    public int getAttachmentHeight() {
        return attachmentHeight;
    }

    public void setAttachmentHeight(int attachmentHeight) {
        this.attachmentHeight = attachmentHeight;
    }

    public long getAttachmentOriginSize() {
        return attachmentOriginSize;
    }

    public void setAttachmentOriginSize(long attachmentOriginSize) {
        this.attachmentOriginSize = attachmentOriginSize;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public int getAttachmentWidth() {
        return attachmentWidth;
    }

    public void setAttachmentWidth(int attachmentWidth) {
        this.attachmentWidth = attachmentWidth;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        return "NoteAttaches{" +
                "attachmentHeight=" + attachmentHeight +
                ", attachmentOriginSize=" + attachmentOriginSize +
                ", attachmentUrl='" + attachmentUrl + '\'' +
                ", attachmentWidth=" + attachmentWidth +
                ", bucket='" + bucket + '\'' +
                ", id=" + id +
                ", noteId=" + noteId +
                ", sort=" + sort +
                ", tag=" + tag +
                ", videoUrl='" + videoUrl + '\'' +
                '}';
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a subclass instance never equals a NoteAttaches
        // even with the same id.
        if (o == null || getClass() != o.getClass()) return false;

        NoteAttaches that = (NoteAttaches) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, the same result as
        // Long.hashCode. Example: id 0x100000005 XOR 1 is 0x100000004, whose low 32 bits give 4.
        return (int) (id ^ (id >>> 32));
    }
}
