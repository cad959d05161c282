/*
 * Shows the user's bound mobile number or email address, chosen by the "unbind_flag" extra and
 * read from preferences, and asks the server to send an unbind verification code for it. A confirm
 * dialog leads to a background thread running sendMoblieOrEmailUnBindMsg, which reports back
 * through mHandler using msg.what codes. On success mHandler opens UnBindConfirmActivity with the
 * flag and number. When that screen returns RESULT_OK, this one finishes as well.
 */
package net.calririo.student;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.calririo.utils.Properties;
import net.calririo.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class UnBindActivity extends BaseActivity implements OnClickListener{

	private ImageView ivBack;
	private TextView tvTitle;
	private TextView mTvUnBindNum;
	private TextView mTvUnBindMsg;
	private Button mBtnUnBind;
	
	private String mUnBindFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbind_setting);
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
		mTvUnBindNum = (TextView) findViewById(R.id.tv_unbind_num);
		mTvUnBindMsg = (TextView) findViewById(R.id.tv_unbind_msg);
		mBtnUnBind = (Button) findViewById(R.id.btn_unbind_confirm);
	}
	
	/**
	 * 初始化页面组件的值
	 */
	public void initViewsValue() {
		// The flag picks every later branch. If it matches neither constant, the views keep their
		// layout text and the unbind button does nothing.
		mUnBindFlag =  getIntent().getStringExtra("unbind_flag");
		if(Properties.UNBIND_MOBILE.equals(mUnBindFlag)){
			// The key is "mobile" followed by uid, and UnBindConfirmActivity clears this same key.
			// The empty default leaves mTvUnBindNum empty, which blocks the request at the
			// empty-text check below.
			String mobile = preferences.getString("mobile"+uid, "");
			tvTitle.setText(R.string.unbind_mobile);
			mTvUnBindNum.setText(mobile);
			mTvUnBindMsg.setText(R.string.unbind_mobile_msg);
			mBtnUnBind.setText(R.string.unbind_name);
		}else if(Properties.UNBIND_EMAIL.equals(mUnBindFlag)){
			String email = preferences.getString("email"+uid, "");
			tvTitle.setText(R.string.unbind_email);
			mTvUnBindNum.setText(email);
			mTvUnBindMsg.setText(R.string.unbind_email_msg);
			mBtnUnBind.setText(R.string.unbind_name);
		}
	}

	/**
	 * 初始化页面组件的事件
	 */
	public void initViewsEvent() {
		ivBack.setOnClickListener(this);
		mBtnUnBind.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		if (view.equals(ivBack)) {
			finish();
		}else if (view.equals(mBtnUnBind)){
			// Both flags show the same confirmation text. Any other flag shows no dialog.
			if(Properties.UNBIND_MOBILE.equals(mUnBindFlag)){
				showConfirmDialog(getString(R.string.unbind_confirm_msg));
			}else if(Properties.UNBIND_EMAIL.equals(mUnBindFlag)){
				showConfirmDialog(getString(R.string.unbind_confirm_msg));
			}
		}
	}
	
	public void showConfirmDialog(String unbindMsg){
		final Dialog dialog = Utils.showCustomDialog(this, unbindMsg);
		Button btnTopConfirm = (Button) dialog.findViewById(R.id.btn_common_top_confirm);
		Button btnBottomOk = (Button) dialog.findViewById(R.id.btn_common_bottom_ok);
		Button btnBottomCancel = (Button) dialog.findViewById(R.id.btn_common_bottom_cancel);
		// The shared custom dialog layout has a single top button and an ok/cancel pair. Only the
		// pair is used here.
		btnTopConfirm.setVisibility(View.GONE);
		btnBottomOk.setVisibility(View.VISIBLE);
		btnBottomOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Nothing is sent when no number or address is bound. For example, a missing
				// "email"+uid preference leaves the text empty, so the dialog just closes.
				if(!Utils.isEmptyString(mTvUnBindNum.getText().toString())){
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							sendMoblieOrEmailUnBindMsg();
						}
					});
					showProgressDialog(UnBindActivity.this, "", 
							UnBindActivity.this.getString(R.string.commiting_message_please_wait), thread);
				}
			}
		});
		btnBottomCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
    /**
     * Dismisses the progress dialog first, then branches on the code set by the worker: 4 means
     * the code was sent and obj holds the number, -4 means the server refused or an exception was
     * thrown, and 111 means there is no network.
     */
    Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(topProgressDialog != null ){
				topProgressDialog.dismiss();
			}
			switch (msg.what) {
			case 4:
				String moblie = (String) msg.obj;
				Intent intent = new Intent(UnBindActivity.this, UnBindConfirmActivity.class);
				intent.putExtra("unbind_flag", mUnBindFlag);
				intent.putExtra("unbind_number", moblie);
				// Request code 9 is not checked in onActivityResult, so any RESULT_OK closes this
				// screen.
				UnBindActivity.this.startActivityForResult(intent, 9);
				break;
			case -4:
				Toast.makeText(UnBindActivity.this, R.string.mobile_incorrect, Toast.LENGTH_SHORT).show();
				break;
			case 111:
				Toast.makeText(UnBindActivity.this, R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private void sendMoblieOrEmailUnBindMsg(){
		// The message is built up on the worker thread. The finally block sends it on every path,
		// including the early no-network return, so the progress dialog is dismissed even then.
		Message msg = Message.obtain();
		abaobao = getInstance();
		try {
			if(!isNetConnect(this)){
				msg.what = 111;
				return;
			}
			boolean result = false;
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("Token",token));
			// Mobile requests carry "Token" and "mobile". Email requests carry "Token", "mail" and
			// "sname". With any other flag, result stays false and the user sees the -4 toast.
			if(Properties.UNBIND_MOBILE.equals(mUnBindFlag)){
				params.add(new BasicNameValuePair("mobile",mTvUnBindNum.getText().toString()));
				result = abaobao.sendMoblieUnBindSms(params);
			}else if(Properties.UNBIND_EMAIL.equals(mUnBindFlag)){
				params.add(new BasicNameValuePair("mail",mTvUnBindNum.getText().toString()));
				// sname falls back to the "login_user" preference, then to an empty string.
				params.add(new BasicNameValuePair("sname",preferences.getString("sname", preferences.getString("login_user",""))));
				result = abaobao.sendEmailUnBindMsg(params);
			}
			if(result){
				// The displayed number is passed along so the confirm screen can show it and send
				// it again.
				msg.obj = mTvUnBindNum.getText().toString();
				msg.what = 4;
			}else{
				msg.what = -4;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = -4;
		}finally{
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
