/*
 * Handles JPush broadcasts for a custom message arriving, a notification arriving and a
 * notification being opened, and does nothing unless the "abaobao" preferences hold a non-empty
 * token and uid. Each branch parses the JSON extras into a MessageNotification and then branches
 * on its message_type. Depending on the type, it sends in-app broadcasts, updates the stored
 * LatestNotifyMsg, posts its own system notification or starts an activity. savePicNew writes a
 * flag to the same preferences file that onReceive reads.
 */
package net.calririo.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import net.calririo.entities.LatestNotifyMsg;
import net.calririo.entities.MessageNotification;
import net.calririo.student.AbaobaoApplication;
import net.calririo.student.CourseActivity;
import net.calririo.student.MainActivity;
import net.calririo.student.NotifyActivity;
import net.calririo.student.PickupActivity;
import net.calririo.student.R;
import net.calririo.student.SpecialColumnActivity;
import net.calririo.utils.AppSetting;
import net.calririo.utils.Utils;

import org.json.JSONObject;

/**
 * JPush的广播接收者
 * 
 */
public class MyReceiver extends BroadcastReceiver {

	private String message;
	/**
	 * Shared by the three action branches; each branch assigns it before reading it, so nothing
	 * carries over from an earlier broadcast.
	 */
	MessageNotification messageNotificationEntity;

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preferences = context.getSharedPreferences(
				"abaobao", Context.MODE_PRIVATE);
		
