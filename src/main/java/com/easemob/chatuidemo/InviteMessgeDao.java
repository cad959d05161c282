/*
 * Removes the stored invite records for a user or group name from one private preferences file.
 */
package com.easemob.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 邀请/通知消息记录, kept per conversation name in the "invite_message" preferences; deleting a
 * conversation drops its records too.
 */
public class InviteMessgeDao {
	private static final String PREFS = "invite_message";
	private final SharedPreferences preferences;

	public InviteMessgeDao(Context context) {
		preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** 删除与某人(或某群)的邀请消息 */
	public void deleteMessage(String from) {
		// A null name is ignored; commit finishes the removal before returning.
		if (from != null) {
			preferences.edit().remove(from).commit();
		}
	}
}
