// Stand-in for the Easemob chat SDK (com.easemob): its server cannot be had, so the stand-in keeps
// accounts, conversations and messages itself in the process (see EMChatHub).
package com.easemob.chat;

/** The app's chat settings: how EMNotifier words a notification and what tapping it opens. */
public class EMChatOptions {
	/**
	 * Only these two listeners are kept; the SDK's switches for sound, vibration and notifications
	 * are absent.
	 */
	private OnMessageNotifyListener notifyListener;
	private OnNotificationClickListener clickListener;

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		clickListener = listener;
	}

	OnMessageNotifyListener getNotifyListener() {
		return notifyListener;
	}

	OnNotificationClickListener getNotificationClickListener() {
		return clickListener;
	}
}
