package com.prirenix.emoji_lib.emoji;

/**
 * Vehicles, traffic, buildings and landmarks.
 */
public class Places {

	public static final Emojicon[] DATA = Emojicon.fromRanges(0x1F680, 0x1F6C5, 0x1F3E0, 0x1F3F0, 0x1F5FB, 0x1F5FF);
}
