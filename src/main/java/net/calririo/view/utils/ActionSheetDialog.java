/*
 * Bottom action sheet built in two phases. builder inflates the sheet layout, wires the cancel row
 * and creates a full-width Dialog pinned to the bottom of the screen. It must run before
 * setCancelable, setCanceledOnTouchOutside or show, because all three use the dialog it creates.
 * addSheetItem only queues items; each call to show turns the queue into rows and then displays
 * the dialog.
 */
package net.calririo.view.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calririo.student.R;

/**
 * @ClassName: ActionSheetDialog
 * @Description: 仿 iOS 的底部操作菜单。用法：new ActionSheetDialog(context).builder()，
 * 再 addSheetItem(文字, 颜色, 点击) 添加若干项，最后 show()。点击某项先关闭菜单，
 * 再以该项的序号（从 1 开始）回调；底部的取消只关闭菜单。
 */
public class ActionSheetDialog {

	private final Context context;
	/**
	 * Null until builder runs. The setters and show use it without a check; dismiss checks for
	 * null first.
	 */
	private Dialog dialog;
	private TextView txtCancel;
	private LinearLayout lLayoutContent;
	/**
	 * Items are kept in insertion order and the list is never cleared, so a second show rebuilds
	 * the same rows.
	 */
	private final List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		// The minimum width is set to the screen width, so the sheet spans the screen even when
		// its content is narrow.
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		lLayoutContent = (LinearLayout) view.findViewById(R.id.lLayout_content);
		txtCancel = (TextView) view.findViewById(R.id.txt_cancel);
		txtCancel.setText(R.string.cancel);
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		if (dialogWindow != null) {
			dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Bottom-left gravity with x and y set to 0 puts the window flush against the lower
			// edge, and MATCH_PARENT makes it span the full width.
			dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.x = 0;
			lp.y = 0;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			dialogWindow.setAttributes(lp);
		}
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * @param strItem 条目名称
	 * @param color 条目字体颜色，null 时为蓝色
	 * @param listener 点击回调
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	private void setSheetItems() {
		// Views are cleared first so that repeated show calls do not stack duplicate rows.
		lLayoutContent.removeAllViews();
		float density = context.getResources().getDisplayMetrics().density;
		// Counting from 1 makes index the 1-based position handed to the listener: the first item
		// added reports 1, the third reports 3.
		for (int i = 1; i <= sheetItemList.size(); i++) {
			final int index = i;
			final SheetItem sheetItem = sheetItemList.get(i - 1);
			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundColor(Color.WHITE);
			SheetItemColor color = sheetItem.color == null ? SheetItemColor.Blue : sheetItem.color;
			// parseColor reads the enum's hex string. A null color was already replaced by Blue on
			// the line above.
			textView.setTextColor(Color.parseColor(color.getName()));
			// Each row is 45 dp tall, converted to pixels with the display density; at density 2
			// that is 90 pixels.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * density));
			// Every row after the first gets a 1-pixel top margin, so a thin gap separates it from
			// the row above.
			lp.topMargin = i == 1 ? 0 : 1;
			textView.setLayoutParams(lp);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet is dismissed before the listener runs. A row added with a null
					// listener only closes the sheet.
					dialog.dismiss();
					if (sheetItem.itemClickListener != null) {
						sheetItem.itemClickListener.onClick(index);
					}
				}
			});
			lLayoutContent.addView(textView);
		}
	}

	public void show() {
		setSheetItems();
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		final String name;
		final OnSheetItemClickListener itemClickListener;
		final SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	/**
	 * Each constant carries a hex color string that getName returns for Color.parseColor. The name
	 * field holds that color string, not the constant's name.
	 */
	public enum SheetItemColor {
		Blue("#037BFF"), Red("#FD4A2E");

		private final String name;

		SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
