/*
 * Pages the notes of a topic, given by id, by page number with list type 2; NewTopicAction uses
 * type 1 with a next-id cursor instead. Nothing is cached.
 */
package com.valrono.prirenix.controllor.note;

import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.CommonUrl;

import java.util.List;

public class HotTopicNoteAction extends NoteControllerAction {
	private int typeHot = 2;
	@Override
	public String getUrl() {
		return CommonUrl.getNoteByTopicIdUrl(id, pageNo, PAGESIZE, typeHot);
	}

	@Override
	public List<NoteData> getCachedNoteData() {
		return null;
	}

	@Override
	public void cachedNote(NoteData noteData) {
		
	}

}
