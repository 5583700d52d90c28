package com.prirenix.emoji_lib.emoji;

/**
 * Hearts, arrows and signs, clocks.
 */
public class Symbols {

	public static final Emojicon[] DATA = Emojicon.fromRanges(0x1F493, 0x1F49F, 0x1F500, 0x1F53D, 0x1F550, 0x1F567);
}
