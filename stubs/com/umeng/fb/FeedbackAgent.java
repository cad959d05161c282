// Stand-in for the Umeng feedback SDK (com.umeng.fb.FeedbackAgent). Its feedback screen is a dialog with a
// text box; the text is handed on as a "new_feedback" entry to the app's own module (PostFeedbackThread).
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.dramenia.post.PostFeedbackThread;

import org.json.JSONException;
import org.json.JSONObject;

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
						try {
							JSONObject entry = new JSONObject().put("type", "new_feedback").put("content", text)
									.put("feedback_id", String.valueOf(System.currentTimeMillis()));
							new PostFeedbackThread(entry, context).start();
						} catch (JSONException e) {
							throw new IllegalStateException(e);
						}
					}
				}).show();
	}
}
