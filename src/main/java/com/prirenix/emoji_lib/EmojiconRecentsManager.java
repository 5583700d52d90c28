/*
 * Keeps the recently picked emoji in memory in a single shared instance. The list is loaded once
 * from SharedPreferences when the instance is created and written back as a whole after each push.
 * Entries are stored as one string of emoji joined by the separator.
 */
package com.prirenix.emoji_lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prirenix.emoji_lib.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * The last MAX_RECENTS emoji picked, newest first, kept in SharedPreferences.
 */
public class EmojiconRecentsManager {

	private static final String PREFERENCE_NAME = "emojicon";
	private static final String PREF_RECENTS = "recent_emojis";
	private static final String SEPARATOR = "~";
	/**
	 * The recents page shows this many.
	 */
	private static final int MAX_RECENTS = 20;

	private static EmojiconRecentsManager instance;

	private SharedPreferences preferences;
	private List<Emojicon> recents = new ArrayList<Emojicon>();

	private EmojiconRecentsManager(Context context) {
		preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Empty pieces, such as those from an empty stored string, are skipped.
		for (String emoji : TextUtils.split(preferences.getString(PREF_RECENTS, ""), SEPARATOR)) {
			if (emoji.length() > 0) {
				recents.add(Emojicon.fromChars(emoji));
			}
		}
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance. Later callers' contexts
	 * are ignored, and the application context is kept so the instance does not hold on to one
	 * screen.
	 */
	public static synchronized EmojiconRecentsManager getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiconRecentsManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Puts the emoji first; an earlier entry of it is dropped, and so is the oldest beyond
	 * MAX_RECENTS.
	 */
	public void push(Emojicon emojicon) {
		// The loop runs backwards so a removal does not skip the next entry. Entries are compared
		// by their text, so every earlier copy is dropped.
		for (int i = recents.size() - 1; i >= 0; i--) {
			if (recents.get(i).getEmoji().equals(emojicon.getEmoji())) {
				recents.remove(i);
			}
		}
		recents.add(0, emojicon);
		while (recents.size() > MAX_RECENTS) {
			recents.remove(recents.size() - 1);
		}
		List<String> emojis = new ArrayList<String>();
		for (Emojicon recent : recents) {
			emojis.add(recent.getEmoji());
		}
		// apply writes in the background; the in-memory list is already current for readers.
		preferences.edit().putString(PREF_RECENTS, TextUtils.join(SEPARATOR, emojis)).apply();
	}

	public int size() {
		return recents.size();
	}

	/**
	 * Index 0 is the newest emoji.
	 */
	public Emojicon get(int index) {
		return recents.get(index);
	}
}
