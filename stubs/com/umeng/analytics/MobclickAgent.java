// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). Analytics are not rebuilt: page
// views and events are logged only.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.v(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.v(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void updateOnlineConfig(Context context) {
		Log.v(TAG, "updateOnlineConfig");
	}

	public static void onPageStart(String page) {
		Log.v(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.v(TAG, "onPageEnd " + page);
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}
}
