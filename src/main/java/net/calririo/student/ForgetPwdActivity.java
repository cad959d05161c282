/*
 * First step of password recovery: the user picks phone or email, enters the bound number or
 * address in a shared input dialog, and the app asks the server to send a verification code. On
 * OK, showInputDialog validates the input and hands a worker thread running
 * sendMobileOrEmailBindSms to showProgressDialog. That method posts a result code to mHandler,
 * which dismisses the progress dialog and, on success, opens ForgetPwdResetActivity with request
 * code 10 and a flag naming the channel used. When the reset screen returns RESULT_OK,
 * onActivityResult finishes this screen too, so both recovery screens close together.
 */
package net.calririo.student;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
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

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private Button mBtnPhoneReset;
    private Button mBtnEmailReset;
    /**
     * Set on the main thread when OK is tapped, and read by the worker thread, which is created
     * only after that assignment.
     */
    private String mBindNum;
    /**
     * Created once and reused for both phone and email; each showInputDialog call resets its
     * title, input text, input type and button listeners.
     */
    private Dialog mInputDialog;
    /**
     * Codes come from sendMobileOrEmailBindSms: 4 for success with the channel as a Boolean in
     * msg.obj, -4 for a server refusal or an exception, 111 when offline.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed before the switch, so the progress dialog closes whatever the outcome.
            if (topProgressDialog != null) {
                topProgressDialog.dismiss();
            }
            switch (msg.what) {
            case 4:
                // msg.obj is set only together with code 4, so the cast runs only when the Boolean
                // is present.
                boolean isMobile = (Boolean) msg.obj;
                Intent inten = new Intent(ForgetPwdActivity.this,
                        ForgetPwdResetActivity.class);
                inten.putExtra("flag", isMobile);
                // onActivityResult checks only the result code, not this request code.
                startActivityForResult(inten, 10);
                break;
            case -4:
                // When the error message is empty, the failure produces no toast.
                if (!TextUtils.isEmpty(abaobao.getErrorMessage())) {
                    Toast.makeText(ForgetPwdActivity.this,
                            abaobao.getErrorMessage(), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case 111:
                Toast.makeText(ForgetPwdActivity.this,
                        R.string.common_connect_fail, Toast.LENGTH_SHORT)
                        .show();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);

        // Both init calls that follow need the views found here first.
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    public void initFindViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        mBtnPhoneReset = (Button) this.findViewById(R.id.btn_forget_phone_reset);
        mBtnEmailReset = (Button) this.findViewById(R.id.btn_forget_email_reset);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    public void initViewsValue() {
        tvTitle.setText(getString(R.string.forget_account_pwd_title));
    }

    public void initViewsEvent() {

        ivBack.setOnClickListener(this);
        mBtnPhoneReset.setOnClickListener(this);
        mBtnEmailReset.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivBack)) {
            finish();
        } else if (v.equals(mBtnPhoneReset)) {
            showInputDialog(true);
        } else if (v.equals(mBtnEmailReset)) {
            showInputDialog(false);
        }

    }

    /**
     * 输入手机号或邮箱
     * 
     * @param isNumber
     */
    public void showInputDialog(final boolean isNumber) {
        // The same text serves as the dialog's creation title and as its title on every later
        // call.
        String bindType = "";
        if (isNumber) {
            bindType = getString(R.string.please_input_moblie);

        } else {
            bindType = getString(R.string.please_input_email);
        }
        if (mInputDialog == null) {
            mInputDialog = Utils.showCustomInputDialog(ForgetPwdActivity.this,
                    bindType);
        }
        // Because the dialog is cached, the title given at creation applies only to the first
        // call; setting it here keeps the prompt right when the user switches between phone and
        // email.
        TextView tvTitle = (TextView) mInputDialog.getWindow().findViewById(
                R.id.tv_common_title);
        tvTitle.setText(bindType);

        Button btnOk = (Button) mInputDialog.findViewById(R.id.btn_common_bottom_ok);
        Button btnCancel = (Button) mInputDialog
                .findViewById(R.id.btn_common_bottom_cancel);
        final EditText etInput = (EditText) mInputDialog.findViewById(R.id.et_input);
        // Clears any text left from the previous attempt, since the EditText lives as long as the
        // cached dialog.
        etInput.setText("");
        if (isNumber) {
            // Phone mode opens a numeric phone keypad; email uses plain text input.
            etInput.setInputType(InputType.TYPE_CLASS_PHONE);

        } else {
            etInput.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // A fresh listener replaces the previous one on each call and captures the current
        // isNumber, so OK validates against the channel chosen last.
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before validation, so an empty or malformed entry shows only a
                // toast and the user must tap a reset button again.
                mInputDialog.cancel();
                mBindNum = etInput.getText().toString();
                // Checks run in order: an empty entry gets the "empty" toast; then the phone must
                // pass Utils.isCellphone or the email Utils.isEmail. Only then is the request
                // thread handed to showProgressDialog with the please-wait text.
                if (isNumber) {
                    if (Utils.isEmptyString(mBindNum)) {
                        Toast.makeText(ForgetPwdActivity.this,
                                R.string.phone_num_is_empty, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else {
                        if (Utils.isCellphone(mBindNum)) {
                            showProgressDialog(
                                    ForgetPwdActivity.this,
                                    "",
                                    getString(R.string.commiting_message_please_wait),
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendMobileOrEmailBindSms(isNumber);
                                        }
                                    }));
                        } else {
                            Toast.makeText(ForgetPwdActivity.this,
                                    R.string.mobile_incorrect, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } else {
                    if (Utils.isEmptyString(mBindNum)) {
                        Toast.makeText(ForgetPwdActivity.this,
                                R.string.email_is_empty, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else {
                        if (Utils.isEmail(mBindNum)) {
                            showProgressDialog(
                                    ForgetPwdActivity.this,
                                    "",
                                    getString(R.string.commiting_message_please_wait),
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendMobileOrEmailBindSms(isNumber);
                                        }
                                    }));
                        } else {
                            Toast.makeText(ForgetPwdActivity.this,
                                    R.string.email_incorrect, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mInputDialog.cancel();
            }
        });
        // Avoids calling show on a dialog that is already visible.
        if (!mInputDialog.isShowing()) {
            mInputDialog.show();
        }
    }

    /**
     * 发送手机或邮箱验证码
     * 
     * @param mIsMobile
     */
    private void sendMobileOrEmailBindSms(final boolean mIsMobile) {
        // Runs on the worker thread; the result is always posted from finally, so the progress
        // dialog is dismissed on every path.
        Message msg = Message.obtain();
        abaobao = this.getInstance();
        try {
            if (!isNetConnect(this)) {
                msg.what = 111;
            } else {
                List<BasicNameValuePair> nValuePairs = new ArrayList<BasicNameValuePair>();
                if (mIsMobile) {
                    // The request type and the field name both change with the channel: otype "1"
                    // with "mobile", or otype "2" with "mail".
                    nValuePairs.add(new BasicNameValuePair("otype", "1"));
                    nValuePairs.add(new BasicNameValuePair("mobile", mBindNum));
                } else {
                    nValuePairs.add(new BasicNameValuePair("otype", "2"));
                    nValuePairs.add(new BasicNameValuePair("mail", mBindNum));
                }
                boolean result = abaobao.sendMoblieOrEmailGetVcode(nValuePairs);
                if (result) {
                    // The channel goes back in msg.obj so the reset screen can choose its hint
                    // text and the type it submits.
                    msg.obj = mIsMobile;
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ForgetPwdResetActivity sets RESULT_OK after a successful reset; leaving it with back
        // gives RESULT_CANCELED and keeps this screen open for another try.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
