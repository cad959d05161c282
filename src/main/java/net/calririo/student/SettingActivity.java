/*
 * Runs the settings screen for a signed-in user. It reads the user type and mold from the private
 * "abaobao" preferences to pick which settings entry to show: the parent row or the teacher row.
 * It fills in the account, name and binding details, and stores two per-user checkbox flags under
 * keys suffixed with AbaobaoApplication.uid. Taps open the related screens. Clearing the image
 * cache posts a delayed handler message that closes the loading dialog, and confirming logout
 * finishes every tracked activity and returns to login. onCreate must call initFindViews before
 * initViewsValue and initViewsEvent, because the later two use the fields the first one fills.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

import net.calririo.entities.BindingInfoEntity;
import net.calririo.utils.Properties;
import net.calririo.utils.Utils;
import net.calririo.view.utils.DoubleButtonDialog;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements
        OnClickListener, OnCheckedChangeListener {

    private ImageView ivBack;
    private RelativeLayout rlAccount;
    private RelativeLayout rlBindMoblie, rlBindEmail;
    private TextView tvAccount;
    private RelativeLayout tvTeacherSetting;
    private TextView tv_information_update;
    private RelativeLayout tv_parent_setting_relaLayout;
    private TextView tvChangePWD, tvAbout;
    private TextView tvMobileBind;
    private TextView tvEmailBind;
    private Button btnQuit;
    private CheckBox cbUploadWifi, cbPicQuality;
    private View line2, line3;
    private TextView tv_clean_image_cache; // 清除图片缓存


    /**
     * Set by onResume from the stored binding info. Each one decides whether tapping its binding
     * row opens the unbind screen or the bind screen.
     */
    private boolean mIsBindingMobile = false;
    private boolean mIsBindingEmail = false;

    /**
     * Read from the "usermold" preference, defaulting to -1. Together with userType it only
     * affects visibility in initFindViews; initViewsValue checks AbaobaoApplication.get_role and
     * UserMold instead.
     */
    int usermold;

    private String userType;

    public SharedPreferences preferences;
    DoubleButtonDialog mDoubleDialog;
    /**
     * Created at field initialisation so it exists before any click. Only message 0 is used, sent
     * one second after the caches are cleared.
     */
    private Handler mHandler = new MyHandler(SettingActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The preferences must be opened before the init methods run, since all of them read from
        // this field.
        preferences = getSharedPreferences("abaobao", Context.MODE_PRIVATE);
        userType = preferences.getString("t", "-1");
        usermold = preferences.getInt("usermold", -1);
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    /**
     * 查找View控件
     */
    public void initFindViews() {
        line2 = findViewById(R.id.line2);
        tv_parent_setting_relaLayout = (RelativeLayout) findViewById(R.id.tv_parent_setting_relaLayout);
        // The parent row and line2 are made visible, and the parent row gets its click listener,
        // when userType parses to 0 or usermold is not 2. For example, userType "1" with usermold
        // 2 leaves the row at its layout default and without a listener.
        if (Integer.valueOf(userType) == 0 || usermold != 2) {
            line2.setVisibility(View.VISIBLE);
            tv_parent_setting_relaLayout.setVisibility(View.VISIBLE);
            tv_parent_setting_relaLayout.setOnClickListener(this);
        }
        ivBack = (ImageView) findViewById(R.id.ivBack);
        btnQuit = (Button) findViewById(R.id.btn_quit);
        tvAccount = (TextView) findViewById(R.id.tv_account);
        tvTeacherSetting = (RelativeLayout) findViewById(R.id.tv_teacher_setting_layout);
        tvChangePWD = (TextView) findViewById(R.id.tv_change_pwd);
        tvAbout = (TextView) findViewById(R.id.tv_about);
        tvMobileBind = (TextView) findViewById(R.id.txt_mobile_bind);
        tvEmailBind = (TextView) findViewById(R.id.txt_email_bind);
        tv_clean_image_cache = (TextView) findViewById(R.id.tv_clean_image_cache);
        rlBindMoblie = (RelativeLayout) findViewById(R.id.rl_bind_mobile);
        rlBindEmail = (RelativeLayout) findViewById(R.id.rl_bind_email);
        rlAccount = (RelativeLayout) findViewById(R.id.rl_account);
        cbUploadWifi = (CheckBox) findViewById(R.id.cb_wifi_switch);
        cbPicQuality = (CheckBox) findViewById(R.id.cb_quality_switch);
        line3 = findViewById(R.id.line3);
        tv_information_update = (TextView) findViewById(R.id.tv_information_update);
    }

    /**
     * 设置View初始化值。
     */
    public void initViewsValue() {
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.set);
        List<ResolveInfo> list = getShareTargets();
        for (int i = 0, size = list.size(); i < size; i++) {
            ResolveInfo ri = list.get(i);
            if (ri.activityInfo.packageName.equals("com.sina.weibo")) {
                break;
            }
        }

        // The account is padded with leading spaces before display; a missing account shows as
        // spaces only.
        String account = preferences.getString("account", "");
        tvAccount.setText("          " + account);
        String accountName = preferences.getString("accountName", "");
        String nickName = preferences.getString("Nname", "");
        // With an empty nickname only the account name is shown. With accountName "A" and nickName
        // "B" the text becomes "A[B]".
        if ("".equals(nickName)) {
            tv_information_update.setText(accountName);
        } else {
            tv_information_update.setText(accountName + "[" + nickName + "]");
        }

        // Parents and non-mold-2 users get the parent row. When no upload_wifi key exists yet for
        // this uid, parents default to unchecked and teachers (the else branch) to checked. A
        // stored value always wins over these defaults.
        if ("0".equals(AbaobaoApplication.get_role) || AbaobaoApplication.UserMold != 2) {
            tvTeacherSetting.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            tv_parent_setting_relaLayout.setVisibility(View.VISIBLE);
            if(!preferences.contains("upload_wifi" + AbaobaoApplication.uid)){
                cbUploadWifi.setChecked(false);
            }else {
                cbUploadWifi.setChecked(preferences.getBoolean("upload_wifi" + AbaobaoApplication.uid, false));
            }
        } else {
            tvTeacherSetting.setVisibility(View.VISIBLE);
            tv_parent_setting_relaLayout.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);

            if(!preferences.contains("upload_wifi" + AbaobaoApplication.uid)){
                cbUploadWifi.setChecked(true);
            }else {
                cbUploadWifi.setChecked(preferences.getBoolean("upload_wifi" + AbaobaoApplication.uid, false));
            }
        }
        cbPicQuality.setChecked(preferences.getBoolean("pic_quality"
                + AbaobaoApplication.uid, false));
        // The checkboxes were set before initViewsEvent registers their listeners, so no change
        // callback fired. This explicit call writes the resolved values, including first-time
        // defaults, back to the preferences.
        updateWifiAndPicQuality();
    }

    /**
     * 设置View事件处理。
     */
    public void initViewsEvent() {
        ivBack.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        rlBindMoblie.setOnClickListener(this);
        rlBindEmail.setOnClickListener(this);
        tvChangePWD.setOnClickListener(this);
        // Registered after initViewsValue, so the initial setChecked calls do not trigger
        // onCheckedChanged.
        cbUploadWifi.setOnCheckedChangeListener(this);
        cbPicQuality.setOnCheckedChangeListener(this);
        tvTeacherSetting.setOnClickListener(this);
        btnQuit.setOnClickListener(this);
        rlAccount.setOnClickListener(this);
        tv_clean_image_cache.setOnClickListener(this);
    }

    /**
     * 分享获取分享列表
     */
    private List<ResolveInfo> getShareTargets() {
        // Asks the package manager for every activity that accepts a plain-text ACTION_SEND; the
        // result may be an empty list.
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        PackageManager pm = getPackageManager();

        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        return list;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both checkboxes lead to the same call, which rewrites both flags from the current
        // checkbox states.
        if(buttonView.equals(cbUploadWifi)){
            updateWifiAndPicQuality();
        } else if (buttonView.equals(cbPicQuality)) {
            updateWifiAndPicQuality();
        }
    }

    private void updateWifiAndPicQuality(){
        // Both keys get the uid appended, so each user keeps separate settings on a shared device.
        // commit writes synchronously before returning.
        Editor editor = preferences.edit();
        editor.putBoolean("upload_wifi" + AbaobaoApplication.uid,
                cbUploadWifi.isChecked());
        editor.putBoolean("pic_quality" + AbaobaoApplication.uid,
                cbPicQuality.isChecked());
        editor.commit();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivBack)) {
            finish();
        } else if (v.equals(rlBindMoblie)) {
            // The flag reflects the binding state loaded in the most recent onResume.
            if (mIsBindingMobile) {
                Intent unbindIntent = new Intent(SettingActivity.this, UnBindActivity.class);
                unbindIntent.putExtra("unbind_flag", Properties.UNBIND_MOBILE);
                startActivity(unbindIntent);
            }
            else {
                Intent bindMobileIntent = new Intent(SettingActivity.this, BindActivity.class);
                bindMobileIntent.putExtra("bind_flag", Properties.BIND_MOBILE);
                startActivity(bindMobileIntent);
            }
        } else if (v.equals(rlBindEmail)) {
            if (mIsBindingEmail) {
                Intent bindEmailIntent = new Intent(SettingActivity.this,
                        UnBindActivity.class);
                bindEmailIntent.putExtra("unbind_flag", Properties.UNBIND_EMAIL);
                startActivity(bindEmailIntent);
            }
            else {
                Intent bindEmailIntent = new Intent(SettingActivity.this,
                        BindActivity.class);
                bindEmailIntent.putExtra("bind_flag", Properties.BIND_EMAIL);
                startActivity(bindEmailIntent);
            }
        } else if (v.equals(tvAbout)) {
            startActivity(new Intent(SettingActivity.this, AboutActivity.class));
        } else if (v.equals(tv_parent_setting_relaLayout)) {
            // The parent row opens the same screen as the teacher row.
            startActivity(new Intent(SettingActivity.this, TeacherSettingActivity.class));
        } else if (v.equals(tvTeacherSetting)) {
            startActivity(new Intent(SettingActivity.this, TeacherSettingActivity.class));
        } else if (v.equals(tvChangePWD)) {
            startActivity(new Intent(SettingActivity.this, ChangepwdActivity.class));
        } else if (v.equals(btnQuit)) {
            showExitDialog();
        } else if (v.equals(tv_clean_image_cache)) {
            // The disc and memory caches are cleared on the calling thread. Message 0 is then sent
            // with a 1000 ms delay, and MyHandler uses it to dismiss the dialog and show the
            // "cache cleaned" toast.
            showLoadingDialog(""); // 显示对话框，延时后消失
            ImageLoader.getInstance().clearDiscCache(); // 清除缓存
            ImageLoader.getInstance().clearMemoryCache();
            mHandler.sendEmptyMessageDelayed(0, 1000L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts a "new version" icon at the right of the About row while the stored flag is true.
        if (preferences.getBoolean("level_isHaveNewVersion", false)) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_new_version);
            tvAbout.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
        // Reloaded on every resume, so returning from the bind or unbind screens shows the new
        // state. A null result clears both flags and both texts.
        BindingInfoEntity bindingInfo = getBindingInfo(); // 获得用户绑定信息
        if (bindingInfo != null) {
            if (!Utils.isEmptyString(bindingInfo.getMobile())) {
                mIsBindingMobile = true;
                // The number is shown after leading spaces; the email below uses two spaces
                // instead of three.
                tvMobileBind.setText("   " + bindingInfo.getMobile());
            } else {
                // When the mobile is cleared the flag is reset and the old number is removed.
                mIsBindingMobile = false;
                tvMobileBind.setText("");
            }

            if (!Utils.isEmptyString(bindingInfo.getEmail())) {
                mIsBindingEmail = true;
                tvEmailBind.setText("  " + bindingInfo.getEmail());
            } else {
                mIsBindingEmail = false;
                tvEmailBind.setText("");
            }
        }else {
            mIsBindingMobile = false;
            mIsBindingEmail = false;
            tvMobileBind.setText("");
            tvEmailBind.setText("");
        }

        // Paired with MobclickAgent.onPause in onPause for session tracking.
        MobclickAgent.onResume(this);
    }

    /**
     * 退出应用对话框
     */
    protected void showExitDialog() {
        // Any dialog that is already open is dismissed first, so only one exit dialog exists at a
        // time.
        dismissExitDialog();
        mDoubleDialog = new DoubleButtonDialog(SettingActivity.this);
        mDoubleDialog.showDialog(getString(R.string.confirm_exit), new OnClickListener() {

            @Override
            public void onClick(View v) {
                // After logoutWork, each activity in the application's list is finished and the
                // list is cleared. LoginActivity is then started with FLAG_ACTIVITY_CLEAR_TOP.
                logoutWork();
                for (int i = 0; i < AbaobaoApplication.sActivityList.size(); i++) {
                    Activity activity = AbaobaoApplication.sActivityList.get(i);
                    activity.finish();
                }
                AbaobaoApplication.sActivityList.clear();
                Intent in = new Intent();
                in.setClass(SettingActivity.this, LoginActivity.class);
                // 清空每个Activity的缓存，每次退出应用，都是从LoginActivity开始
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
            }
        });
    }

    private void dismissExitDialog() {
        if (mDoubleDialog != null && mDoubleDialog.isShowing()) {
            mDoubleDialog.dismiss();
        }
        // The reference is dropped even when the dialog was not showing, so the next call always
        // builds a new dialog.
        mDoubleDialog = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the exit dialog from staying attached to an activity that is being
        // destroyed.
        dismissExitDialog();
    }

    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        /**
         * Held weakly, so dispatchMessage can find out that the activity is gone and skip the UI
         * work.
         */
        private final WeakReference<Activity> mActivity;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The default dispatch runs first; the custom handling below runs after it.
            super.dispatchMessage(msg);
            if (mActivity.get() == null) {
                return ;
            } else {
                // What 0 is the only code sent, after the cache clearing in onClick. It closes the
                // loading dialog and shows the "cache cleaned" toast.
                if (msg.what == 0) {
                    dismissLoadingDialog();
                    AbaobaoApplication.showShortToast(R.string.cache_is_clean);
                }
            }
        }
    }
}
