/*
 * Splits a string into characters and converts each one separately with Cn2Spell.
 */
package com.valrono.prirenix.utlis.pinyin;

import java.util.ArrayList;
import java.util.List;

/**
 * 把字符串逐字转成拼音 (Cn2Spell)
 */
public class HanziToPinyinUtil {

	/**
	 * 每个字符一个 token, 如 "王a" 为 wang, a
	 */
	public static List<HanziToPinyinToken> getToken(String input) {
		List<HanziToPinyinToken> tokens = new ArrayList<HanziToPinyinToken>();
		// input must not be null; each char is converted on its own, so a character outside the
		// Basic Multilingual Plane becomes two tokens.
		for (int i = 0; i < input.length(); i++) {
			tokens.add(new HanziToPinyinToken(Cn2Spell.getPinYin(input.substring(i, i + 1))));
		}
		return tokens;
	}
}
