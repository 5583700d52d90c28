/*
 * Base for note list actions: setParams stores the paging inputs, subclasses turn them into a URL
 * with 21 notes per page, and caching is left to getCachedNoteData and cachedNote.
 */
package com.valrono.prirenix.controllor.note;

import com.valrono.prirenix.controllor.XAction;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.database.NoteCache;

import java.util.List;

public abstract class NoteControllerAction implements XAction {
	protected int PAGESIZE = 21;
	protected int pageNo;
	protected long id;
	protected long pageNextId;
	protected NoteCache dbCache;

	public void setParams(long pageNextId, NoteCache dbCache) {
		this.pageNextId = pageNextId;
		this.dbCache = dbCache;
	}

	public void setParams(long id, long pageNextId, NoteCache dbCache) {
		this.id = id;
		this.pageNextId = pageNextId;
		this.dbCache = dbCache;
	}

	/**
	 * Java chooses this overload only when the second argument is an int: setParams(5L, 2, cache)
	 * sets pageNo, while setParams(5L, 2L, cache) sets pageNextId. This overload does not store
	 * dbCache.
	 */
	public void setParams(long id, int pageNo, NoteCache dbCache) {
		this.id = id;
		this.pageNo = pageNo;
	}

	public abstract List<NoteData> getCachedNoteData();

	public boolean shouldCachedData() {
		// True only when pageNextId is exactly 1.
		return pageNextId == 1;
	}

	public abstract void cachedNote(NoteData noteData);
}
