/*
 * A started service that downloads one file named by the "fileUrl" extra and shows its progress in
 * a notification. onStart derives the URL and file name, builds a progress-bar notification that
 * opens MainActivity, then hands the URL to Downloader together with mHandler. Downloader's thread
 * sends messages back: 1 for progress, 2 for done, 3 for failure. mHandler updates and reposts
 * notification id 0 for each message.
 */
package net.calririo.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import net.calririo.student.MainActivity;
import net.calririo.student.R;

@SuppressLint("HandlerLeak")
public class DownloadService extends Service {
	/**
	 * These are set in onStart and read by mHandler, so onStart has to run before any download
	 * message arrives.
	 */
	private Notification updateNotification;
	private NotificationManager updateNotificationMgr;
	private PendingIntent updatePendingIntent;
	private Intent updateIntent;
	private int fileSize;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent ends the call with no download and no notification.
		if (intent == null) {
			return;
		}
		String fileUrl = (String) intent.getSerializableExtra("fileUrl");
		String url = fileUrl.substring(1, fileUrl.length() - 1);
		String musicName = "";
		String[] name = url.split("/");
		musicName = name[name.length - 1];
		updateNotificationMgr = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		updateNotification.icon = R.drawable.ic_launcher;
		updateIntent = new Intent(this, MainActivity.class);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);
		updateNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.mynotification_progressbar);
		updateNotification.contentView.setProgressBar(R.id.pb_notifi, 100, 0,
				false);
		updateNotification.contentIntent = updatePendingIntent;
		startDownload(url, musicName);//音乐名字
	}

	/**
	 * Downloader opens its connections on its own worker thread.
	 */
	public void startDownload(String url, String musicName) {
		Downloader loader = new Downloader(url, "/mnt/sdcard/abaobao/",
				musicName, this, mHandler);
		loader.downloder();
	}

	/**
	 * The field is created when the service is constructed on the main thread, so handleMessage
	 * runs there and can touch the notification views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				int value = msg.arg1;
				// For message 1, obj holds the total size as an Integer and arg1 the percentage
				// done.
				fileSize = (Integer) msg.obj;
				updateNotification.contentView.setProgressBar(R.id.pb_notifi,// 进度条
						100, msg.arg1, false);
				updateNotification.contentView.setTextViewText(R.id.tv_downInfo,
						getString(2131690182) + msg.arg1 + "%");
				updateNotificationMgr.notify(0, updateNotification);
			} else if (msg.what == 2) {
				// On completion the default sound plays and the bar is filled to 100.
				updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				updateNotification.contentIntent = updatePendingIntent;
				updateNotification.contentView.setTextViewText(R.id.tv_downInfo,
						getString(R.string.umeng_common_download_finish));
				updateNotification.contentView.setProgressBar(R.id.pb_notifi,
						100, 100, false);
				updateNotificationMgr.notify(0, updateNotification);
				stopService(updateIntent);
				stopService(updateIntent);
			} else if (msg.what == 3) {
				updateNotification.contentView.setTextViewText(R.id.tv_downInfo,
						getString(R.string.umeng_common_download_failed));
				updateNotificationMgr.notify(0, updateNotification);
				stopService(updateIntent);
			}
		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Binding isn't supported, so the service is only used through startService.
		return null;
	}
}
