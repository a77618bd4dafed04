/*
 * Builds a short spelling key from text, used for name searches.
 */
package com.ep.commons.tool.util;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinYinUtil {

	/** 汉字取拼音首字母, 其他字符原样保留 */
	public static String getFirstSpell(String text) {
		StringBuilder spell = new StringBuilder();
		// A null text throws; an empty one gives an empty result.
		for (char c : text.toCharArray()) {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
			// A character with several readings uses only the first; e.g. "研发部" gives "yfb".
			spell.append(pinyins == null || pinyins.length == 0 ? c : pinyins[0].charAt(0));
		}
		return spell.toString();
	}
}
