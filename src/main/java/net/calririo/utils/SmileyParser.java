/*
 * Replaces emoticon codes in text through ExpressionUtil, using a fixed pattern: "[/" followed by
 * non-"]" characters up to the first "]". It holds the context that ExpressionUtil needs.
 */
package net.calririo.utils;

import android.content.Context;

/**
 * @ClassName: SmileyParser
 * @Description: 把文字中的表情代码（如 "[/微笑]"）换成表情图片，代码与图片的对应见 ExpressionUtil。
 */
public class SmileyParser {

	/** 表情代码的格式："[/" 开头、"]" 结尾 */
	public static final String SMILEY_REGEX = "\\[/[^\\]]+\\]";

	private final Context mContext;

	public SmileyParser(Context context) {
		mContext = context;
	}

	/** 返回替换了表情的文字；null 返回空串 */
	public CharSequence replace(CharSequence text) {
		if (text == null) {
			return "";
		}
		return ExpressionUtil.getExpressionString(mContext, text.toString(), SMILEY_REGEX, false);
	}
}
