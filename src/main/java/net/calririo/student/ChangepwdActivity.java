/*
 * Lets the user change their password: the save button checks the three fields, then a background
 * task sends the old and new password to the server. The task reports its outcome to the handler
 * as an integer code in a Message. The handler closes the progress dialog and shows a result
 * toast. On success it also stores the new password in preferences and closes the screen.
 */
package net.calririo.student;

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

import java.util.List;

import net.calririo.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class ChangepwdActivity extends BaseActivity implements View.OnClickListener {
    // Activity components
    private ImageView ivBack;
    private Button mBtnSave;
    private EditText txt_old_pass, txt_new_pass, txt_pass_again;
    private TextView tvTitle;

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity and
     * runs on the UI thread. The background task only fills in msg.what and leaves all UI work to
     * this handler.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed before the switch, so it closes for every code, including
            // unknown ones that fall to default.
            if (topProgressDialog != null)
                topProgressDialog.dismiss();
            switch (msg.what) {
                case 111:
                    Toast.makeText(ChangepwdActivity.this, R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
                    break;
                // Code 4 is set only when updatePWD gets true back from the server call. The new
                // password is read again from the field at this moment, so the stored value is the
                // text currently in that field.
                case 4:
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("userpass", txt_new_pass.getText().toString());
                    editor.commit();
                    Toast.makeText(ChangepwdActivity.this, R.string.modify_pwd_success, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case -4:
                    Toast.makeText(ChangepwdActivity.this, R.string.modify_pwd_fail, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    public void initFindViews() {
        ivBack = (ImageView) this.findViewById(R.id.ivBack);
        mBtnSave = (Button) this.findViewById(R.id.btn_save);
        txt_old_pass = (EditText) this.findViewById(R.id.et_oldpwd);
        txt_new_pass = (EditText) this.findViewById(R.id.et_newpwd);
        txt_pass_again = (EditText) this.findViewById(R.id.et_repeatpwd);

        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
    }

    public void initViewsValue() {
        tvTitle.setText(getString(R.string.setting_change_password));
    }

    public void initViewsEvent() {
    	ivBack.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivBack)) {
            finish();
        } else
            // 保存
            if (v.equals(mBtnSave)) {
                // Blank fields are rejected first, so the length and match checks below always see
                // non-empty input.
                if (Utils.isEmptyString(txt_new_pass.getText().toString())
                        || Utils.isEmptyString(txt_old_pass.getText().toString())
                        || Utils.isEmptyString(txt_pass_again.getText().toString())) {
                    Toast.makeText(this, R.string.input_message_incomplete_please_confirm, Toast.LENGTH_SHORT).show();

                    return;
                }
                // Each field is trimmed before its length is measured, so spaces do not count. For
                // example, "12345 " trims to length 5, fails the check, and shows the length
                // toast. The old password must also meet this limit.
                if (txt_new_pass.getText().toString().trim().length() < 6 || txt_old_pass.getText().toString().trim().length() < 6 || txt_pass_again.getText().toString().trim().length() < 6) {
                    Toast.makeText(this, "密码长度必须大于等于6,否则重设密码失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This comparison uses the untrimmed text, so "abcdef" and "abcdef " count as
                // different.
                if (!txt_new_pass.getText().toString().equals(txt_pass_again.getText().toString())) {
                    Toast.makeText(this, R.string.new_pwd_repeat_pwd_inconsistent_please_confirm, Toast.LENGTH_SHORT).show();
                    return;
                }
                showProgressDialog(ChangepwdActivity.this, "", getString(R.string.commiting_edit_please_wait), new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The same message object is used on both branches and sent exactly once,
                        // so the handler always gets a reply, with code 111 when there is no
                        // network.
                        Message mssage = Message.obtain();
                        if (!isNetConnect(ChangepwdActivity.this)) {
                            mssage.what = 111;
                        } else {
                            updatePWD(mssage);
                        }
                        handler.sendMessage(mssage);
                    }

                    private void updatePWD(Message mssage) {
                        abaobao = getInstance();
                        // The token-based parameter list gets the raw, untrimmed old password as
                        // "op" and the new one as "np".
                        List<BasicNameValuePair> paramsByToken = getInstanceParamsByToken();
                        paramsByToken.add(new BasicNameValuePair("op", txt_old_pass.getText().toString()));
                        paramsByToken.add(new BasicNameValuePair("np", txt_new_pass.getText().toString()));
                        Boolean b = abaobao.updatePWD(paramsByToken);
                        if (b) {
                            mssage.what = 4;
                        } else {
                            mssage.what = -4;
                        }
                    }
                }));

            }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
