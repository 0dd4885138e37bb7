package com.bravanor.kazhu.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese text, one array element per character. A character that is not Chinese stays
 * as it is; a character with several readings takes its first.
 */
public class PinyinUtil {

	/**
	 * The first letter of each character's pinyin, e.g. "北京" gives {"b", "j"}.
	 */
	public static String[] getHeadByString(String s) {
		String[] pinyin = stringToPinyin(s);
		for (int i = 0; i < pinyin.length; i++) {
			pinyin[i] = pinyin[i].substring(0, 1);
		}
		return pinyin;
	}

	/**
	 * The lower-case pinyin without tones of each character, e.g. "北京" gives {"bei", "jing"}.
	 */
	public static String[] stringToPinyin(String s) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		String[] result = new String[s.length()];
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			result[i] = readings == null || readings.length == 0 ? String.valueOf(c) : readings[0];
		}
		return result;
	}

	public static String stringArrayToString(String[] a) {
		StringBuilder sb = new StringBuilder();
		for (String s : a) {
			sb.append(s);
		}
		return sb.toString();
	}
}
