/*
 * Turns a string into a lowercase pinyin key one char at a time through pinyin4j. All calls share
 * one output format, which the static block sets up once.
 */
package cn.nornemex.msa.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用作通讯录与群组的排序键：每个汉字取其第一个读音（小写、不带声调），
 * 其他字符转小写后原样保留，如 "张" 得 "zhang"，"A组" 得 "azu"。
 */
public class PinyinConv {

	/**
	 * Shared by every call. It is set once in the static block and never changed afterwards.
	 */
	private static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	static {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static String cn2py(String str) {
		StringBuilder sb = new StringBuilder();
		// For a non-Chinese char pinyin4j returns null, which sends it to the lowercase branch.
		for (char c : str.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (py != null && py.length > 0) {
				// For a character with several readings only the first is used, so the key may
				// differ from the word's actual reading.
				sb.append(py[0]);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
