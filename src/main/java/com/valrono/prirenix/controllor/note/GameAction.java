/*
 * Pages the notes of one game, given by id, using the pageNextId cursor, and keeps no cache:
 * getCachedNoteData returns null and cachedNote stores nothing.
 */
package com.valrono.prirenix.controllor.note;

import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.CommonUrl;

import java.util.List;

public class GameAction extends NoteControllerAction {

	@Override
	public String getUrl() {
		return CommonUrl.getGameNoteUrl(id, pageNextId, PAGESIZE);
	}

	@Override
	public List<NoteData> getCachedNoteData() {
		return null;
	}

	@Override
	public void cachedNote(NoteData noteData) {
	}

}
