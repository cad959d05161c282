// Stand-in for the Easemob chat SDK (com.easemob): its server cannot be had, so the stand-in keeps
// accounts, conversations and messages itself in the process (see EMChatHub).
package com.easemob.chat;

import android.content.Intent;

/** Gives the intent a chat notification opens; asked when the notification is built. */
public interface OnNotificationClickListener {
	Intent onNotificationClick(EMMessage message);
}
