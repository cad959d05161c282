/*
 * Shows who has and has not read an item, from a Receipt passed as a serializable intent extra.
 * The title counts both of its arrays, and two scrollable text views show the strings Receipt
 * builds for each group.
 */
package net.calririo.student;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import net.calririo.entities.Receipt;

/**
 * 已读未读
 */
public class ReceiptActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt);
		((TextView) findViewById(R.id.tv_read))
				.setMovementMethod(ScrollingMovementMethod.getInstance());
		((TextView) findViewById(R.id.tv_unread))
				.setMovementMethod(ScrollingMovementMethod.getInstance());
		// The RECEIPT extra must be present, since its arrays are read right away.
		Receipt receipt = (Receipt) getIntent().getSerializableExtra("RECEIPT");
		((TextView) findViewById(R.id.tv_title)).setText(getString(
				R.string.receipt_title, receipt.getRead().length,
				receipt.getNoRead().length));
		((TextView) findViewById(R.id.tv_read)).setText(receipt.getReadString());
		((TextView) findViewById(R.id.tv_unread)).setText(receipt.getNoReadString());
	}

	/**
	 * Every click routed here closes the screen.
	 */
	public void onClick(View v) {
		finish();
	}
}
