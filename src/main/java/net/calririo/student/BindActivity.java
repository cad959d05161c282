/*
 * First step of binding a mobile number or email address, chosen by comparing the "bind_flag"
 * extra with Properties.BIND_MOBILE and BIND_EMAIL. The bind button opens an input dialog that
 * validates the entry and then passes a Thread wrapping sendMobileOrEmailBindSms to
 * showProgressDialog. The worker reports its outcome to mHandler as a Message with code 4 (sent),
 * -4 (failed) or 111 (no network). The handler dismisses the progress dialog and, on success,
 * opens BindConfirmActivity for a result. A RESULT_OK from that screen finishes this one too.
 */
package net.calririo.student;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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

public class BindActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack;
	private TextView tvTitle;
	private TextView mTvBindMsg;
	private Button mBtnBind;

	/**
	 * If the flag matches neither constant, the texts keep their layout defaults and the bind
	 * button does nothing.
	 */
	private String mBindFlag;
	private String mBindNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_setting);
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}

	public void initFindViews() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvBindMsg = (TextView) findViewById(R.id.tv_bind_confirm_msg);
		mBtnBind = (Button) findViewById(R.id.btn_bind_confirm);
	}

	public void initViewsValue() {
		mBindFlag = getIntent().getStringExtra("bind_flag");
		if (Properties.BIND_MOBILE.equals(mBindFlag)) {
			tvTitle.setText(R.string.bind_mobile);
			mTvBindMsg.setText(R.string.bind_mobile_msg);
			mBtnBind.setText(R.string.bind_name);
		} else if (Properties.BIND_EMAIL.equals(mBindFlag)) {
			tvTitle.setText(R.string.bind_email);
			mTvBindMsg.setText(R.string.bind_email_msg);
			mBtnBind.setText(R.string.bind_name);
		}
	}

	public void initViewsEvent() {
		ivBack.setOnClickListener(this);
		mBtnBind.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			finish();
		} else if (v.equals(mBtnBind)) {
			if (Properties.BIND_MOBILE.equals(mBindFlag)) {
				showInputDialog(getString(R.string.please_input_moblie));
			} else if (Properties.BIND_EMAIL.equals(mBindFlag)) {
				showInputDialog(getString(R.string.please_input_email));
			}
		}
	}
	
	public void showInputDialog(String title) {
		final Dialog dialog = Utils.showCustomInputDialog(BindActivity.this, title);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_common_bottom_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_common_bottom_cancel);
		final EditText editText = (EditText) dialog.findViewById(R.id.et_input);
		// Only the mobile case switches to a phone keypad; email keeps the dialog's default input
		// type.
		if (Properties.BIND_MOBILE.equals(mBindFlag)) {
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before validation, so an empty or malformed entry means
				// tapping bind again.
				dialog.cancel();
				// Written here on the UI thread and read later by the worker thread in
				// sendMobileOrEmailBindSms.
				mBindNum = editText.getText().toString();
				if (Properties.BIND_MOBILE.equals(mBindFlag)) {
					if (Utils.isEmptyString(mBindNum)) {
						Toast.makeText(BindActivity.this, R.string.phone_num_is_empty, Toast.LENGTH_SHORT).show();
					} else if (Utils.isCellphone(mBindNum)) {
						showProgressDialog(BindActivity.this, "", getString(R.string.commiting_message_please_wait), new Thread(new Runnable() {
								@Override
								public void run() {
									sendMobileOrEmailBindSms();
								}
							}));
					} else {
						Toast.makeText(BindActivity.this, R.string.mobile_incorrect, Toast.LENGTH_SHORT).show();
					}
				} else if (Properties.BIND_EMAIL.equals(mBindFlag)) {
					if (Utils.isEmptyString(mBindNum)) {
						Toast.makeText(BindActivity.this, R.string.email_is_empty, Toast.LENGTH_SHORT).show();
					} else if (Utils.isEmail(mBindNum)) {
						showProgressDialog(BindActivity.this, "", getString(R.string.commiting_message_please_wait), new Thread(new Runnable() {
								@Override
								public void run() {
									sendMobileOrEmailBindSms();
								}
							}));	
					} else {
						Toast.makeText(BindActivity.this, R.string.email_incorrect, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Runs off the UI thread. Any exception maps to -4, and the finally block always sends a
	 * message, so the handler always dismisses the progress dialog.
	 */
	private void sendMobileOrEmailBindSms() {
		Message msg = Message.obtain();
		abaobao = this.getInstance();
		try {
			if (isNetConnect(BindActivity.this)) {
				boolean result = false;
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("Token", token));
				if (Properties.BIND_MOBILE.equals(mBindFlag)) {
					params.add(new BasicNameValuePair("mobile", mBindNum));
					result = abaobao.sendMoblieBindSms(params);
				} else if (Properties.BIND_EMAIL.equals(mBindFlag)) {
					params.add(new BasicNameValuePair("mail", mBindNum));
					// Uses the stored "sname", then "login_user", then an empty string.
					params.add(new BasicNameValuePair("sname", preferences.getString("sname", preferences.getString("login_user", ""))));
					result = abaobao.sendEmailBindMsg(params);
				}
				if (result) {
					// The number that was sent travels in msg.obj so the handler can pass it to
					// the confirm screen.
					msg.obj = mBindNum;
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
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Created as a field while the activity is built on the UI thread, so messages from the worker
	 * are handled on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (topProgressDialog != null) {
				topProgressDialog.dismiss();
			}
			switch (msg.what) {
			case 4:
				String number = (String) msg.obj;
				Intent intent = new Intent(BindActivity.this, BindConfirmActivity.class);
				intent.putExtra("bind_flag", mBindFlag);
				intent.putExtra("bind_number", number);
				// Request code 8; onActivityResult does not check it and finishes on any
				// RESULT_OK.
				startActivityForResult(intent, 8);
				break;
			case -4:
				Toast.makeText(BindActivity.this, "绑定信息发送失败", Toast.LENGTH_SHORT).show();
				break;
			case 111:
				Toast.makeText(BindActivity.this, R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK){
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
