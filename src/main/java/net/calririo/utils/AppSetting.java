/*
 * Keeps app-wide flags and the message page's latest summary in one private preferences file,
 * reached through a single lazily created instance. The instance holds the application context, so
 * no Activity is kept alive by it. Every setter writes with commit, so a value read right after a
 * set is already on disk. The cleaning helpers empty the cache directories and clear every
 * preferences file under the app's data directory, this one included.
 */
package net.calririo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.chat.EMChat;

import java.io.File;

import net.calririo.entities.LatestNotifyMsg;

/**
 * 应用级设置，保存在 SharedPreferences "app_setting" 中：是否被挤下线(conflict)、
 * 是否需要先清理数据(welcomed)、消息页最新的通知/食谱/接送/专栏摘要；另有清理缓存的工具方法。
 */
public class AppSetting {
	private static final String PREF_NAME = "app_setting";
	private static final String KEY_WELCOMED = "welcomed";
	private static final String KEY_CONFLICT = "conflict";
	private static final String KEY_NOTIFY = "latest_notify_";

	private static AppSetting sInstance;
	private final Context mContext;

	private AppSetting(Context context) {
		// Uses the given context only when getApplicationContext returns null.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * synchronized so two threads calling it first at the same time cannot build two instances;
	 * only the first caller's context is kept, and later contexts are ignored.
	 */
	public static synchronized AppSetting getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppSetting(context);
		}
		return sInstance;
	}

	/**
	 * Looked up on every call instead of being held in a field; the platform hands back the same
	 * shared object for the same name.
	 */
	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** 为 true 时启动页先清除缓存和设置，再进入登录页。 */
	public boolean isWelcomed() {
		return prefs().getBoolean(KEY_WELCOMED, false);
	}

	public void setWelcomed(boolean welcomed) {
		prefs().edit().putBoolean(KEY_WELCOMED, welcomed).commit();
	}

	/** 账号在别处登录(被挤下线)。 */
	public boolean isConflict() {
		return prefs().getBoolean(KEY_CONFLICT, false);
	}

	public void setConflict(boolean conflict) {
		prefs().edit().putBoolean(KEY_CONFLICT, conflict).commit();
	}

	/** 聊天账号是否已登录。 */
	public boolean isIMLogined() {
		return EMChat.getInstance().isLoggedIn();
	}

	/** 消息页最新摘要；从未保存过时为一个空的(全部已读)对象，不会为 null。 */
	public LatestNotifyMsg getLatestNotifyMsg() {
		// The defaults describe an empty summary: null texts, time 0 and read flags true. Before
		// the first save nothing therefore shows as unread.
		SharedPreferences p = prefs();
		return new LatestNotifyMsg(p.getString(KEY_NOTIFY + "notifContent", null),
				p.getLong(KEY_NOTIFY + "notifTime", 0), p.getBoolean(KEY_NOTIFY + "notifRead", true),
				p.getString(KEY_NOTIFY + "cookContent", null), p.getLong(KEY_NOTIFY + "cookTime", 0),
				p.getBoolean(KEY_NOTIFY + "cookRead", true), p.getLong(KEY_NOTIFY + "pickTime", 0),
				p.getBoolean(KEY_NOTIFY + "pickRead", true), p.getString(KEY_NOTIFY + "title", null),
				p.getLong(KEY_NOTIFY + "publishTime", 0), p.getInt(KEY_NOTIFY + "isIndiana", 0));
	}

	public void setLatestNotifyMsg(LatestNotifyMsg msg) {
		if (msg == null) {
			return;
		}
		// All eleven keys go through one editor and one commit, so a reader never sees half of an
		// old summary mixed with half of a new one.
		prefs().edit().putString(KEY_NOTIFY + "notifContent", msg.getNotifContent())
				.putLong(KEY_NOTIFY + "notifTime", msg.getNotifTime())
				.putBoolean(KEY_NOTIFY + "notifRead", msg.isNotifRead())
				.putString(KEY_NOTIFY + "cookContent", msg.getCookContent())
				.putLong(KEY_NOTIFY + "cookTime", msg.getCookTime())
				.putBoolean(KEY_NOTIFY + "cookRead", msg.isCookRead())
				.putLong(KEY_NOTIFY + "pickTime", msg.getPickTime())
				.putBoolean(KEY_NOTIFY + "pickRead", msg.isPickRead())
				.putString(KEY_NOTIFY + "title", msg.getTitle())
				.putLong(KEY_NOTIFY + "publishTime", msg.getPublish_time())
				.putInt(KEY_NOTIFY + "isIndiana", msg.getIs_indiana()).commit();
	}

	/** 清除 /data/data/包名/cache 下的文件。 */
	public void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	/** 清除外部存储上应用的 cache 目录。 */
	public void cleanExternalCache(Context context) {
		deleteContents(context.getExternalCacheDir());
	}

	/** 清空应用的全部 SharedPreferences。 */
	public void cleanSharedPreference(Context context) {
		// Lists the ".xml" files under shared_prefs and clears each one through the preferences
		// API, using the file name without ".xml" as the preferences name. This clears the
		// in-memory copies as well, not just the files on disk.
		File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				String name = f.getName();
				if (name.endsWith(".xml")) {
					context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE)
							.edit().clear().commit();
				}
			}
		}
		// 本设置本身也清空(即使文件尚未写出)
		prefs().edit().clear().commit();
	}

	/**
	 * Depth-first: a directory's children are removed before the directory itself, and the root
	 * passed in is kept. A null or unlistable directory returns quietly, and failed deletes are
	 * ignored.
	 */
	private static void deleteContents(File dir) {
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteContents(f);
			}
			f.delete();
		}
	}
}
