package com.prirenix.emoji_lib;

import android.content.Context;

import com.prirenix.emoji_lib.emoji.Emojicon;

/**
 * Told of each emoji the user picks.
 */
public interface EmojiconRecents {

	void addRecentEmoji(Context context, Emojicon emojicon);
}
