/*
 * Response wrapper for a list of notes, with geo info, extended user info and attachments kept in
 * four separate lists inside Data; nothing here links an entry in one list to an entry in another.
 * Data is a non-static inner class bound to its enclosing NoteInfoListBean.
 */
package com.valrono.prirenix.bean.note;

import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.user.UserExtInfo;

import java.util.ArrayList;
import java.util.List;

public class NoteInfoListBean extends CommonBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data{

        /**
         * Each list starts empty rather than null, so reading it before any setter runs yields an
         * empty list; a setter can still replace it with null.
         */
        private List<NoteInfo> notes = new ArrayList<>();
        private List<NoteGeoInfo> noteGeos = new ArrayList<>();
        private List<UserExtInfo> userExts = new ArrayList<>();

        public List<NoteInfo> getNotes() {
            return notes;
        }

        public void setNotes(List<NoteInfo> notes) {
            this.notes = notes;
        }

        public List<NoteGeoInfo> getNoteGeos() {
            return noteGeos;
        }

        public void setNoteGeos(List<NoteGeoInfo> noteGeos) {
            this.noteGeos = noteGeos;
        }

        public List<UserExtInfo> getUserExts() {
            return userExts;
        }

        public void setUserExts(List<UserExtInfo> userExts) {
            this.userExts = userExts;
        }

        public List<NoteAttacheInfo> getNoteAttaches() {
            return noteAttaches;
        }

        public void setNoteAttaches(List<NoteAttacheInfo> noteAttaches) {
            this.noteAttaches = noteAttaches;
        }

        private List<NoteAttacheInfo> noteAttaches = new ArrayList<>();

        @Override
        public String toString() {
            return "Data{" +
                    "notes=" + notes +
                    ", noteGeos=" + noteGeos +
                    ", userExts=" + userExts +
                    ", noteAttaches=" + noteAttaches +
                    '}';
        }
    }
}
