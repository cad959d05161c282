/*
 * Sets the send state on a feedback JSON object in place, and reads fields and server replies with
 * null-tolerant rules.
 */
package com.dramenia.common;

import org.json.JSONException;
import org.json.JSONObject;

/** 一条反馈(JSONObject)上的状态字段与服务器回复的判断. */
public class FeedbackJson {

	public static final String STATE = "state";
	public static final String SENDING = "sending";
	public static final String SENT = "sent";
	/**
	 * The stored value is "fail", not the constant's name.
	 */
	public static final String FAILED = "fail";

	public static void markSending(JSONObject feedback) {
		put(feedback, STATE, SENDING);
	}

	public static void markSent(JSONObject feedback) {
		put(feedback, STATE, SENT);
	}

	public static void markFailed(JSONObject feedback) {
		put(feedback, STATE, FAILED);
	}

	/** 取字符串字段, 没有时返回 null. */
	public static String getString(JSONObject json, String key) {
		// isNull is true for a missing key and for a JSON null, so both give null; a number comes
		// back as its text.
		return json == null || json.isNull(key) ? null : json.optString(key, null);
	}

	/** 回复存在、不含 error 且 result(若有)为 0 时视为成功. */
	public static boolean isSuccess(JSONObject reply) {
		// For example {"result":0} and {} count as success, while {"result":1} or any reply with
		// an error key does not.
		return reply != null && !reply.has("error") && reply.optInt("result", 0) == 0;
	}

	private static void put(JSONObject json, String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			// Turns the checked exception into an unchecked one, so the mark methods need no
			// throws clause.
			throw new IllegalArgumentException(e);
		}
	}
}
