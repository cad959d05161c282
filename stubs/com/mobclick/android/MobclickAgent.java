// Stand-in for the old Umeng analytics SDK (com.mobclick.android.MobclickAgent). Analytics and update checks
// are not rebuilt: each call is logged only.
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static boolean debug;

	private static void log(String what) {
		if (debug) {
			Log.d(TAG, what);
		} else {
			Log.v(TAG, what);
		}
	}

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void onError(Context context) {
		log("onError reporting on for " + context.getPackageName());
	}

	public static void onResume(Context context) {
		log("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("onPause " + context.getClass().getSimpleName());
	}

	public static void updateOnlineConfig(Context context) {
		log("updateOnlineConfig");
	}

	public static void setAutoLocation(boolean autoLocation) {
		log("setAutoLocation " + autoLocation);
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		log("setUpdateOnlyWifi " + onlyWifi + " cacheInUpdate=" + UmengConstants.enableCacheInUpdate);
	}

	public static void update(Context context) {
		log("update check asked (no update service)");
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
		log("setDefaultReportPolicy " + policy);
	}
}
