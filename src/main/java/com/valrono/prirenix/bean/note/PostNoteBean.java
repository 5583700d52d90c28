/*
 * Maps the reply to posting a note: the shared CommonBean fields plus a nested Data with the id of
 * the new note, 0 until set.
 */
package com.valrono.prirenix.bean.note;

import com.valrono.prirenix.bean.CommonBean;

/**
 * Reply of posting a note: the new note id.
 */
public class PostNoteBean extends CommonBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private long noteId;

        public long getNoteId() {
            return noteId;
        }

        public void setNoteId(long noteId) {
            this.noteId = noteId;
        }
    }
}
