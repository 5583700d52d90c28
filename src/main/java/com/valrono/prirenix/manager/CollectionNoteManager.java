/*
 * Keeps the ids of collected notes in memory, backed by a NoteCollectionCache, along with a
 * separate in-memory list of collected NoteData objects. init must run before addNote, deleteNote
 * or deleteAll, because it creates the cache. It loads the stored ids on a background thread, so
 * lookups made before that thread finishes may miss ids.
 */
package com.valrono.prirenix.manager;

import android.content.Context;

import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.database.NoteCollectionCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionNoteManager {
	private List<Long> noteIds;
	private NoteCollectionCache cache;
	private boolean isNoteidsGot;
	private List<NoteData> collectionDatas;
	private static CollectionNoteManager manager;

	private CollectionNoteManager() {
		// Synchronized because init's loader thread and callers on other threads can write this
		// list at the same time.
		noteIds = Collections.synchronizedList(new ArrayList<Long>());
		collectionDatas = new ArrayList<NoteData>();
	}

	public static CollectionNoteManager getInstance() {
		if (manager == null) {
			manager = new CollectionNoteManager();
		}
		return manager;
	}

	public void init(final Context context) {
		cache = new NoteCollectionCache(context.getApplicationContext());
		new Thread() {
			public void run() {
				List<Long> ids = cache.getAllNotes();
				noteIds.addAll(ids);
			};
		}.start();
	}

	public boolean getNoteIsCollectioned(long id) {
		return noteIds.contains(id);
	}

	public void addNote(long id) {
		// Holding the list's lock makes the contains check, the add and the cache write one step,
		// so an id is stored only once.
		synchronized (noteIds) {
			if (!noteIds.contains(id)) {
				noteIds.add(id);
				cache.addNote(id);
			}
		}
	}

	public void deleteNote(long id) {
		noteIds.remove(id);
		cache.deleteNote(id);
	}

	public void addCollectionNote(NoteData note) {
		if (!collectionDatas.contains(note)) {
			collectionDatas.add(note);
		}
	}

	public void removeNoteData(NoteData note) {
		if (collectionDatas.contains(note)) {
			collectionDatas.remove(note);
		}
	}

	public List<NoteData> getAllCollectionNote() {
		return collectionDatas;
	}

	public void clearCollectionNote() {
		collectionDatas.clear();
	}

	/**
	 * Clears only the persistent cache, while noteIds and collectionDatas keep their entries.
	 */
	public void deleteAll() {
		cache.clear();
	}

}
