/*
 * Shows the result of each feedback submission as a toast or a status-bar notification.
 * enableNewReplyNotification stores the chosen style and registers one receiver on the application
 * context. Every matching broadcast then calls notifyResult, which reads the style again. A later
 * call with another style therefore takes effect without a second receiver.
 */
package com.dramenia;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.dramenia.common.FeedbackStore;

/**
 * 反馈模块入口. 开启后, PostFeedbackThread 发出的 "postFeedbackFinished" 广播会按所选方式提醒用户.
 */
public class UMFeedbackService {

	/**
	 * Set once, under the class lock held by enableNewReplyNotification.
	 */
	private static BroadcastReceiver receiver;

	/** 记住提醒方式, 并(只一次)开始监听反馈发送结果. */
	public static synchronized void enableNewReplyNotification(Context context, NotificationType type) {
		// The receiver keeps the application context, so it holds no activity.
		final Context app = context.getApplicationContext();
		FeedbackStore.saveNotificationType(app, type);
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// Only the extra value "succeed" counts as success; a missing or other value shows
				// the failure text.
				notifyResult(app, "succeed".equals(intent.getStringExtra("PostFeedbackBroadcast")));
			}
		};
		app.registerReceiver(receiver, new IntentFilter("postFeedbackFinished"));
	}

	static void notifyResult(Context context, boolean succeed) {
		String text = succeed ? "反馈已发送，谢谢您的意见" : "反馈发送失败，请稍后重试";
		// With no style saved, FeedbackStore returns AlertDialog, so the toast path is the
		// default.
		if (FeedbackStore.getNotificationType(context) == NotificationType.Notification) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// A fixed id means a newer result replaces the earlier notification instead of
			// stacking, and auto-cancel removes it when tapped.
			nm.notify(0xFEED, new NotificationCompat.Builder(context, "feedback")
					.setSmallIcon(context.getApplicationInfo().icon).setContentTitle("意见反馈")
					.setContentText(text).setAutoCancel(true).build());
		} else {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
}
