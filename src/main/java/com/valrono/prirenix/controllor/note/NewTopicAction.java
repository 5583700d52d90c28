/*
 * Pages the notes of a topic, given by id, by the pageNextId cursor with list type 1;
 * HotTopicNoteAction uses type 2 with page numbers instead. Nothing is cached.
 */
package com.valrono.prirenix.controllor.note;

import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.CommonUrl;

import java.util.List;

public class NewTopicAction extends NoteControllerAction {
	private int typeNew = 1;
	@Override
	public String getUrl() {
		return CommonUrl.getNoteByTopicIdUrl(id, pageNextId, PAGESIZE, typeNew);
	}

	@Override
	public List<NoteData> getCachedNoteData() {
		return null;
	}

	@Override
	public void cachedNote(NoteData noteData) {
	}

}
