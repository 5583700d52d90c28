/*
 * Pages a note list by the pageNextId cursor with no id, and keeps no cache: getCachedNoteData
 * returns null and cachedNote stores nothing.
 */
package com.valrono.prirenix.controllor.note;

import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.CommonUrl;

import java.util.List;

public class LookTopicAction extends NoteControllerAction {

	@Override
	public String getUrl() {
		return CommonUrl.getLookNoteUrl(pageNextId, PAGESIZE);
	}

	@Override
	public List<NoteData> getCachedNoteData() {
		return null;
	}

	@Override
	public void cachedNote(NoteData noteData) {
		
	}

}
