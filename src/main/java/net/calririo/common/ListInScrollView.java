/*
 * Makes a ListView measure every row at full height, for use inside a scrolling parent; the size
 * is shifted right by two because MeasureSpec keeps its mode in the top two bits.
 */
package net.calririo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ListInScrollView extends ListView {

	public ListInScrollView(Context context) {
		super(context);
	}

	public ListInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
