/*
 * Turns text into pinyin one character at a time, using a single shared pinyin4j output format
 * that the private constructor configures once.
 */
package net.calririo.common;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * @ClassName: CharacterParser
 * @Description: 汉字转拼音（全拼），用于通讯录排序与检索。
 * 汉字由 pinyin4j 转为小写、不带声调的拼音（多音字取第一个读音，ü 写作 v）；
 * 例如 "张三" 转为 "zhangsan"，字母和其它字符原样保留。
 */
public class CharacterParser {

	/**
	 * Created eagerly when the class loads, so getInstance always returns this one object.
	 */
	private static final CharacterParser instance = new CharacterParser();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * 把一段文字转换成拼音：汉字取全拼，字母和其它字符原样保留。
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			// Characters that have no reading, or that raise a format error, are appended
			// unchanged; for example, 张3 gives zhang3. A character with several readings uses the
			// first one.
			buffer.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
		}
		return buffer.toString();
	}
}
