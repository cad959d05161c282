// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface). The push service is not rebuilt: calls
// are logged, the alias and tags are kept in memory and reported back as set; the ACTION_/EXTRA_ names are the
// broadcast actions and extras the app's receiver (MyReceiver) reads.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String TAG = "JPushInterface";
	private static boolean debug;
	private static String alias = "";
	private static Set<String> tags = Collections.emptySet();

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
		Log.i(TAG, "setDebugMode " + debugMode);
	}

	public static void init(Context context) {
		// This only logs: no push service starts, so no ACTION_ broadcast ever comes.
		Log.i(TAG, "init " + context.getPackageName() + (debug ? " (debug)" : ""));
	}

	public static void onResume(Context context) {
		if (debug) {
			Log.d(TAG, "onResume " + context);
		}
	}

	public static void onPause(Context context) {
		if (debug) {
			Log.d(TAG, "onPause " + context);
		}
	}

	/** Keeps the alias and tags (null leaves that part unchanged, "" / empty clears it) and reports the result. */
	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags, TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			if (newAlias != null) {
				alias = newAlias;
			}
			if (newTags != null) {
				tags = Collections.unmodifiableSet(new LinkedHashSet<String>(newTags));
			}
		}
		Log.i(TAG, "setAliasAndTags alias=" + alias + " tags=" + tags);
		// Always answers 0, at once and on the caller's thread; the SDK answers once its server
		// replies and can report error codes.
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}
}
