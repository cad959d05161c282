/*
 * Runs the About screen: it shows the app name and version, a new-version marker read from saved
 * preferences, and rows that open the welcome pages, help, Umeng feedback or a version check. The
 * check runs on a thread under a progress dialog and takes one of two paths, chosen by
 * HttpConstants.DEBUG_UPDATE_BY_FIR. Each path reports back with a Message code (0 or 1 from the
 * test path, 4 or -4 from the server path). MyHandler dismisses the progress dialog and then shows
 * an upgrade dialog, an update dialog or a toast.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.calririo.entities.VersionEntity;
import net.calririo.http.HttpConstants;
import net.calririo.utils.Utils;
import net.calririo.view.utils.DoubleButtonDialog;

import org.apache.http.message.BasicNameValuePair;

/**
 * calririo 关于ebaobao
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack;
	private RelativeLayout mRlWelcome;
	private RelativeLayout layout_checkVersion;
	private RelativeLayout rl_help;
	private RelativeLayout rl_feedback;
	TextView txt_versionName;
	private ImageView img_new_version;
	TextView tvTitle;

	DoubleButtonDialog mDoubleDialog;
	/**
	 * Receives the result codes posted by the version-check threads.
	 */
	private Handler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Set in onResume, so the label refreshes each time the screen returns; if reading the
			// version throws, only the app name is shown.
			txt_versionName.setText(getResources().getString(R.string.app_name) + " " + Utils.getVersionName(this));
		} catch (Exception e) {
			e.printStackTrace();
			txt_versionName.setText(getResources().getString(R.string.app_name));
		}
	}

	public void initFindViews() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		img_new_version = (ImageView) findViewById(R.id.img_new_version);
		mRlWelcome = (RelativeLayout) findViewById(R.id.rl_welcome);
		layout_checkVersion = (RelativeLayout) findViewById(R.id.layout_checkVersion);
		rl_help = (RelativeLayout) findViewById(R.id.rl_help);
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		txt_versionName = (TextView) findViewById(R.id.txt_versionName);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	public void initViewsValue() {
		tvTitle.setText(getString(R.string.about_abaobao));
		// The same key that the code 4 branch below sets to true when the server reports a newer
		// version.
		if (preferences.getBoolean("level_isHaveNewVersion", false)) {
			img_new_version.setVisibility(View.VISIBLE);
		} else {
			img_new_version.setVisibility(View.GONE);
		}
	}

	public void initViewsEvent() {
		ivBack.setOnClickListener(this);
		mRlWelcome.setOnClickListener(this);
		layout_checkVersion.setOnClickListener(this);
		rl_help.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views don't override equals, so this matches the exact view instance that was clicked.
		if (v.equals(ivBack)) {
			finish();
		} else if (v.equals(mRlWelcome)) {
			Intent i = new Intent(this, WelcomeActivity.class);
			i.putExtra("is_from_about", true);
			setIntentFormTo(i);
		} else if (v.equals(layout_checkVersion)) {
			checkUpdateByToken();
		} else if (v.equals(rl_help)) {
			Intent in = new Intent();
			in.setClass(this, HelpActivity.class);
			startActivity(in);
		} else if (v.equals(rl_feedback)) {
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
		}
	}

	private void checkUpdateByToken() {
		// Without a network the check stops here, so no thread starts and no progress dialog
		// appears.
		if (!isNetConnect(this)) {
			Toast.makeText(this, getResources().getString(R.string.common_connect_fail), Toast.LENGTH_SHORT).show();
			return;
		}
		if (HttpConstants.DEBUG_UPDATE_BY_FIR) {
			showProgressDialog(this, "", getString(R.string.checking_version_please_wait), new Thread() {
				@Override
				public void run() {
					super.run();
					// The test path only returns true or false: true posts 0 to show the update
					// dialog, and false posts 1 for the "latest test version" toast.
					if (abaobao.checkUpdateOnFir(Utils.getVersionCode(AboutActivity.this))) {
						mHandler.sendEmptyMessage(0);
					} else {
						mHandler.sendEmptyMessage(1);
					}
				}
			});
		} else {
			showProgressDialog(this, "", getString(R.string.checking_version_please_wait), new Thread(new Runnable() {
				public void run() {
					Message msg = Message.obtain();
					try {
						// The token-based parameters are extended with type "2" and the current
						// version name before the server call.
						List<BasicNameValuePair> param = getInstanceParamsByToken();
						param.add(new BasicNameValuePair("type", "2"));
						param.add(new BasicNameValuePair("ver", Utils
								.getVersionName(getApplicationContext())));
						msg.obj = abaobao.getLastVersionFromServer(param);
						msg.what = 4;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -4;
					} finally {
						// Sent from finally, so exactly one message arrives whether the call
						// succeeded (4) or threw (-4), and the progress dialog always closes.
						mHandler.sendMessage(msg);
					}
				}
			}));
		}
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		/**
		 * The activity is held weakly; once it is gone, handling stops right after the dialog is
		 * dismissed.
		 */
		private WeakReference<Activity> mActivity;

		private MyHandler(Activity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void dispatchMessage(Message msg) {
			// The override runs the default dispatch and then handles msg.what itself.
			super.dispatchMessage(msg);
			// Dismissed before the activity check, so the progress dialog closes even when the
			// activity is gone.
			if (topProgressDialog != null) {
				topProgressDialog.dismiss();
			}
			if (mActivity.get() == null) return;

			// Code -4 matches no case, so a failed server call only dismisses the progress dialog.
			switch (msg.what) {
			case 4:

				entity = (VersionEntity) msg.obj;
				// A result above zero means a newer version exists: its link, name, description
				// and upgrade field are saved, the new-version flag is set, and the check time is
				// stored in the resource-defined format. The commit is synchronous, and the
				// upgrade dialog follows.
				if (entity != null && entity.result > 0) {
					SharedPreferences.Editor shareData = AboutActivity.this.getSharedPreferences("abaobao", Context.MODE_PRIVATE).edit();
					shareData.putString("NewVersion_url", entity.versionLink);
					shareData.putString("NewVersion_name", entity.versionName);
					shareData.putString("NewVersion_desc", entity.versionDesc);
					shareData.putString("versionUpgrade", entity.versionUpgrade);
					shareData.putBoolean("level_isHaveNewVersion", true);
					shareData.putBoolean("level_isShowHaveNewVersionDialog", false);
					Date date = new Date();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.simple_date_format));
					shareData.putString("getLastVersionTime", simpleDateFormat.format(date));
					shareData.commit();
					showUpgradeDialog(AboutActivity.this);
				} else {
					Toast.makeText(AboutActivity.this, getResources().getString(R.string.current_is_lastest_version), Toast.LENGTH_SHORT).show();
				}
				break;
			// 是否有最新版
			case 0:
				showUpdateDialog();
				break;
			case 1:
				Toast.makeText(AboutActivity.this, getResources().getString(R.string.current_is_lastest_test_version),
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	}

	/**
	 * Closes any open update dialog first, so only one exists; its confirm button starts an
	 * ACTION_VIEW intent for the download page.
	 */
	protected void showUpdateDialog() {
		dismissUpdateDialog();
		mDoubleDialog = new DoubleButtonDialog(this);
		mDoubleDialog.showDialog(getString(R.string.found_version), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setAction("android.intent.action.VIEW");
				it.setData(Uri.parse("http://fir.im/calririo"));
				startActivity(it);
			}
		});
	}

	private void dismissUpdateDialog() {
		if (mDoubleDialog != null && mDoubleDialog.isShowing()) {
			mDoubleDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next showUpdateDialog always builds
		// a new one.
		mDoubleDialog = null;
	}

}
