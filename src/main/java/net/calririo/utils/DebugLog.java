/*
 * Wraps android.util.Log so the mutable DEBUG flag can silence all output at once. Messages pass
 * through String.valueOf, so a null message logs as "null".
 */
package net.calririo.utils;

import android.util.Log;

/**
 * 调试日志，DEBUG 为 false 时全部不输出。
 */
public class DebugLog {
	public static boolean DEBUG = true;
	private static final String TAG = "abaobao";

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	/** 以调用者的类名作为 tag。 */
	public static void i(Object caller, String msg) {
		if (DEBUG) {
			// A String caller is used as the tag itself, any other object gives its simple class
			// name, and null falls back to TAG.
			String tag = caller == null ? TAG
					: (caller instanceof String ? (String) caller : caller.getClass().getSimpleName());
			Log.i(tag, String.valueOf(msg));
		}
	}

	/** 简单输出，tag 固定为 "abaobao"。 */
	public static void s(String msg) {
		if (DEBUG) {
			Log.d(TAG, String.valueOf(msg));
		}
	}
}
