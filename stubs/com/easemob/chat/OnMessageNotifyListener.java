// Stand-in for the Easemob chat SDK (com.easemob): its server cannot be had, so the stand-in keeps
// accounts, conversations and messages itself in the process (see EMChatHub).
package com.easemob.chat;

/**
 * Lets the app word the notification shown for a message that arrives while no activity of the
 * app is started. A null text or a 0 icon keeps EMNotifier's default.
 */
public interface OnMessageNotifyListener {
	String onNewMessageNotify(EMMessage message);

	String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

	String onSetNotificationTitle(EMMessage message);

	int onSetSmallIcon(EMMessage message);
}
