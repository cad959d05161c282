/*
 * Keeps feedback entries and the notification style in two private SharedPreferences files.
 * Sending code removes an entry by id from a named file with updateEntry, then writes it back with
 * saveSent or saveFailed. The style lives in a file of its own, so its key never mixes with
 * feedback ids.
 */
package com.dramenia.common;

import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;

import com.dramenia.NotificationType;

/**
 * 本地保存的反馈: 每条以 feedback_id 为键存其 JSON (含状态) 于名为 "feedback" 的 SharedPreferences.
 */
public class FeedbackStore {

	private static final String STORE = "feedback";
	private static final String SETTINGS = "feedback_settings";

	/** 发送结束, 先把该条从 store 中旧的(发送中)记录里移除, 随后按结果重新保存. */
	public static void updateEntry(Context context, String store, String feedbackId) {
		// A null id is ignored. Every write here uses commit, which finishes writing before it
		// returns.
		if (feedbackId != null) {
			context.getSharedPreferences(store, Context.MODE_PRIVATE).edit().remove(feedbackId).commit();
		}
	}

	/**
	 * saveSent and saveFailed store the object the same way, so the state recorded is whatever the
	 * object already carries.
	 */
	public static void saveSent(Context context, JSONObject feedback) {
		save(context, feedback);
	}

	public static void saveFailed(Context context, JSONObject feedback) {
		save(context, feedback);
	}

	private static void save(Context context, JSONObject feedback) {
		String id = FeedbackJson.getString(feedback, "feedback_id");
		if (id == null) {
			// Without a feedback_id, the current time in milliseconds becomes the key. Two such
			// saves in the same millisecond share one key, and the later one wins.
			id = String.valueOf(System.currentTimeMillis());
		}
		context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putString(id, feedback.toString()).commit();
	}

	public static void saveNotificationType(Context context, NotificationType type) {
		prefs(context).edit().putString("notification_type", type.name()).commit();
	}

	public static NotificationType getNotificationType(Context context) {
		// Defaults to AlertDialog when nothing is saved. A stored name that matches no constant
		// makes valueOf throw IllegalArgumentException.
		return NotificationType.valueOf(prefs(context).getString("notification_type", NotificationType.AlertDialog.name()));
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	}
}
