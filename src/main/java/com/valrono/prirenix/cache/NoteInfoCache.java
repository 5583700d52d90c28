/*
 * Single shared NoteInfo cache whose add carries a stored note's positive index over to the note
 * that replaces it.
 */
package com.valrono.prirenix.cache;

import com.valrono.prirenix.bean.note.NoteInfo;

public class NoteInfoCache extends AbstractCache<NoteInfo> {

	private static NoteInfoCache cache;

	private NoteInfoCache() {
	}

	public static NoteInfoCache getInstance() {
		if (cache == null) {
			cache = new NoteInfoCache();
		}
		return cache;
	}

	@Override
	public void add(Long key, NoteInfo noteInfo) {
		NoteInfo exit_note = this.get(key);
		// If the stored note has index 3, the new note is set to 3 before it replaces the old one.
		// An index of 0 or less is not copied, so the new note keeps its own index.
		if (exit_note != null) {
			if (exit_note.getIntIndex() > 0) {
				noteInfo.setIndex(exit_note.getIntIndex());
			}
		}
		super.add(key, noteInfo);
	}

	@Override
	public void delete(Long key) {
		super.delete(key);
	}

	@Override
	public void setCacheSize(int size) {
		super.setCacheSize(size);
	}
}
