/*
 * Builds a full-screen dimmed menu of six course-category items and reports a tap as a numeric
 * code through the click listener. The constructor inflates the layout, fills each TextView from
 * parallel arrays, and sends all their clicks to onClick, which finds the tapped view's index.
 * showAtLocation, isShowing and dismiss just forward to the wrapped PopupWindow.
 */
package net.calririo.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.calririo.interfaces.CustomClickEvent;
import net.calririo.student.R;

/**
 * @ClassName: Course_PopupWindow
 * @Description: 写食谱时添加菜品类别的菜单。点击通过 clickListener.actionClick 以编号通知：
 * 大荤 6、小荤 7、蔬菜 8、汤 9、点心 10，取消 3。
 */
public class Course_PopupWindow implements View.OnClickListener {

	/** 所包的弹出框（不直接继承 PopupWindow，showAtLocation 只接受 View，调用处传 findViewById 的结果不会有歧义） */
	private final PopupWindow window;

	/**
	 * IDS, TEXTS and CODES are parallel arrays, so all three must keep the same length and order.
	 * Index i gives the view, its label and the code sent when it is tapped; for example, index 3
	 * is the soup item and sends 9.
	 */
	private static final int[] IDS = { R.id.tv_course_big_stroke, R.id.tv_course_small_stroke,
			R.id.tv_course_vegetable, R.id.tv_course_soup, R.id.tv_course_snack, R.id.tv_course_cancel };
	private static final int[] TEXTS = { R.string.course_big_stroke, R.string.course_small_stroke,
			R.string.course_vegetable, R.string.course_soup, R.string.course_snack, R.string.cancel };
	private static final int[] CODES = { 6, 7, 8, 9, 10, 3 };

	private final CustomClickEvent.ClickListener clickListener;
	private final TextView[] items = new TextView[IDS.length];

	/**
	 * Tapping an item does not close the popup. Closing after a pick is left to the listener or to
	 * a later tap on the background.
	 */
	public Course_PopupWindow(Context context, CustomClickEvent.ClickListener clickListener,
			CustomClickEvent.ItemClickListener itemClickListener) {
		window = new PopupWindow(context);
		this.clickListener = clickListener;
		final View view = LayoutInflater.from(context).inflate(R.layout.ppw_course, null);
		for (int i = 0; i < IDS.length; i++) {
			items[i] = (TextView) view.findViewById(IDS[i]);
			items[i].setText(TEXTS[i]);
			items[i].setOnClickListener(this);
		}
		window.setContentView(view);
		window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setFocusable(true);
		window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Any finger-up that reaches the content root dismisses the popup, and returning true
		// consumes the gesture. Item taps still reach onClick because the clickable TextViews
		// handle their own touches first.
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					window.dismiss();
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The tapped view is matched by identity against the stored items, and a view not in the
		// array causes no callback.
		for (int i = 0; i < items.length; i++) {
			if (v == items[i]) {
				clickListener.actionClick(CODES[i]);
				return;
			}
		}
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public boolean isShowing() {
		return window.isShowing();
	}

	public void dismiss() {
		window.dismiss();
	}
}
