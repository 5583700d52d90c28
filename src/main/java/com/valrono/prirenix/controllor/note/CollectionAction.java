/*
 * Pages a user's collected notes by id and page number rather than a next-id cursor, and keeps no
 * cache; it returns an empty list rather than null.
 */
package com.valrono.prirenix.controllor.note;

import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.CommonUrl;

import java.util.Collections;
import java.util.List;

public class CollectionAction extends NoteControllerAction {

	public String getUrl() {
		return CommonUrl.getUserCollectionNotesUrl(id, pageNo, PAGESIZE);
	}

	@Override
	public List<NoteData> getCachedNoteData() {
		return Collections.emptyList();
	}

	@Override
	public void cachedNote(NoteData noteData) {

	}
}
