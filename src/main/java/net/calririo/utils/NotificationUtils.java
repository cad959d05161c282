/*
 * Cancels a posted notification by id through the system NotificationManager, and does nothing
 * when the service lookup returns null.
 */
package net.calririo.utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * @ClassName: NotificationUtils
 * @Description: 通知栏工具。
 */
public class NotificationUtils {

	/** 取消 id 对应的通知栏消息 */
	public static void cancelNotification(Context context, int notificationId) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancel(notificationId);
		}
	}
}
