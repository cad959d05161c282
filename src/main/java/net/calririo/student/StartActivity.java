/*
 * Splash screen that shows a welcome image from external storage, or the bundled start drawable,
 * and then routes after one second. If the welcomed flag is set, it wipes caches and preferences,
 * clears the flag and opens LoginActivity. Otherwise it uploads stored crash logs, configures
 * analytics, update and feedback, and opens MainActivity when a token exists or LoginActivity when
 * none does.
 */
package net.calririo.student;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.dramenia.NotificationType;
import com.dramenia.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengConstants;

import java.io.File;

import net.calririo.utils.AppSetting;
import net.calririo.utils.FileManager;
import net.calririo.utils.Properties;
import net.calririo.utils.Utils;

public class StartActivity extends BaseActivity {
	private AppSetting setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置启动图片
		Bitmap bitmap = BitmapFactory.decodeFile(Environment
				.getExternalStorageDirectory() + "/ebb/welcome.jpg");
		// decodeFile returns null when the image is missing or unreadable, and the bundled
		// drawable is used then.
		if (bitmap != null) {
			findViewById(android.R.id.content).setBackgroundDrawable(
					new BitmapDrawable(bitmap));
		} else {
			findViewById(android.R.id.content).setBackgroundResource(
					R.drawable.start);
		}

		setting = AppSetting.getInstance(this);

		// The flag is cleared before login starts, so the wipe happens once per time the flag is
		// set.
		if (setting.isWelcomed()) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					setting.cleanInternalCache(StartActivity.this);
					setting.cleanExternalCache(StartActivity.this);
					setting.cleanSharedPreference(StartActivity.this);
					setting.setWelcomed(false);
					startActivity(new Intent(StartActivity.this,
							LoginActivity.class));
					StartActivity.this.finish();
				}
			}, 1000);
		} else {
			// Crash logs are uploaded only with a token and only on the non-welcomed path.
			if (token != null) {
				// 上传日志文件
				checkCrashLogs(token);
			}
			MobclickAgent.setAutoLocation(true);
			/**
			 * Set debug mode, Only use this function for debug on development
			 * time, before release, please close it manually.
			 */
			MobclickAgent.setDebugMode(false);

			UmengConstants.enableCacheInUpdate = false;
			// 设置新消息提醒方式
			UMFeedbackService.enableNewReplyNotification(StartActivity.this,
					NotificationType.AlertDialog);
			MobclickAgent.setUpdateOnlyWifi(false);
			MobclickAgent.update(StartActivity.this);
			MobclickAgent.setDefaultReportPolicy(this, 2);
			// 更新在线参数
			MobclickAgent.updateOnlineConfig(this);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The role is read from preference "t", defaulting to "0". Contact and binding
					// loads are started after MainActivity is launched, and this activity finishes
					// on both branches.
					if (!Utils.isEmptyString(token)) {
						AbaobaoApplication.get_role = preferences.getString("t",
								"0");
						getSchoolLevelNewThread(token);
						startActivity(new Intent(StartActivity.this,
								MainActivity.class));
						StartActivity.this.getAddressBookData(StartActivity.this, 
								null, token, uid, Properties.ADDRESS_BOOK_FLAG_CONTACT);
						getUserBindingInfo(StartActivity.this, token);
					} else {
						startActivity(new Intent(StartActivity.this,
								LoginActivity.class));
					}
					StartActivity.this.finish();
				}
			}, 1000);
		}
	}

	/**
	 * Returns when the crash directory is missing. With a network, a background thread uploads
	 * each file and deletes only those whose upload returned 0, so failed logs remain for the next
	 * launch.
	 */
	public void checkCrashLogs(final String token) {
		File fLogFiles = new File(FileManager.SDPATH_CRASH);
		if (!fLogFiles.exists() || !fLogFiles.isDirectory()) {
			return;
		}
		final File[] logs = fLogFiles.listFiles();

		if (isNetConnect(getApplicationContext())) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < logs.length; i++) {
						if (abaobao.uploadCrashFile(token, logs[i]) == 0) {
							logs[i].delete();
						}
					}
				}
			}).start();
		}
	}
}
