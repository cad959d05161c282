/*
 * Full-text screen: a title bar, a back arrow that finishes the activity, and one text view filled
 * from the Intent extra.
 */
package net.calririo.student;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 显示成长记录的全文, 文本由 CommentDetailActivity 以 "commentStr" 传入.
 */
public class CommentTextDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_text_detail);
		((TextView) findViewById(R.id.tvTitle)).setText("全文");
		((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing extra gives null here, which is shown as empty text below.
		String text = getIntent().getStringExtra("commentStr");
		((TextView) findViewById(R.id.tv_comment_text)).setText(text == null ? "" : text);
	}
}
