/*
 * Sends one feedback object as a JSON POST and returns the reply text. The body is encoded first
 * so its exact length can be declared. The status is checked before the reply is read, and the
 * connection is released in every case, including failures.
 */
package com.dramenia.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/** 反馈的网络请求. */
public class FeedbackHttp {

	/**
	 * Milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * 以 JSON 正文 {key: data} POST 到 url, 返回回复正文; 状态码不是 2xx 时抛出 IOException.
	 * 须在后台线程调用.
	 */
	public static String post(JSONObject data, String url, String key) throws IOException, JSONException {
		// The object is wrapped under key; with key "feedback" the body is {"feedback":{...}} in
		// UTF-8.
		byte[] body = new JSONObject().put(key, data).toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// Fixed-length mode needs the byte count up front, which is why the body is encoded
			// before connecting.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			// Any status outside 200–299 becomes an IOException, so the caller never receives an
			// error page as a reply.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads in 4096-byte chunks until end of stream, then decodes the whole reply as UTF-8
			// at once.
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
