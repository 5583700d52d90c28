/*
 * Pages hot notes by the pageNextId cursor, and reads and writes them through the NoteCache given
 * in setParams, using getHotNotes and addHotNote.
 */
package com.valrono.prirenix.controllor.note;

import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.CommonUrl;

import java.util.List;

public class HotAction extends NoteControllerAction {

	public String getUrl() {
		return CommonUrl.getHotNoteUrl(pageNextId, PAGESIZE);
	}

	@Override
	public List<NoteData> getCachedNoteData() {
		return dbCache.getHotNotes();
	}

	@Override
	public void cachedNote(NoteData noteData) {
		dbCache.addHotNote(noteData);
	}
}
