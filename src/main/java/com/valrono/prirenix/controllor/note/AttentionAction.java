/*
 * Pages subscribed notes by the pageNextId cursor, with 3 as the first URL argument, and keeps no
 * cache: getCachedNoteData returns null and cachedNote stores nothing.
 */
package com.valrono.prirenix.controllor.note;

import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.utlis.CommonUrl;

import java.util.List;

public class AttentionAction extends NoteControllerAction {

	@Override
	public String getUrl() {
		return CommonUrl.getUserSubscribeNoteUrl(3, pageNextId, PAGESIZE);
	}

	@Override
	public List<NoteData> getCachedNoteData() {
		return null;
	}

	@Override
	public void cachedNote(NoteData noteData) {
	}

}
