// Stand-in for pinyin4android's PinyinUtil (com.pinyin4android): hands on to pinyin4j, so the
// conversion is real.
package com.pinyin4android;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Converts Chinese characters to pinyin as an input method spells it: lower case, no tones, "v"
 * for "ü" (e.g. 北京 gives "beijing", 绿 gives "lv"). A character with several readings gives its
 * first.
 */
public class PinyinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	private PinyinUtil() {
	}

	/**
	 * @return the pinyin of a Chinese character, or null if it is no Chinese character
	 */
	public static String toPinyin(Context context, char c) {
		String[] readings;
		try {
			readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// FORMAT is a valid combination.
			throw new IllegalStateException(e);
		}
		if (readings == null || readings.length == 0) {
			return null;
		}
		return readings[0];
	}

	/**
	 * @return the text with each Chinese character replaced by its pinyin, run together; other
	 *         characters are kept as they are
	 */
	public static String toPinyin(Context context, String str) {
		StringBuilder pinyin = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String reading = toPinyin(context, c);
			if (reading != null) {
				pinyin.append(reading);
			} else {
				pinyin.append(c);
			}
		}
		return pinyin.toString();
	}
}
