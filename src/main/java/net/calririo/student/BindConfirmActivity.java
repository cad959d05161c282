/*
 * Second step of binding: the user types the verification code, and sendVcodeBindMobileOrEmail
 * sends it with the token on a worker thread. The mobile case also sends the number. The worker
 * reports 4, -4 or 111 to mHandler, as BindActivity does. On success the handler stores the bound
 * value in preferences, sets RESULT_OK so the first step closes too, and finishes.
 */
package net.calririo.student;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class BindConfirmActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack;
	private TextView tvTitle;
	private TextView mTvBindConfirmMsg;
	private Button mBtnBindConfirm;
	private EditText mEtBindVcode;

	private String mBindFlag;
	private String mBindNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_setting_confirm);
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}

	public void initFindViews() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvBindConfirmMsg = (TextView) findViewById(R.id.tv_bind_confirm_msg);
		mEtBindVcode = (EditText) findViewById(R.id.et_input_vcode);
		mBtnBindConfirm = (Button) findViewById(R.id.btn_bind_confirm);
	}

	public void initViewsValue() {
		Intent itent = getIntent();
		mBindFlag = itent.getStringExtra("bind_flag");
		// The value BindActivity validated and had sent a code for.
		mBindNum = itent.getStringExtra("bind_number");
		if (Properties.BIND_MOBILE.equals(mBindFlag)) {
			tvTitle.setText(R.string.bind_mobile);
			mTvBindConfirmMsg.setText(R.string.bind_mobile_confirm_msg);
			mBtnBindConfirm.setText(R.string.confirm);
		} else if (Properties.BIND_EMAIL.equals(mBindFlag)) {
			tvTitle.setText(R.string.bind_email);
			mTvBindConfirmMsg.setText(R.string.bind_email_confirm_msg);
			mBtnBindConfirm.setText(R.string.confirm);
		}
	}

	public void initViewsEvent() {
		ivBack.setOnClickListener(this);
		mBtnBindConfirm.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			finish();
		} else if (v.equals(mBtnBindConfirm)) {
			// An empty code is rejected here, before any network work starts.
			if (Utils.isEmptyString(mEtBindVcode.getText().toString())) {
				Toast.makeText(BindConfirmActivity.this, R.string.vcode_is_empty, Toast.LENGTH_SHORT).show();
			} else {
				showProgressDialog(this, "", getString(R.string.commiting_message_please_wait), new Thread(new Runnable() {
						@Override
						public void run() {
							sendVcodeBindMobileOrEmail();
						}
					}));
			}
		}
	}

	private void sendVcodeBindMobileOrEmail() {
		Message msg = Message.obtain();
		abaobao = this.getInstance();
		try {
			if (isNetConnect(BindConfirmActivity.this)) {
				boolean isBindSuccess;
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("Token", token));
				params.add(new BasicNameValuePair("vcode", mEtBindVcode.getText().toString()));
				// Any flag other than BIND_MOBILE goes to the email call, and no address parameter
				// is added for it.
				if (Properties.BIND_MOBILE.equals(mBindFlag)) {
					params.add(new BasicNameValuePair("mobile", mBindNum));
					isBindSuccess = abaobao.sendVcodeBindMobile(params);
				} else {
					isBindSuccess = abaobao.sendVcodeBindEmail(params);
				}
				if (isBindSuccess) {
					msg.what = 4;
				} else {
					msg.what = -4;
				}
			} else {
				msg.what = 111;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = -4;
		} finally {
			// Always sent, so the progress dialog is dismissed whatever happened.
			mHandler.sendMessage(msg);
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (topProgressDialog != null) {
				topProgressDialog.dismiss();
			}
			switch (msg.what) {
			case 4:
				SharedPreferences.Editor editor = preferences.edit();
				if (Properties.BIND_MOBILE.equals(mBindFlag)) {
					// Keys carry the user id as a suffix, e.g. uid 42 stores the number under
					// "mobile42".
					editor.putString("mobile" + uid, mBindNum);
				} else if (Properties.BIND_EMAIL.equals(mBindFlag)) {
					editor.putString("email" + uid, mBindNum);
				}
				editor.commit();
				setResult(RESULT_OK);
				finish();
				Toast.makeText(BindConfirmActivity.this, R.string.bind_success, Toast.LENGTH_SHORT).show();
				break;
			case -4:
				// -4 also covers exceptions in the worker, so a failed request shows the same
				// message as a wrong code.
				Toast.makeText(BindConfirmActivity.this, R.string.vcode_incorrect, Toast.LENGTH_SHORT).show();
				break;
			case 111:
				Toast.makeText(BindConfirmActivity.this, R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
