/*
 * Sets up the app process when it starts: it creates app folders, sets up the QR scanner display,
 * the image loader, the crash handler, the Easemob chat SDK with its notification text and click
 * target, JPush and Mobclick, then reads the version, the language and two manifest meta-data
 * overrides for HttpConstants. Its many public static fields act as global session and settings
 * state that other screens read and write. It also owns one lazily built Volley queue with tagged
 * cancellation, plus toast and log helpers. The static helpers reach the instance through
 * sInstance, so they depend on onCreate having run first.
 */
package net.calririo.student;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.mobclick.android.MobclickAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.calririo.common.CrashHandler;
import net.calririo.http.HttpConstants;
import net.calririo.utils.FileManager;
import net.calririo.utils.Utils;

public class AbaobaoApplication extends Application {

	public static final String TAG = "net.calririo";
	private static final boolean DBG = true;
	/**
	 * Assigned at the start of onCreate; getInstance and both showShortToast overloads read it.
	 */
	private static AbaobaoApplication sInstance;
	/**
	 * One shared Toast, so a new message replaces the text of the one on screen instead of
	 * stacking another toast.
	 */
	private static Toast toast;
	/**
	 * Built on first use by getRequestQueue; until then cancelPendingRequests has nothing to
	 * cancel.
	 */
	private static RequestQueue requestQueue;

	public static int notificationId = 100001;
	public static String netType = "";
	/** 当前应用版本号 */
	public static String version;
	/** 当前语言 */
	public static String lang;
	/** 保存聊天字段 */
	public static String query;
	public static long uid = 0L;
	/** 该值记录的是从系统退出前的上次profile值 */
	public static int UserMold = -1;
	/** 手机屏幕宽高 */
	public static int screenHeight;
	public static int screenWidth;
	/** Token验证是否通过服务器验证 */
	public static Boolean bBadToken = false;
	public static String token;
	public static String get_role = "";
	/** 用户名 */
	public static String user_name;
	/** 用户班级名 */
	public static String class_name = "";
	/** 用户班级ID */
	public static String class_id = "";
	/** 用户角色名 */
	public static String role_name = "";
	/** 该Activity是否在前台 */
	public static boolean isActive = false;
	/** 泛播放器 */
	public static MediaPlayer mediaPlayer;
	/** 是否需要实时更新互动点赞状态 */
	public static Boolean isNeedRefreshInteract = false;
	/** 是否设置为小学版 */
	public static Boolean bSchoolLevel = false;
	/** 照片越清晰压缩率越小 */
	public static Boolean pic_quality;
	/** 上传视频宽带 */
	public static int ptype;
	/** 该值是用户手机网络是否为wifi */
	public static boolean isNetWifi = false;
	/** 上传视频设置是否开启wifi上传状态 */
	public static boolean isSetUploadWifi = false;
	/** 免费直播视频id的集合 */
	public static Set<String> sLiveIdSet;
	/** 视频大小 */
	public static String video_type;

	/** 登录刷新 */
	public static String refreLoginUser = "calririo.com.refreLoginUser";

	public static List<Activity> sActivityList = new ArrayList<Activity>();

	public static Boolean isinit_growup = true;
	public static Boolean isapplieding = false;

	/**
	 * Handler() binds to the looper of the thread running this static initializer; showShortToast
	 * posts its work there.
	 */
	private static Handler mHandler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		MultiDex.install(this);
		FileManager.createFolder(this);

