package com.prirenix.emoji_lib.emoji;

/**
 * Faces, hands and people.
 */
public class People {

	public static final Emojicon[] DATA = Emojicon.fromRanges(0x1F600, 0x1F64F, 0x1F446, 0x1F450, 0x1F466, 0x1F487);
}
