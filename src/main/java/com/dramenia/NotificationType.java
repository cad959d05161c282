package com.dramenia;

/** 反馈结果(新回复)提醒用户的方式. */
public enum NotificationType {
	/** 在应用内弹出提示 */
	AlertDialog,
	/** 在通知栏显示 */
	Notification
}
