/*
 * Second unbind step: it shows the number or address passed in "unbind_number" and submits the
 * verification code the user types. sendVcodeUnBindMobile runs on a worker thread and reports to
 * mHandler with codes 4, -4 and 111. On success the stored mobile or email for uid is blanked and
 * RESULT_OK is set, which makes the calling UnBindActivity finish too.
 */
package net.calririo.student;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.calririo.utils.Properties;
import net.calririo.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class UnBindConfirmActivity extends BaseActivity implements
		OnClickListener {

	private ImageView ivBack;
	private TextView tvTitle;
	private TextView mTvUnBindConfirmMsg;
	private EditText mEtUnBindVcode;
	private Button mBtnUnBindConfirm;

	private String mUnBindFlag;
	private String mUnBindNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbind_setting_confirm);
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}

	/**
	 * 初始化页面组件
	 */
	public void initFindViews() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvUnBindConfirmMsg = (TextView) findViewById(R.id.tv_unbind_confirm_msg);
		mEtUnBindVcode = (EditText) findViewById(R.id.et_input_vcode);
		mBtnUnBindConfirm = (Button) findViewById(R.id.btn_unbind_confirm);
	}

	/**
	 * 初始化页面组件的值
	 */
	public void initViewsValue() {
		Intent intent = this.getIntent();
		mUnBindFlag = intent.getStringExtra("unbind_flag");
		mUnBindNum = intent.getStringExtra("unbind_number");
		if (Properties.UNBIND_MOBILE.equals(mUnBindFlag)) {
			tvTitle.setText(R.string.unbind_mobile);
			// The string resource is used as a format pattern, and the passed number fills its
			// placeholder.
			mTvUnBindConfirmMsg.setText(String
					.format(getString(R.string.unbind_mobile_confirm_msg),
							mUnBindNum));
			mBtnUnBindConfirm.setText(R.string.confirm);
		} else if (Properties.UNBIND_EMAIL.equals(mUnBindFlag)) {
			tvTitle.setText(R.string.unbind_email);
			mTvUnBindConfirmMsg.setText(String.format(
					getString(R.string.unbind_email_confirm_msg), mUnBindNum));
			mBtnUnBindConfirm.setText(R.string.confirm);
		}
	}

	/**
	 * 初始化页面组件的事件
	 */
	public void initViewsEvent() {
		ivBack.setOnClickListener(this);
		mBtnUnBindConfirm.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		if (view.equals(ivBack)) {
			finish();
		} else if (view.equals(mBtnUnBindConfirm)) {
			// An empty code is rejected locally, before any thread or progress dialog is created.
			if (Utils.isEmptyString(mEtUnBindVcode.getText().toString())) {
				Toast.makeText(UnBindConfirmActivity.this,
						R.string.vcode_is_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			Thread thread = new Thread(new Runnable() {
				public void run() {
					sendVcodeUnBindMobile();
				}
			});
			showProgressDialog(UnBindConfirmActivity.this, "",
					UnBindConfirmActivity.this
							.getString(R.string.commiting_message_please_wait),
					thread);
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (topProgressDialog != null) {
				topProgressDialog.dismiss();
			}
			switch (msg.what) {
			case 4:
				// Writing an empty string uses the same "mobile"+uid or "email"+uid keys and empty
				// default that UnBindActivity reads, so that screen then treats the contact as
				// unbound.
				SharedPreferences.Editor editor = preferences.edit();
				if (Properties.UNBIND_MOBILE.equals(mUnBindFlag)) {
					editor.putString("mobile" + uid, "");
				} else if (Properties.UNBIND_EMAIL.equals(mUnBindFlag)) {
					editor.putString("email" + uid,"");
				}
				editor.commit();
				// The result is set before finish so that UnBindActivity's onActivityResult sees
				// RESULT_OK and closes.
				UnBindConfirmActivity.this.setResult(RESULT_OK);
				finish();
				Toast.makeText(UnBindConfirmActivity.this,
						R.string.unbind_success, Toast.LENGTH_SHORT).show();
				break;
			// This covers both a false server result and any exception thrown in the worker.
			case -4:
				Toast.makeText(UnBindConfirmActivity.this,
						R.string.vcode_incorrect, Toast.LENGTH_SHORT).show();
				break;
			case 111:
				Toast.makeText(UnBindConfirmActivity.this,
						R.string.common_connect_fail, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	/**
	 * The finally block posts the message on every path, including the no-network return. This
	 * keeps the progress dialog from staying open.
	 */
	private void sendVcodeUnBindMobile() {
		Message msg = Message.obtain();
		abaobao = getInstance();
		try {
			if (!isNetConnect(this)) {
				msg.what = 111;
				return;
			}
			boolean result = false;
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("Token", token));
			params.add(new BasicNameValuePair("vcode", mEtUnBindVcode.getText()
					.toString()));
			// Only the mobile flag sends the number. Every other flag, including a missing one,
			// goes to the email call with just the token and code.
			if (Properties.UNBIND_MOBILE.equals(mUnBindFlag)) {
				params.add(new BasicNameValuePair("mobile", mUnBindNum));
				result = abaobao.sendVcodeUnBindMobile(params);
			} else {
				result = abaobao.sendVcodeUnBindEmail(params);
			}
			if (result) {
				msg.what = 4;
			} else {
				msg.what = -4;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = -4;
		} finally {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
