/*
 * Holds the pinyin of one character, filled in by HanziToPinyinUtil.
 */
package com.valrono.prirenix.utlis.pinyin;

/**
 * 一个字符的拼音 (非汉字为字符本身)
 */
public class HanziToPinyinToken {

	public String target;

	public HanziToPinyinToken(String target) {
		this.target = target;
	}
}
