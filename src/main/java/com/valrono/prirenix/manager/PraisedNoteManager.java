/*
 * Keeps two bounded, persisted lists of note ids, one praised and one hated, in a lazily created
 * singleton. Adding an id to one list also removes it from the other, so a new vote replaces the
 * opposite one. init loads both lists from preferences, and store writes them back as
 * comma-separated strings.
 */
package com.valrono.prirenix.manager;

import android.content.Context;

import com.valrono.prirenix.utlis.PreferenceUtils;

import java.util.LinkedList;

public class PraisedNoteManager {
	private LinkedList<Long> list;
	private LinkedList<Long> hates;
	private static PraisedNoteManager manager;

	private PraisedNoteManager() {
		list = new LinkedList<Long>();
		hates = new LinkedList<Long>();
	}

	public static PraisedNoteManager getInstance() {
		if (manager == null) {
			manager = new PraisedNoteManager();
		}
		return manager;
	}

	public void init(Context context) {
		String ids = PreferenceUtils.getPraisedIds(context);
		list.addAll(getIdList(ids));
		String hateIds = PreferenceUtils.getHateIds(context);
		hates.addAll(getIdList(hateIds));
	}

	/**
	 * Splits on commas and skips any token that is not a valid long, so a blank or damaged value
	 * gives an empty list.
	 */
	private LinkedList<Long> getIdList(String ids) {
		String[] split = ids.split(",");
		LinkedList<Long> list = new LinkedList<Long>();
		for (String idStr : split) {
			try {
				list.add(Long.parseLong(idStr));
			} catch (Exception e) {
			}
		}
		return list;
	}

	public void addPraisedNoteId(long id) {
		// Once the list holds 51 ids, each add first drops the oldest, which keeps it at 51;
		// addHateNoteId caps the hated list the same way.
		if (list.size() > 50) {
			list.removeFirst();
		}
		list.add(id);
		hates.remove(id);
	}

	public boolean isPraised(long id) {
		return list.contains(id);

	}

	public void addHateNoteId(long id) {
		if (hates.size() > 50) {
			hates.removeFirst();
		}
		hates.add(id);
		list.remove(id);
	}

	public boolean isHate(long id) {
		return hates.contains(id);

	}

	public void store(Context context) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			builder.append(list.get(i)).append(",");
		}
		// Drops the trailing comma, so praised ids 5 and 9 are saved as "5,9"; the hated list
		// below is written the same way under its own key.
		if (builder.length() > 0) {
			builder.delete(builder.length() - 1, builder.length());
		}
		PreferenceUtils.setPraisedIds(context, builder.toString());
		builder = new StringBuilder();
		for (int i = 0; i < hates.size(); i++) {
			builder.append(hates.get(i)).append(",");
		}
		if (builder.length() > 0) {
			builder.delete(builder.length() - 1, builder.length());
		}
		PreferenceUtils.setHateIds(context, builder.toString());
	}

	public void clear(Context context) {
		list.clear();
		hates.clear();
		PreferenceUtils.setPraisedIds(context, "");
		PreferenceUtils.setHateIds(context, "");
	}

}
