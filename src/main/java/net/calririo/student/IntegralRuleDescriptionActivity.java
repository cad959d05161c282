/*
 * Static help screen. The title and the body both come from string resources, so changing the rule
 * text needs only resource edits; the back arrow just finishes the activity.
 */
package net.calririo.student;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 积分规则说明, 由积分列表和签到页打开.
 */
public class IntegralRuleDescriptionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_rule);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.integral_rule_title);
		((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.integral_rule_text)).setText(R.string.integral_rule_content);
	}
}
