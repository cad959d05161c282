/*
 * A lazily created single instance that forwards saving and reading of pushed message
 * notifications for an account to the static DBAdapter; dbHelper must be assigned before either
 * method is called.
 */
package net.calririo.db;

import net.calririo.entities.MessageNotification;

public class MessageNotificationCenter {

	public static DBAdapter dbHelper = null;
	static MessageNotificationCenter messageNotificationCenter = null;

	public static MessageNotificationCenter getInstance() {
		if (messageNotificationCenter == null) {
			messageNotificationCenter = new MessageNotificationCenter();
		}
		return messageNotificationCenter;
	}

	/**
	 * 缓存消息推送
	 * */
	public boolean saveMessageNotification(MessageNotification messageNotification ,String account) {
		return dbHelper.saveMessage(messageNotification,account);
	}

	/**
	 * 获取消息推送
	 * 
	 * */
	public int[] getMessageNotification(String account) {
		return dbHelper.getNotificationMessage(account);
	}



}
