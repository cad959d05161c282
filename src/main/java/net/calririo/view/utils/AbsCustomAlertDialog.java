/*
 * Base for the app's pop-up dialogs: the constructor builds one untitled Dialog with a transparent
 * window background and applies the cancel rule to both the back key and touches outside. A
 * subclass inflates its own content and passes it to show, which sizes the window and then
 * displays it. dismiss and the static dismissDialog close the dialog later, and do nothing when it
 * is not showing or the reference is null.
 */
package net.calririo.view.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * @ClassName: AbsCustomAlertDialog
 * @Description: 自定义弹框的基类：无标题、背景透明、宽度为屏幕的 80%，内容由子类给出。
 */
public abstract class AbsCustomAlertDialog {

	/**
	 * Used by subclasses to inflate layouts, and by show to read the screen width and to check
	 * whether an Activity is finishing.
	 */
	protected final Context mContext;
	protected Dialog mDialog;

	public AbsCustomAlertDialog(Context context) {
		this(context, true);
	}

	public AbsCustomAlertDialog(Context context, boolean cancelable) {
		mContext = context;
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (mDialog.getWindow() != null) {
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		mDialog.setCancelable(cancelable);
		mDialog.setCanceledOnTouchOutside(cancelable);
	}

	/** 设置弹框内容并显示；所在界面已结束时不显示 */
	protected void show(View content, float widthRatio) {
		mDialog.setContentView(content);
		Window window = mDialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
			// A widthRatio of 0.8 on a 1080-pixel-wide screen gives 864 pixels. A ratio of 0 or
			// less lets the window wrap its content.
			lp.width = widthRatio > 0 ? (int) (screenWidth * widthRatio) : ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		// The content and size are applied even when the Activity is finishing; only the show call
		// is skipped.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		mDialog.show();
	}

	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	public void dismiss() {
		if (isShowing()) {
			try {
				mDialog.dismiss();
			} catch (Exception e) {
				// 所在窗口已销毁
			}
		}
	}

	/** 关闭弹框，null 时什么也不做 */
	public static void dismissDialog(AbsCustomAlertDialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
