package com.prirenix.emoji_lib.emoji;

/**
 * Celebration things and everyday objects.
 */
public class Objects {

	public static final Emojicon[] DATA = Emojicon.fromRanges(0x1F380, 0x1F393, 0x1F4BA, 0x1F4FC);
}
