/*
 * Sets up a single-line TextView whose text scrolls endlessly as a marquee. A repeat limit of -1
 * repeats forever, and setSelected plus the forced isFocused start scrolling without real focus.
 */
package net.calririo.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * @ClassName: TipView
 * @Description: 园所页顶部的单行滚动提示条：文字过长时以跑马灯方式循环滚动。
 */
public class TipView extends TextView {

	public TipView(Context context) {
		// Chains to the two-argument constructor so views created in code get the same setup.
		this(context, null);
	}

	public TipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setGravity(Gravity.CENTER_VERTICAL);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		setSelected(true);
	}

	/** 跑马灯只在获得焦点时滚动，这里始终视为获得焦点 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
