/*
 * Second step of password recovery: the user enters the verification code and a new password
 * twice, and the app submits them to the server. The channel flag from ForgetPwdActivity sets the
 * hint text and the type sent with the request. onClick checks the fields locally, then hands a
 * worker thread running sendVcodeResetPwd to showProgressDialog. Its result code reaches mHandler,
 * which on success sets RESULT_OK so the calling screen closes as well.
 */
package net.calririo.student;

import android.app.Activity;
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

import net.calririo.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class ForgetPwdResetActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView ivBack;
	private TextView tvTitle;
	private EditText mEtVcod;
	private EditText mNewPwd;
	private EditText mNewPwdAgain;
	private TextView mTvTipMsg;
	private Button mBtnConfirm;
	/**
	 * Selects type "1" (phone) or "2" (email) in the request and the hint text shown.
	 */
	private boolean mIsMobile;
	 
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(topProgressDialog !=null){
			    topProgressDialog.dismiss();
			}
			// Codes come from sendVcodeResetPwd: 4 for success, -4 for a refusal or an exception,
			// 111 when offline.
			switch (msg.what) {
			case 4:
				// The result is set before finish so the caller's onActivityResult receives
				// RESULT_OK and finishes too.
				setResult(Activity.RESULT_OK);
				finish(); 
				Toast.makeText(ForgetPwdResetActivity.this, R.string.reset_success, Toast.LENGTH_SHORT).show();
				break;
			case -4:
				// Every -4 is reported as a wrong verification code, including one caused by an
				// exception.
				Toast.makeText(ForgetPwdResetActivity.this,
						R.string.vcode_incorrect, Toast.LENGTH_SHORT).show();  
				break;
			case 111:
                Toast.makeText(ForgetPwdResetActivity.this,
                        R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
                break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_reset);

		initFindViews();
		initViewsValue();
		initViewsEvent();
	}

	public void initFindViews() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		mTvTipMsg = (TextView) this.findViewById(R.id.tv_forget_pwd_msg);
		mBtnConfirm = (Button) this.findViewById(R.id.btn_confirm);
		mEtVcod = (EditText) this.findViewById(R.id.et_input_vcode);
		mNewPwd = (EditText) this.findViewById(R.id.et_input_new_pwd);
		mNewPwdAgain = (EditText) this.findViewById(R.id.et_input_new_pwd_again);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	public void initViewsValue() {
		tvTitle.setText("找回密码");
		// Defaults to phone when the "flag" extra is missing.
		mIsMobile = getIntent().getBooleanExtra("flag", true);
		if (mIsMobile) {
			mTvTipMsg.setText(R.string.find_pwd_mobile_msg);
		} else {
			mTvTipMsg.setText(R.string.find_pwd_email_msg);
		}
		mEtVcod.setText("");
		mNewPwd.setText("");
		mNewPwdAgain.setText("");
	}

	public void initViewsEvent() {

		ivBack.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			finish();
		} else if (v.equals(mBtnConfirm)) {
			// Checks run in order. If any field is empty, one toast names the first empty one
			// (code, then new password, then repeat). Next, both passwords need at least 6
			// characters after trimming, and last they must match exactly, untrimmed. Example:
			// "abc12 " trims to 5 characters and is rejected before the comparison.
			if (Utils.isEmptyString(mEtVcod.getText().toString())
					|| Utils.isEmptyString(mNewPwd.getText().toString())
					|| Utils.isEmptyString(mNewPwdAgain.getText().toString())) {
				Toast.makeText(
						this,
						Utils.isEmptyString(mEtVcod.getText().toString()) ? getString(R.string.vcode_is_empty)
								: Utils.isEmptyString(mNewPwd.getText().toString()) ? getString(R.string.new_pwd_is_empty)
										: getString(R.string.new_pwd_again_is_empty),
						Toast.LENGTH_SHORT).show();
				return;
			} else if (mNewPwd.getText().toString().trim().length() < 6
					|| mNewPwdAgain.getText().toString().trim().length() < 6) {
				Toast.makeText(this, R.string.pwd_length_is_too_short,
						Toast.LENGTH_SHORT).show();
				return;
			} else if (!mNewPwd.getText().toString()
					.equals(mNewPwdAgain.getText().toString())) {
				Toast.makeText(this, R.string.new_pwd_again_is_wrong,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Reached only when every check passes; the request runs off the main thread.
			showProgressDialog(this, "", getString(R.string.commiting_message_please_wait), new Thread(new Runnable() {
			    @Override
			    public void run(){
			        sendVcodeResetPwd();
			    }
			}));
		}
	}

	/**
	 * 提交验证码重置密码
	 * 
	 */
	private void sendVcodeResetPwd() {
		// Runs on the worker thread; finally posts the result whatever happens, so the progress
		// dialog is always dismissed.
		Message msg = Message.obtain();
		abaobao = this.getInstance();
		try {
		    if (!isNetConnect(this)) {
                msg.what = 111;
            } else {
    			List<BasicNameValuePair> nValuePairs = new ArrayList<BasicNameValuePair>();
    			if (mIsMobile) {
    				nValuePairs.add(new BasicNameValuePair("type", "1"));
    			} else {
    				nValuePairs.add(new BasicNameValuePair("type", "2"));
    			}
    			// The values are sent as typed, without the trim used in the length check.
    			nValuePairs.add(new BasicNameValuePair("vcode", mEtVcod.getText()
    					.toString()));
    			nValuePairs.add(new BasicNameValuePair("pwd", mNewPwd.getText()
    					.toString()));
    			boolean result = abaobao.sendVcodeResetPwd(nValuePairs);
    			if (result) {
    				msg.what = 4;
    			} else {
    				msg.what = -4;
    			}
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
