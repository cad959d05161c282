/*
 * Draws a vertical index of the 26 letters plus "#" and turns touches into letter choices.
 * dispatchTouchEvent maps the touch y to an index into b, reports a newly entered letter to the
 * listener, shows it in the optional TextView and stores it in choose. onDraw then highlights
 * choose. Lifting or cancelling clears the choice and hides the TextView.
 */
package net.calririo.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * @ClassName: SideBar
 * @Description: 通讯录右侧 A-Z 字母索引条，触摸时回调当前字母并在中间的 TextView 中放大显示。
 */
public class SideBar extends View {

	public static final String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** 当前选中的字母，-1 表示没有 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 触摸时显示选中字母的 TextView */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Each of the 27 rows gets an equal integer share of the height, e.g. 560 px gives 20 px
		// rows and leaves 20 px blank at the bottom.
		int singleHeight = height / b.length;
		// The text is 70% of the row height but never above 14 scaled pixels, so 20 px rows get 14
		// px text or less.
		float textSize = Math.min(singleHeight * 0.7f, 14 * getResources().getDisplayMetrics().scaledDensity);
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.rgb(33, 65, 98));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			paint.setFakeBoldText(i == choose);
			float xPos = width / 2 - paint.measureText(b[i]) / 2;
			// The baseline sits at the bottom of row i, e.g. row 2 with 20 px rows draws at y =
			// 60.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(b[i], xPos, yPos, paint);
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int oldChoose = choose;
		// 点击的 y 坐标占总高度的比例 * 字母个数 = 字母下标
		final int c = (int) (event.getY() / getHeight() * b.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(0x40000000);
			// Fires only when the finger enters a different row inside the bar, so moving within
			// one letter repeats nothing. E.g. height 540 and y 300 give c = 15, which is "P". An
			// index outside 0..26 is ignored.
			if (oldChoose != c && c >= 0 && c < b.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(b[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Always reports the event as handled, so this view keeps getting the rest of the gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
