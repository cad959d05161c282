// Stand-in for the Easemob chat SDK (com.easemob): its server cannot be had, so the stand-in keeps
// accounts, conversations and messages itself in the process (see EMChatHub).
package com.easemob.chat;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows one status-bar notification for messages that arrive while none of the app's activities is
 * started, worded by the app's OnMessageNotifyListener and opening what its
 * OnNotificationClickListener gives. activityResumed() (or logout) clears it and its counts.
 */
public class EMNotifier implements Application.ActivityLifecycleCallbacks {
	public static final int NOTIFY_ID = 341;
	private static final String CHANNEL_ID = "easemob_chat";

	private final Context context;
	private final Set<String> fromUsers = new HashSet<String>();
	private int messageNum;
	private int startedActivities;

	EMNotifier(Context context) {
		this.context = context;
		if (context instanceof Application) {
			((Application) context).registerActivityLifecycleCallbacks(this);
		}
	}

	void release() {
		if (context instanceof Application) {
			((Application) context).unregisterActivityLifecycleCallbacks(this);
		}
	}

	synchronized void onNewMsg(EMMessage msg) {
		if (startedActivities > 0) {
			return;
		}
		fromUsers.add(msg.getFrom() == null ? "" : msg.getFrom());
		messageNum++;
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		OnMessageNotifyListener words = options.getNotifyListener();
		OnNotificationClickListener click = options.getNotificationClickListener();
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = context.getApplicationInfo();

		String text = msg.getBody() instanceof TextMessageBody ? ((TextMessageBody) msg.getBody()).getMessage() : "";
		String ticker = words == null ? null : words.onNewMessageNotify(msg);
		if (ticker == null) {
			ticker = msg.getFrom() + ": " + text;
		}
		String content = words == null ? null : words.onLatestMessageNotify(msg, fromUsers.size(), messageNum);
		if (content == null) {
			content = fromUsers.size() + " contacts sent " + messageNum + " messages";
		}
		String title = words == null ? null : words.onSetNotificationTitle(msg);
		if (title == null) {
			CharSequence label = appInfo == null ? null : pm.getApplicationLabel(appInfo);
			title = label == null ? "Chat" : label.toString();
		}
		int icon = words == null ? 0 : words.onSetSmallIcon(msg);
		if (icon == 0 && appInfo != null) {
			icon = appInfo.icon;
		}
		if (icon == 0) {
			icon = android.R.drawable.stat_notify_chat;
		}
		Intent intent = click == null ? null : click.onNotificationClick(msg);
		if (intent == null) {
			intent = pm.getLaunchIntentForPackage(context.getPackageName());
		}

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(icon).setTicker(ticker).setContentTitle(title).setContentText(content)
				.setWhen(msg.getMsgTime()).setAutoCancel(true);
		if (intent != null) {
			int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
			builder.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, intent, flags));
		}
		nm.notify(NOTIFY_ID, builder.build());
	}

	synchronized void reset() {
		fromUsers.clear();
		messageNum = 0;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(NOTIFY_ID);
		}
	}

	@Override
	public synchronized void onActivityStarted(Activity activity) {
		startedActivities++;
	}

	@Override
	public synchronized void onActivityStopped(Activity activity) {
		if (startedActivities > 0) {
			startedActivities--;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