		// 初始化二维码扫描的控件
		ZXingLibrary.initDisplayOpinion(this);
		// 初始化ImageLoader
		initImageLoader();
		// 初始化CrashHandler
		new CrashHandler(this);
		// 初始化环信聊天
		EMChat.getInstance().init(getApplicationContext());
		// Options are fetched only after EMChat init; the listener below supplies the ticker text
		// and the summary text for chat notifications.
		EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
		chatOptions.setNotifyText(new OnMessageNotifyListener() {
			@Override
			public String onNewMessageNotify(EMMessage message) {
				return getString(R.string.notification_ticker);
			}

			@Override
			public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
				// Fills the summary string with the sender count and the message count, for
				// example 2 senders and 5 messages.
				return getString(R.string.notification_im_content, fromUsersNum, messageNum);
			}

			@Override
			public String onSetNotificationTitle(EMMessage message) {
				return null;
			}

			@Override
			public int onSetSmallIcon(EMMessage message) {
				return 0;
			}
		});
		// 设置点击chat消息的跳转intent
		chatOptions.setOnNotificationClickListener(new OnNotificationClickListener() {
			@Override
			public Intent onNotificationClick(EMMessage message) {
				// Before the notification opens MainActivity, sends a broadcast on this action
				// with TYPE 0 so a registered receiver can react.
				sendBroadcast(new Intent("net.abaobao.service.frame_home_receiver").putExtra("TYPE", 0));
				return new Intent(AbaobaoApplication.this, MainActivity.class);
			}
		});
		// 极光推送
		JPushInterface.setDebugMode(DBG);
		JPushInterface.init(this);
		// 统计错误信息
		MobclickAgent.onError(this);
		MobclickAgent.setDebugMode(false);

		version = Utils.getVersionName(getApplicationContext());
		lang = Locale.getDefault().getLanguage();

		// A "FIR" meta-data value replaces the default only when present: "true" gives true, any
		// other text gives false, and no entry keeps the value already set.
		String debugUpdateByFir = Utils.getMetaValue(this, "FIR");
		HttpConstants.DEBUG_UPDATE_BY_FIR = debugUpdateByFir != null ? Boolean.parseBoolean(debugUpdateByFir) : HttpConstants.DEBUG_UPDATE_BY_FIR;

		// A "URL" meta-data entry replaces the API base address; with no entry, GET_API keeps its
		// built-in value.
		String apiUrl = Utils.getMetaValue(this, "URL");
		HttpConstants.GET_API = apiUrl == null ? HttpConstants.GET_API : apiUrl;
	}

	public static synchronized AbaobaoApplication getInstance() {
		return sInstance;
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request, String tag) {
		// 设置请求的标签
		request.setTag(TextUtils.isEmpty(tag) ? "VolleyPatterns" : tag);
		// 设置请求的超时时间等优化
		request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 2.0f));// 超时时间，重试次数，退避乘数
		VolleyLog.d("Adding request to queue: %s", request.getUrl());
		getRequestQueue().add(request);
	}

	public void cancelPendingRequests(Object tag) {
		// 将该Tag的请求取消
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
		// The tag must be non-null, because toString is called on it even when there is no queue
		// yet.
		VolleyLog.d("cancel request from queue: %s", tag.toString());
	}

	private void initImageLoader() {
		// Any exception while building the configuration is swallowed, so app start continues.
		try {
			// Shows the portrait drawable while loading, on failure and for an empty URI, and
			// caches images in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.showImageForEmptyUri(R.drawable.portrait).showImageOnFail(R.drawable.portrait)
					.showImageOnLoading(R.drawable.portrait).build();
			// The disk cache is capped at 100 * 1024 * 1024 = 104857600 bytes and at 100 files.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
					.defaultDisplayImageOptions(options).discCacheSize(100 * 1024 * 1024).discCacheFileCount(100)
					.writeDebugLogs().build();
			ImageLoader.getInstance().init(config);
		} catch (Exception e) {
		}
	}

	/**
	 * Posting to mHandler lets callers on any thread show a toast; the first call builds it with
	 * the application context, and later calls reuse it.
	 */
	public static void showShortToast(final CharSequence msg) {
		// 将该Toast放在UI主线程上运行
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(sInstance, msg, Toast.LENGTH_SHORT);
				} else {
					toast.setText(msg);
				}
				toast.show();
			}
		});
	}

	public static void showShortToast(int resId) {
		showShortToast(sInstance.getString(resId));
	}

	public static void showLog(Object msg) {
		// Concatenating with "" makes a null message log as "null".
		Log.i("abaobao", "" + msg);
	}

	public static void debug(String tag, Object message) {
		// DBG is a constant true, so this always logs, falling back to TAG when the tag is empty.
		if (DBG) {
			Log.d(TextUtils.isEmpty(tag) ? TAG : tag, String.valueOf(message));
		}
	}

}
