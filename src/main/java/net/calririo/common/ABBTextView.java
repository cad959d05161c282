/*
 * Overrides setText so that text containing a smiley code is copied into a SpannableString and
 * passed to ExpressionUtil.dealExpression before display. Text without a code passes through with
 * its original buffer type.
 */
package net.calririo.common;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Pattern;

import net.calririo.utils.ExpressionUtil;

/**
 * @ClassName: ABBTextView
 * @Description: 显示评论等文字的 TextView：文字中的表情代码（如 "[/微笑]"）显示为表情图片，
 * 原有的样式（名字颜色等）保留。
 */
public class ABBTextView extends TextView {

	/**
	 * Matches an opening bracket and a slash, then one or more characters other than a closing
	 * bracket, then a closing bracket. So [/微笑] matches but [微笑] does not.
	 */
	private static final Pattern SMILEY = Pattern.compile("\\[/[^\\]]+\\]");

	public ABBTextView(Context context) {
		super(context);
	}

	public ABBTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ABBTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text != null && text.length() > 0 && SMILEY.matcher(text).find()) {
			SpannableString spannable = new SpannableString(text);
			try {
				ExpressionUtil.dealExpression(getContext(), spannable, SMILEY, 0, false);
			} catch (Exception e) {
				// 表情图片找不到时按原文显示
			}
			super.setText(spannable, BufferType.SPANNABLE);
		} else {
			super.setText(text, type);
		}
	}
}
