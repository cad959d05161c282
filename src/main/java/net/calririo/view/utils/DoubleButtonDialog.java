/*
 * Confirm dialog: showDialog inflates a message with OK and cancel buttons and shows it at 80% of
 * the screen width through the base class's show. Each call builds new content for the same
 * Dialog.
 */
package net.calririo.view.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.calririo.student.R;

/**
 * @ClassName: DoubleButtonDialog
 * @Description: 确定/取消两个按钮的提示框。点确定先关闭再执行传入的操作，点取消只关闭。
 */
public class DoubleButtonDialog extends AbsCustomAlertDialog {

	public DoubleButtonDialog(Context context) {
		super(context, true);
	}

	public void showDialog(String message, final View.OnClickListener okListener) {
		// The layout is inflated with a null parent, so its root layout parameters are not
		// applied; show sets the window size itself.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_double_button, null);
		((TextView) view.findViewById(R.id.tv_dialog_message)).setText(message);
		Button btnOk = (Button) view.findViewById(R.id.btn_dialog_ok);
		Button btnCancel = (Button) view.findViewById(R.id.btn_dialog_cancel);
		btnOk.setText(R.string.OK);
		btnCancel.setText(R.string.cancel);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// With a null okListener, OK behaves like cancel.
				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		show(view, 0.8f);
	}
}
