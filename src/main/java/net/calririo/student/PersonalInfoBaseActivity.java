/*
 * Base for profile screens that keeps the viewed user's ids and family data for subclasses and
 * asks for confirmation before placing a phone call.
 */
package net.calririo.student;

import android.app.Dialog;

import java.util.List;
import java.util.Map;

import net.calririo.entities.StudentInfoEntity;
import net.calririo.utils.Utils;

public class PersonalInfoBaseActivity extends BaseActivity {

    protected Dialog mCallPhoneDialog;
    protected String mTargetUid, mTargetSname, mTargetGroupName;
    protected Map<String, List<StudentInfoEntity>> mFamilyInfoMap;
    protected boolean isTeacher = false;


    public void sendMessage() {
    }

    public void callTelephone(String phoneNumer) {
        showCallPhoneDialog(phoneNumer);
    }

    /**
     * Any earlier dialog is dismissed before the new one is made, so only one is held. The number
     * is filled into the confirm_call_phone text.
     */
    private void showCallPhoneDialog(String phoneNumer) {
        String message = String.format(getString(R.string.confirm_call_phone), phoneNumer);
        if (mCallPhoneDialog != null) {
            mCallPhoneDialog.dismiss();
            mCallPhoneDialog = null;
        }
        try {
            mCallPhoneDialog = Utils.showCallDialog(this, message, phoneNumer);
        } catch (Exception e) {
        }
        if (!mCallPhoneDialog.isShowing()) {
            mCallPhoneDialog.show();
        }
    }

}
