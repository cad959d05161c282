/*
 * ListView that measures itself to the full height of its content so it can sit inside a
 * ScrollView. The three constructors only forward to ListView, so the view works both from code
 * and from layout XML.
 */
package net.calririo.o2o.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的 ListView: 按全部行的高度测量, 所有行都直接显示, 由外层 ScrollView 滚动.
 */
public class ScrollViewWithListView extends ListView {

	public ScrollViewWithListView(Context context) {
		super(context);
	}

	public ScrollViewWithListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewWithListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不设上限 (AT_MOST + 最大值), ListView 便把所有行的高度加起来作为自身高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// MAX_VALUE >> 2 keeps the size within the 30 bits MeasureSpec reserves for size, since
		// its top two bits hold the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
