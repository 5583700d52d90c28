package com.prirenix.emoji_lib.emoji;

/**
 * Animals, plants, moon and sky.
 */
public class Nature {

	public static final Emojicon[] DATA = Emojicon.fromRanges(0x1F400, 0x1F43E, 0x1F330, 0x1F335, 0x1F337, 0x1F344, 0x1F311, 0x1F320);
}
