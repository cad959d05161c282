// Stand-in for the Umeng feedback SDK (com.umeng.fb.FeedbackAgent). Its feedback service is not rebuilt: the
// feedback screen is a dialog with a text box, and the text sent is logged.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		final EditText input = new EditText(context);
		input.setHint("请输入您的意见或建议");
		new AlertDialog.Builder(context).setTitle("意见反馈").setView(input)
				.setNegativeButton("取消", null)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = input.getText().toString().trim();
						if (TextUtils.isEmpty(text)) {
							Toast.makeText(context, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
							return;
						}
						Log.i("FeedbackAgent", "feedback: " + text);
						Toast.makeText(context, "感谢您的反馈", Toast.LENGTH_SHORT).show();
					}
				}).show();
	}
}
