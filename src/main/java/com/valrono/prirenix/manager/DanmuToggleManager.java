/*
 * Tracks the note ids whose danmu is closed, in an eagerly created singleton. init loads the ids
 * from a comma-separated preference string and strore writes them back in the same form.
 */
package com.valrono.prirenix.manager;

import android.content.Context;

import com.valrono.prirenix.utlis.PreferenceUtils;

import java.util.LinkedList;

public class DanmuToggleManager {
	private static DanmuToggleManager manager;
	private LinkedList<Long> noteIds;
	static {
		manager = new DanmuToggleManager();
	}

	private DanmuToggleManager() {
		noteIds = new LinkedList<Long>();
	}

	public static DanmuToggleManager getInstance() {
		return manager;
	}

	public void init(Context context) {
		String ids = PreferenceUtils.getClosedDanmuNoteIds(context);
		// Tokens that don't parse as a long are dropped by the empty catch, including the empty
		// token from a blank stored value.
		String[] noteId = ids.split(",");
		for (String id : noteId) {
			try {
				noteIds.add(Long.parseLong(id));
			} catch (Exception e) {
			}
		}
	}

	public void addClosedDanmuNoteId(long id) {
		// Evicts the oldest id first: with 51 ids stored, adding one removes the head and then
		// appends, so the list stays at 51.
		if (noteIds.size() > 50) {
			noteIds.removeFirst();
		}
		if (!noteIds.contains(id)) {
			noteIds.add(id);
		}
	}

	public void removeClosedDanmuNoteId(long id) {
		noteIds.remove(id);
	}

	public boolean isClosed(long id) {
		return noteIds.contains(id);
	}

	public void strore(Context context) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < noteIds.size(); i++) {
			builder.append(noteIds.get(i)).append(",");
		}
		// Drops the trailing comma, so ids 3 and 7 are saved as "3,7".
		if (builder.length() > 0) {
			builder.delete(builder.length() - 1, builder.length());
		}
		PreferenceUtils.setClosedDanmuNoteIds(context, builder.toString());
	}

	public void clear(Context context) {
		noteIds.clear();
		PreferenceUtils.setClosedDanmuNoteIds(context, "");
	}
}
