/*
 * Converts Chinese text to toneless lowercase pinyin with pinyin4j. One output format is shared by
 * every call and is set up once, when the class loads.
 */
package com.valrono.prirenix.utlis.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音 (pinyin4j)
 */
public class Cn2Spell {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as v, so 绿 becomes "lv".
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 汉字换成不带声调的小写全拼 (多音字取第一个读音), 其他字符原样保留, 如 "王者2" 为 "wangzhe2"; null 为 ""
	 */
	public static String getPinYin(String source) {
		if (source == null) {
			return "";
		}
		try {
			// The empty separator joins the syllables without spaces; true keeps characters that
			// are not Chinese instead of dropping them.
			return PinyinHelper.toHanYuPinyinString(source, FORMAT, "", true);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// FORMAT 是合法组合, 不会发生
			return source;
		}
	}
}
