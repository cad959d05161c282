/*
 * Lets the user invite a parent by phone number, showing one of two invite sections according to
 * the stored familyRole. One onClick handles the back button, the send buttons and the section
 * headers, telling them apart by id and view type. Sending runs inviteParent on a background
 * AsyncTask and reports the result in a toast.
 */
package net.calririo.student;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class InviteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_parent);

        ViewGroup vg = (ViewGroup) findViewById(R.id.ll);

        SharedPreferences preferences = getSharedPreferences(
                "abaobao", Context.MODE_PRIVATE);
        // A familyRole of 0 hides the first child of the container. Any other value, including a
        // missing one (-1), hides the second.
        int familyRole = preferences.getInt("familyRole", -1);
        if (familyRole == 0) {
            vg.getChildAt(0).setVisibility(View.GONE);
        } else {
            vg.getChildAt(1).setVisibility(View.GONE);
        }
    }

    public void onClick(final View v) {
        if (v.getId() == R.id.ivBack) {
            finish();
            return;
        }

        // A Button sends an invite. Any other view that is not the back button is treated as a
        // ViewGroup whose second child gets toggled.
        if (v instanceof Button) {
            //发送邀请
            final String phone = ((EditText) ((ViewGroup) v.getParent()).getChildAt(0)).getEditableText().toString().trim();
            if (TextUtils.isEmpty(phone))
                return;
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Runs off the main thread: the token parameters plus a mobile entry go to
                    // inviteParent.
                    List<BasicNameValuePair> instanceParamsByToken = getInstanceParamsByToken();
                    instanceParamsByToken.add(new BasicNameValuePair("mobile", phone));
                    return abaobao.inviteParent(instanceParamsByToken);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    if (aBoolean) {
                        Toast.makeText(InviteActivity.this,R.string.errcode_success,Toast.LENGTH_SHORT).show();
                    } else {
                        // On failure, a toast appears only when the server left an error message;
                        // otherwise the failure is silent.
                        if (!TextUtils.isEmpty(abaobao.getErrorMessage())) {
                            Toast.makeText(InviteActivity.this, abaobao.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }.execute();
        } else {
            ViewGroup vg = (ViewGroup) ((ViewGroup) v).getChildAt(1);
            // Flips the section's second child, so GONE becomes VISIBLE and any other state
            // becomes GONE.
            vg.setVisibility(vg.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        }
    }
}
