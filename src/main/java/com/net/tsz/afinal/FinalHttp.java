/*
 * Downloads a URL to a file on a shared worker pool and reports to an AjaxCallBack through a
 * main-thread Handler. download posts onStart, queues doDownload and returns the HttpHandler the
 * caller can stop. doDownload owns the connection and both streams, and it checks the stop flag
 * between reads. progress and success post callbacks, and success checks the flag again on the
 * main thread before calling onSuccess.
 */
package com.net.tsz.afinal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

import com.net.tsz.afinal.http.AjaxCallBack;
import com.net.tsz.afinal.http.HttpHandler;

/**
 * 基于 HttpURLConnection 的下载: 在后台线程读取, 回调发到主线程.
 */
public class FinalHttp {

	/**
	 * Shared by every instance: at most three downloads run at once and the rest wait in the
	 * queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper, so every callback runs on the UI thread, whichever thread posted
	 * it.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final int TIMEOUT = 15000;

	public HttpHandler<File> download(String url, String target, AjaxCallBack<File> callback) {
		return download(url, target, false, callback);
	}

	/**
	 * 下载 url 到 target. isResume 为 true 且目标文件已有内容时, 用 Range 请求从已有长度处续传.
	 */
	public HttpHandler<File> download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callback) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		// Posted before the task is queued, so it reaches the main queue ahead of any progress or
		// result from the worker.
		post(new Runnable() {
			@Override
			public void run() {
				callback.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				doDownload(url, new File(target), isResume, callback, handler);
			}
		});
		return handler;
	}

	private void doDownload(String url, File file, boolean isResume, final AjaxCallBack<File> callback,
			HttpHandler<File> handler) {
		HttpURLConnection conn = null;
		int status = 0;
		try {
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// The resume offset is the current file length; it is 0 for a fresh download or a
			// missing file.
			long start = isResume && file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			status = conn.getResponseCode();
			// A ranged request answered with 416 is treated as a finished file: one progress
			// report of start/start is sent, then success.
			if (status == 416 && start > 0) {
				// 文件已完整
				progress(callback, start, start);
				success(callback, file, handler);
				return;
			}
			// Any other status of 300 or above fails, and that status is passed to onFailure as
			// errorNo.
			if (status >= 300) {
				throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
			}
			// A server that ignores Range answers 200 with the whole body, so the file is
			// overwritten from byte 0 instead of appended to.
			if (status != HttpURLConnection.HTTP_PARTIAL) {
				start = 0;
			}
			long len = conn.getContentLength();
			// Example: 1000 bytes already on disk and a 206 with Content-Length 4000 give a total
			// of 5000, with current starting at 1000. An unknown length gives a total of -1.
			long total = len < 0 ? -1 : len + start;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, start > 0);
			long current = start;
			long last = 0;
			try {
				byte[] buf = new byte[8192];
				int n;
				// The stop flag is checked before each read, so a stop takes effect within one
				// buffer, and the partial file stays on disk.
				while (!handler.isStop() && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					// last starts at 0, so the first chunk always reports. Later reports come at
					// least getRate() ms apart.
					if (now - last >= callback.getRate()) {
						last = now;
						progress(callback, total, current);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (handler.isStop()) {
				return;
			}
			// A final report always goes out when progress is on. When the length is unknown, the
			// byte count also serves as the total.
			progress(callback, total < 0 ? current : total, current);
			success(callback, file, handler);
		} catch (final Exception e) {
			// After a stop, errors are dropped instead of being reported.
			if (handler.isStop()) {
				return;
			}
			// status is still 0 when the failure came before a response code, e.g. on a connection
			// error.
			final int code = status;
			post(new Runnable() {
				@Override
				public void run() {
					callback.onFailure(e, code, e.getMessage());
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void progress(final AjaxCallBack<File> callback, final long count, final long current) {
		if (!callback.isProgress()) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callback.onLoading(count, current);
			}
		});
	}

	private void success(final AjaxCallBack<File> callback, final File file, final HttpHandler<File> handler) {
		post(new Runnable() {
			@Override
			public void run() {
				if (!handler.isStop()) {
					callback.onSuccess(file);
				}
			}
		});
	}

	private void post(Runnable r) {
		mainHandler.post(r);
	}
}
