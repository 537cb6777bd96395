package com.evteza.kkshare.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Spells Chinese characters in pinyin, so that names sort and match alphabetically. */
public class PinyinUtils {

	/**
	 * The text with each Chinese character replaced by its first reading in lower-case pinyin
	 * without tones; other characters are kept as they are. A null text gives "".
	 */
	public static String getPinYin(String text) {
		if (text == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder pinyin = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				readings = null;
			}
			pinyin.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
		}
		return pinyin.toString();
	}
}
