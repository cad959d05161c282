/*
 * Installs itself as the process-wide default uncaught-exception handler when constructed and
 * keeps the previous handler. On a crash it builds a text report of the time, package version,
 * device model, brand, SDK level, thread name and full stack trace. It writes the report as a
 * UTF-8 file under FileManager.SDPATH_CRASH, then passes the exception to the previous handler so
 * normal crash handling still follows.
 */
package net.calririo.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.calririo.utils.FileManager;

/**
 * @ClassName: CrashHandler
 * @Description: 未捕获异常处理：把版本、设备信息和异常堆栈写成日志文件放到 FileManager.SDPATH_CRASH，
 * 下次启动时由 StartActivity 上传并删除；写完后交给系统原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	/** 创建即注册为默认的未捕获异常处理器 */
	public CrashHandler(Context context) {
		// The application context is kept where available, so a handler that lives for the whole
		// process does not hold on to an Activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// The previous handler is captured before it is replaced so it can be chained. Construct
		// this class only once: a second instance would chain to the first, and each crash would
		// then be written twice.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is written before delegating because the previous handler normally ends the
		// process.
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 写崩溃日志文件，返回文件；写失败返回 null。
	 */
	public File saveCrashInfo(Thread thread, Throwable ex) {
		StringBuilder sb = new StringBuilder();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		sb.append("time=").append(time).append('\n');
		// If package info cannot be read, only the version lines are lost and the rest of the
		// report is still written.
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			sb.append("versionName=").append(pi.versionName).append('\n');
			sb.append("versionCode=").append(pi.versionCode).append('\n');
		} catch (Exception e) {
			Log.e(TAG, "package info", e);
		}
		sb.append("model=").append(Build.MODEL).append('\n');
		sb.append("brand=").append(Build.BRAND).append('\n');
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
		sb.append("thread=").append(thread == null ? "" : thread.getName()).append('\n');
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		sb.append(writer.toString());

		FileOutputStream fos = null;
		try {
			File dir = new File(FileManager.SDPATH_CRASH);
			if (!dir.exists() && !dir.mkdirs()) {
				return null;
			}
			// The millisecond timestamp in the name keeps each crash in its own file.
			File file = new File(dir, "crash-" + System.currentTimeMillis() + ".log");
			fos = new FileOutputStream(file);
			fos.write(sb.toString().getBytes("UTF-8"));
			return file;
		} catch (Exception e) {
			Log.e(TAG, "write crash log", e);
			return null;
		} finally {
			// Errors on close are ignored because the method's return value is already decided by
			// this point.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
