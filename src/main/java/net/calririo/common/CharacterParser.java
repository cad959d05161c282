package net.calririo.common;

import java.io.UnsupportedEncodingException;

/**
 * @ClassName: CharacterParser
 * @Description: 汉字转拼音（首字母），用于通讯录排序与检索。
 * GB2312 一级汉字按拼音排列，每个声母区间的第一个字给出区间的起点；
 * 例如 "张三" 转为 "zs"，英文字母原样转小写，其它字符原样保留。
 */
public class CharacterParser {

	/** 各声母区间的第一个汉字，与 LETTERS 一一对应 */
	private static final String MARKS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	/** GB2312 一级汉字的最后一个编码（55区89位） */
	private static final int LEVEL1_END = 0xD7F9;

	private static final CharacterParser instance = new CharacterParser();
	private final int[] codes = new int[MARKS.length()];

	private CharacterParser() {
		for (int i = 0; i < MARKS.length(); i++) {
			codes[i] = gbCode(MARKS.charAt(i));
		}
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * 单个字符的 GB2312 编码（两个字节拼成的整数），非双字节字符返回 -1。
	 */
	private static int gbCode(char c) {
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			if (b.length == 2) {
				return ((b[0] & 0xff) << 8) | (b[1] & 0xff);
			}
		} catch (UnsupportedEncodingException e) {
		}
		return -1;
	}

	/**
	 * 单个汉字的拼音首字母（小写）；不在 GB2312 一级汉字内的返回 0。
	 */
	public char convert(char c) {
		int code = gbCode(c);
		if (code < codes[0] || code > LEVEL1_END) {
			return 0;
		}
		for (int i = codes.length - 1; i >= 0; i--) {
			if (code >= codes[i]) {
				return LETTERS.charAt(i);
			}
		}
		return 0;
	}

	/**
	 * 把一段文字转换成拼音首字母串：汉字取首字母，英文字母转小写，其它字符原样保留。
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			if (c < 128) {
				buffer.append(Character.toLowerCase(c));
			} else {
				char letter = convert(c);
				buffer.append(letter != 0 ? letter : c);
			}
		}
		return buffer.toString();
	}
}
