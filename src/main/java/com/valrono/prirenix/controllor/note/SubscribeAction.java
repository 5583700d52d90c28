/*
 * Pages notes from getUserSubscribeNoteUrl with first argument 1 plus inherited pageNextId and
 * PAGESIZE; getCachedNoteData returns null and cachedNote does nothing.
 */
package com.valrono.prirenix.controllor.note;

import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.CommonUrl;

import java.util.List;

public class SubscribeAction extends NoteControllerAction {

    @Override
    public List<NoteData> getCachedNoteData() {
        return null;
    }

    @Override
    public void cachedNote(NoteData noteData) {

    }

    @Override
    public String getUrl() {
        return CommonUrl.getUserSubscribeNoteUrl(1,pageNextId, PAGESIZE);
    }

}
