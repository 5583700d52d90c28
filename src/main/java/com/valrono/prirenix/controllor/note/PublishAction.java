/*
 * Pages a user's notes from getUserNotesUrl using the inherited id, pageNextId and PAGESIZE; it
 * keeps no cache, returning null and ignoring cachedNote.
 */
package com.valrono.prirenix.controllor.note;

import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.CommonUrl;

import java.util.List;

public class PublishAction extends NoteControllerAction {

    @Override
    public List<NoteData> getCachedNoteData() {
        return null;
    }

    @Override
    public void cachedNote(NoteData noteData) {

    }

    @Override
    public String getUrl() {
        return CommonUrl.getUserNotesUrl(id, pageNextId, PAGESIZE);
    }


}