		// Without a stored token every action is ignored, so nothing is shown, broadcast or
		// stored.
		String token = preferences.getString("token", "");
		if (!Utils.isEmptyString(token)) {
			Bundle bundle = intent.getExtras();
			// Custom messages carry only a payload, so this branch builds the visible notification
			// itself further down.
			if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
					.getAction())) {
				String imContent = bundle.getString(JPushInterface.EXTRA_MESSAGE)
						.toString();
				try {
					// A missing or malformed extras string ends the whole broadcast here, before
					// any notification is posted.
					JSONObject jsonObject = new JSONObject(
							bundle.getString(JPushInterface.EXTRA_EXTRA));
					// The boolean argument is false here and in the opened branch, but true in the
					// notification-received branch.
					messageNotificationEntity = new MessageNotification(
							jsonObject, false);
					messageNotificationEntity.extraMessage = imContent;

				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				String activityUid=preferences.getString("uid", "");
				if (!Utils.isEmptyString(activityUid)) {
					// Default tap target; the type branches below may replace it before the
					// notification is built.
					Intent mIntent = new Intent(context, MainActivity.class);
					// Types 10 and 11 forward their type under "appliedstaus" and still fall
					// through to a notification that opens MainActivity.
					if (messageNotificationEntity.message_type==10||messageNotificationEntity.message_type==11) {
						Intent intent1 = new Intent("net.abaobao.service.updateapplied");
						intent1.putExtra("appliedstaus", messageNotificationEntity.message_type);
						context.sendBroadcast(intent1);
					}else if (messageNotificationEntity.message_type == 4) {
						// Type 4 stores the latest notice text as "uname：content" together with
						// the time and an unread mark, saves it, and asks the home screen to
						// refresh with TYPE 1. A tap then opens NotifyActivity.
						LatestNotifyMsg latestNotifyMsg = AppSetting.getInstance(
								context).getLatestNotifyMsg();
						latestNotifyMsg.setNotifContent(messageNotificationEntity.uname + "："
								+ imContent);
						latestNotifyMsg.setNotifTime(System.currentTimeMillis());
						latestNotifyMsg.setNotifRead(false);
						AppSetting.getInstance(context).setLatestNotifyMsg(
								latestNotifyMsg);
						context.sendBroadcast(new Intent("net.abaobao.service.frame_home_receiver")
								.putExtra("TYPE", 1));
						mIntent = new Intent(context, NotifyActivity.class);
						
					} else if (messageNotificationEntity.message_type == 5) {
						// Type 5 fills the cook fields of the same stored record instead, and a
						// tap opens CourseActivity.
						LatestNotifyMsg latestNotifyMsg = AppSetting.getInstance(
								context).getLatestNotifyMsg();
						latestNotifyMsg.setCookContent(imContent);
						latestNotifyMsg.setCookTime(System.currentTimeMillis());
						latestNotifyMsg.setCookRead(false);
						AppSetting.getInstance(context).setLatestNotifyMsg(
								latestNotifyMsg);
						context.sendBroadcast(new Intent("net.abaobao.service.frame_home_receiver")
								.putExtra("TYPE", 1));
						mIntent = new Intent(context, CourseActivity.class);
					}else if (messageNotificationEntity.message_type == 6) {
						// Type 6 records only the time and an unread mark, with no content, and a
						// tap opens PickupActivity.
						LatestNotifyMsg latestNotifyMsg = AppSetting.getInstance(
								context).getLatestNotifyMsg();
						latestNotifyMsg.setPickTime(System.currentTimeMillis());
						latestNotifyMsg.setPickRead(false);
						AppSetting.getInstance(context).setLatestNotifyMsg(
								latestNotifyMsg);
						context.sendBroadcast(new Intent("net.abaobao.service.frame_home_receiver")
								.putExtra("TYPE", 1));
						mIntent = new Intent(context, PickupActivity.class);
					} else if (messageNotificationEntity.message_type == 1) {
						Intent intent2 = new Intent("net.abaobao.service.frame_home_receiver");
						intent2.putExtra("grouwn_count", 1);
						intent2.putExtra("interact_count", 1);	
						context.sendBroadcast(intent2);
					}else if(messageNotificationEntity.message_type == 3){
						// Type 3 only raises the picture_new flag and returns, so it is the one
						// type here that posts no notification.
						MyReceiver.savePicNew(context,true);
						return;
					}
					// Any type not matched above, for example 2, still reaches this point and
					// posts a notification that opens MainActivity.
					mIntent.putExtra("MSG", imContent);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
							context);
					mBuilder.setSmallIcon(R.drawable.ic_launcher);
					mBuilder.setTicker(context
							.getString(R.string.notification_ticker));
					mBuilder.setContentTitle(messageNotificationEntity.msgtype);
					// The prefix depends on the type: with uname "A" and content "hi", type 1
					// shows "Ahi", type 4 shows "A：hi", and every other type shows "hi".
					mBuilder.setContentText((messageNotificationEntity.message_type == 1 ? messageNotificationEntity.uname
									: messageNotificationEntity.message_type == 4 ? messageNotificationEntity.uname + "："
											: "")
									+ imContent);
					// Request code 0 with FLAG_UPDATE_CURRENT means each posting reuses one
					// PendingIntent and overwrites its extras with the latest message.
					mBuilder.setContentIntent(PendingIntent.getActivity(
							context, 0, mIntent,
							PendingIntent.FLAG_UPDATE_CURRENT));
					mBuilder.setWhen(System.currentTimeMillis());
					mBuilder.setAutoCancel(true);
					mBuilder.setDefaults(Notification.DEFAULT_ALL);
					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// Posting under AbaobaoApplication.notificationId replaces any earlier
					// notification posted under the same id instead of adding another.
					manager.notify(AbaobaoApplication.notificationId, mBuilder.build());
				}
			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
					.getAction())) {
				// Here JPush displays the notification itself, so this branch only signals the
				// app. A parse failure ends the broadcast.
				try {
					JSONObject jsonObject = new JSONObject(
							bundle.getString(JPushInterface.EXTRA_EXTRA));
					messageNotificationEntity = new MessageNotification(
							jsonObject, true);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				String activityUid=preferences.getString("uid", "");
				if (!Utils.isEmptyString(activityUid)) {
					Intent mIntent = new Intent(context, MainActivity.class);
					// The TYPE values sent below map types 4 to 4, 5 to 5, 6 to 7, 1 to 3 and 2 to
					// 6. Types 4 and 5 are forwarded only while isIMLogined is true.
					if (messageNotificationEntity.message_type==10||messageNotificationEntity.message_type==11) {
						Intent intent1 = new Intent("net.abaobao.service.updateapplied");
						intent1.putExtra("appliedstaus", messageNotificationEntity.message_type);
						context.sendBroadcast(intent1);
					}else if (messageNotificationEntity.message_type == 4
							&& AppSetting.getInstance(context).isIMLogined()) {

						context.sendBroadcast(new Intent("net.abaobao.service.frame_home_receiver")
								.putExtra("TYPE", 4));

					} else if (messageNotificationEntity.message_type == 5
							&& AppSetting.getInstance(context).isIMLogined()) {
						context.sendBroadcast(new Intent("net.abaobao.service.frame_home_receiver")
								.putExtra("TYPE", 5));
					}else if(messageNotificationEntity.message_type == 6){
						context.sendBroadcast(new Intent("net.abaobao.service.frame_home_receiver")
								.putExtra("TYPE", 7));
					} else if (messageNotificationEntity.message_type == 1) {
						Intent intent2 = new Intent("net.abaobao.service.frame_home_receiver");
						intent2.putExtra("grouwn_count", 1);
						intent2.putExtra("interact_count", 1);	
						context.sendBroadcast(intent2);
						context.sendBroadcast(new Intent("net.abaobao.service.frame_home_receiver")
								.putExtra("TYPE", 3));	
					} else if (messageNotificationEntity.message_type == 2) {
						context.sendBroadcast(new Intent("net.abaobao.service.frame_home_receiver")
								.putExtra("TYPE", 6));

					}
					mIntent.putExtra("MSG", message);
				}
			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
					.getAction())) {
				// Unlike the other branches, a parse failure falls back to an empty
				// MessageNotification, so opening the notification still launches an activity.
				try {
					JSONObject jsonObject = new JSONObject(
							bundle.getString(JPushInterface.EXTRA_EXTRA));
					messageNotificationEntity = new MessageNotification(
							jsonObject, false);
				} catch (Exception e) {
					e.printStackTrace();
					messageNotificationEntity = new MessageNotification();
				}
				String activityUid=preferences.getString("uid", "");
				if (!Utils.isEmptyString(activityUid)) {
					Intent mIntent = new Intent(context, MainActivity.class);
					// Only this default MainActivity intent carries CLEAR_TOP; branches that
					// replace mIntent receive just the flags added before startActivity.
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Log.e("当前通知type", messageNotificationEntity.message_type+"");
					if (messageNotificationEntity.message_type==10||messageNotificationEntity.message_type==11) {
						Intent intent1 = new Intent("net.abaobao.service.updateapplied");
						intent1.putExtra("appliedstaus", messageNotificationEntity.message_type);
						context.sendBroadcast(intent1);
					}else if (messageNotificationEntity.message_type == 3
							&& AppSetting.getInstance(context).isIMLogined()) {
						context.sendBroadcast(new Intent("net.abaobao.service.frame_home_receiver")
								.putExtra("TYPE", 0));
						mIntent = new Intent(context, NotifyActivity.class);
					} else if (messageNotificationEntity.message_type == 5
							&& AppSetting.getInstance(context).isIMLogined()) {
						context.sendBroadcast(new Intent("net.abaobao.service.frame_home_receiver")
								.putExtra("TYPE", 0));
						mIntent = new Intent(context, CourseActivity.class);
					} 
					else if (messageNotificationEntity.message_type == 1) {
						Intent intent2 = new Intent("net.abaobao.service.frame_home_receiver");
						intent2.putExtra("grouwn_count", 1);
						intent2.putExtra("interact_count", 1);	
						context.sendBroadcast(intent2);
						context.sendBroadcast(new Intent("net.abaobao.service.frame_home_receiver")
								.putExtra("TYPE", 3));
						
					} else if (messageNotificationEntity.message_type == 2) {
						// Type 2 opens SpecialColumnActivity with type "interact" and sends no
						// broadcast.
						mIntent = new Intent(context,
								SpecialColumnActivity.class);
						mIntent.putExtra("type", "interact");

					}
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// A receiver has no activity task of its own, which is why NEW_TASK is set on
					// every intent started here.
					context.startActivity(mIntent);
				}

			}
		}
	}
	/**
	 * Static so that callers can set the flag without an instance. It writes to the same "abaobao"
	 * file that onReceive reads its token and uid from.
	 */
	public static  void savePicNew(Context context,boolean bolean){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"abaobao", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putBoolean("picture_new", bolean);
		// commit writes synchronously before returning; its boolean result is not checked.
		editor.commit();
	 }

}
