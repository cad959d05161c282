/*
 * ViewPager that can be locked. While isLocked is true, both touch hooks return false, so the
 * pager neither intercepts nor pages and events stay with the child view. When unlocked, an
 * IllegalArgumentException from the superclass is caught and treated as not handled.
 */
package uk.co.senab.photoview.scrollerproxy;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 项目自己的 ViewPager（放在 photoview 的包下），用于可缩放图片的翻页：
 * 吞掉多指缩放时 onInterceptTouchEvent 抛出的 IllegalArgumentException；
 * setLocked(true) 时（图片放大中）不翻页，触摸全部交给图片。
 */
public class HackyViewPager extends ViewPager {

	/**
	 * Read on every touch event, so a change made through setLocked applies from the next event.
	 */
	private boolean isLocked;

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isLocked) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isLocked) {
			return false;
		}
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

}
