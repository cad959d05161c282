// Stand-in for the Vitamio player's logger (io.vov.vitamio.utils.Log): hands on to Android's log.
package io.vov.vitamio.utils;

public class Log {
	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
