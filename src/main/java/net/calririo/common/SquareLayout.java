/*
 * Makes a RelativeLayout whose height always equals its width by measuring it with the width spec
 * in both directions.
 */
package net.calririo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * @ClassName: SquareLayout
 * @Description: 高度等于宽度的布局，用于相册宫格中的照片格子。
 */
public class SquareLayout extends RelativeLayout {

	public SquareLayout(Context context) {
		super(context);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The parent's height spec is ignored, so a cell 120 px wide is measured 120 px tall.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以宽度为准，高度取同样的尺寸
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
