package com.prirenix.emoji_lib.emoji;

/**
 * One emoji as text. Placeholder cells of the emoji grids are Emojicons marked not real.
 */
public class Emojicon {

	private String emoji;
	private boolean realEmoji = true;

	private Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public static Emojicon fromChar(char ch) {
		return new Emojicon(Character.toString(ch));
	}

	public static Emojicon fromChars(String chars) {
		return new Emojicon(chars);
	}

	/**
	 * One Emojicon per code point of each range, given as first, last, first, last, ...
	 */
	public static Emojicon[] fromRanges(int... ranges) {
		int count = 0;
		for (int i = 0; i < ranges.length; i += 2) {
			count += ranges[i + 1] - ranges[i] + 1;
		}
		Emojicon[] emojicons = new Emojicon[count];
		int n = 0;
		for (int i = 0; i < ranges.length; i += 2) {
			for (int codePoint = ranges[i]; codePoint <= ranges[i + 1]; codePoint++) {
				emojicons[n++] = new Emojicon(new String(Character.toChars(codePoint)));
			}
		}
		return emojicons;
	}

	public String getEmoji() {
		return emoji;
	}

	public boolean isRealEmoji() {
		return realEmoji;
	}

	public void setRealEmoji(boolean realEmoji) {
		this.realEmoji = realEmoji;
	}
}
