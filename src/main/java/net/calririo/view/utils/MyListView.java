/*
 * List that measures all of its rows up to an optional pixel cap. When given its outer ScrollView,
 * it tells that ScrollView to stop intercepting while the list is at the cap, so the list can
 * scroll itself. setMaxHeight stores the cap and requests a new layout so the change applies at
 * once.
 */
package net.calririo.view.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * @ClassName: MyListView
 * @Description: 放在 ScrollView 里的 ListView：按全部行的高度测量（setMaxHeight 给出上限）。
 * 内容超过上限时列表自己滚动，触摸期间让外层 ScrollView 不拦截。
 */
public class MyListView extends ListView {

	/**
	 * Null until setParentScrollView is called; without it, onInterceptTouchEvent leaves touch
	 * handling unchanged.
	 */
	private ScrollView parentScrollView;
	/** 最大高度（像素），0 表示不限 */
	private int maxHeight = 0;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no cap the bound is the largest MeasureSpec size, so every row is measured. With a
		// cap of 600, the list is at most 600 pixels tall.
		int limit = maxHeight > 0 ? maxHeight : Integer.MAX_VALUE >> 2;
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (parentScrollView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 只有达到最大高度（内容放不下）时列表才需要自己滚动
				parentScrollView.requestDisallowInterceptTouchEvent(maxHeight > 0 && getHeight() >= maxHeight);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing the ScrollView on up or cancel gives it back control of later
				// gestures.
				parentScrollView.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
