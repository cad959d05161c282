/*
 * Loading dialog: each showDialog call inflates the spinner layout, fills in its text and shows it
 * with a ratio of 0. That ratio makes the window wrap its content instead of taking a share of the
 * screen width. The one-argument constructor makes the dialog cancelable.
 */
package net.calririo.view.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.calririo.student.R;

/**
 * @ClassName: LoadingDialog
 * @Description: 加载中弹框：转圈加描述文字，描述为空时显示"加载中…"。
 */
public class LoadingDialog extends AbsCustomAlertDialog {

	public LoadingDialog(Context context) {
		super(context, true);
	}

	public LoadingDialog(Context context, boolean cancelable) {
		super(context, cancelable);
	}

	public void showDialog(String desc) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null);
		TextView tvDesc = (TextView) view.findViewById(R.id.tv_loading_desc);
		tvDesc.setText(TextUtils.isEmpty(desc) ? mContext.getString(R.string.loading) : desc);
		show(view, 0);
	}
}
