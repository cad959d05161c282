// Stand-in for the Umeng social share SDK (com.umeng.socialize.utils.Log): the SDK's log switch; with LOG on its messages
// go to Android's log.
package com.umeng.socialize.utils;

public class Log {
	public static boolean LOG = false;

	public static void d(String tag, String msg) {
		if (LOG) {
			android.util.Log.d(tag, msg);
		}
	}
}
