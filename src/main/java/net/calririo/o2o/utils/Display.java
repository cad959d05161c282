/*
 * Static UI helpers: short toasts, single-button message dialogs, a confirm-before-calling dialog
 * and a loading overlay added straight to the WindowManager. The overlay lives in three static
 * fields shared by all callers, so at most one overlay is tracked at a time. Each showProgressBar
 * needs a later closeProgressBar to take it off the screen.
 */
package net.calririo.o2o.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import net.calririo.student.R;

public class Display {

	/**
	 * These three fields are static and survive across activities; the window manager is taken
	 * from the Application, so the overlay is not tied to one activity's window.
	 */
	private static WindowManager mWindowManager;
	private static WindowManager.LayoutParams wmParams;
	private static RelativeLayout myLayout;

	public static void showToast(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	public static void showDialog(Activity activity, String title, String content, int icon) {
		AlertDialog.Builder myDialog = new AlertDialog.Builder(activity);
		myDialog.setIcon(icon);
		myDialog.setTitle(title);
		myDialog.setMessage(content);
		// A null listener means the button only closes the dialog.
		myDialog.setPositiveButton(activity.getString(R.string.OK), null);
		myDialog.show();
	}

	public static void showProgressBar(Activity activity) {
		// Each call replaces the stored layout, so any overlay still shown is removed first.
		closeProgressBar();
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = -1;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.gravity = Gravity.CENTER;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowManager = (WindowManager) activity.getApplication().getSystemService(activity.getApplication().WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myLayout = (RelativeLayout) inflater.inflate(R.layout.o2opublic_progressbar, null);
		mWindowManager.addView(myLayout, wmParams);
	}

	public static void closeProgressBar() {
		// Removes the overlay only while it is attached and shown. Once removeView has detached
		// it, isShown returns false, so a second call does nothing.
		if (myLayout != null && myLayout.isShown()) {
			mWindowManager.removeView(myLayout);
		}
	}

	public static void sendCallDialog(final Context context, String message, final String mobile) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(context.getString(R.string.sendPhone));
		dialog.setMessage(message);
		dialog.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
			// 点击"确定"按钮之后，拨打电话
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL places the call at once, without a dialer screen, and needs the
				// CALL_PHONE permission. The number is appended after "tel:" as given.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			// 点击"取消"按钮之后，提示框消失
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}
}
