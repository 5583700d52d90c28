/*
 * Response wrapper for a single note: besides what CommonBean carries, its Data holds the note
 * itself, its geo info, extended user info and the list of attachments. Data is a non-static inner
 * class, so every Data instance is tied to an enclosing NoteBean and cannot be created on its own.
 */
package com.valrono.prirenix.bean.note;

import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.user.UserExtInfo;

import java.util.List;

public class NoteBean extends CommonBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data{
        private NoteInfo note;
        private NoteGeoInfo noteGeo;
        private UserExtInfo userExt;
        /**
         * Not initialised, so it stays null when no attachments are set; callers must check before
         * iterating.
         */
        private List<NoteAttacheInfo> noteAttaches;

        public NoteInfo getNote() {
            return note;
        }

        public void setNote(NoteInfo note) {
            this.note = note;
        }

        public NoteGeoInfo getNoteGeo() {
            return noteGeo;
        }

        public void setNoteGeo(NoteGeoInfo noteGeo) {
            this.noteGeo = noteGeo;
        }

        public UserExtInfo getUserExt() {
            return userExt;
        }

        public void setUserExt(UserExtInfo userExt) {
            this.userExt = userExt;
        }

        public List<NoteAttacheInfo> getNoteAttaches() {
            return noteAttaches;
        }

        public void setNoteAttaches(List<NoteAttacheInfo> noteAttaches) {
            this.noteAttaches = noteAttaches;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "note=" + note +
                    ", noteGeo=" + noteGeo +
                    ", userExt=" + userExt +
                    ", noteAttaches=" + noteAttaches +
                    '}';
        }
    }
}
