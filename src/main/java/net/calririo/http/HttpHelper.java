/*
 * Builds and sends every request the app makes to its server over HttpURLConnection, and attaches
 * the shared fields each request carries. doPost, getDateFrom and doPostFile all open their
 * connection through open, read the body through readReply or readAll, and disconnect in finally;
 * any exception or non-200 status becomes null. The two addCommParams overloads, and
 * HttpUploladFileUtil, pass the caller's own fields to getCommParams, which signs them with the
 * current time in seconds. _sign_ and _time_ always come from one call and belong together.
 */
package net.calririo.http;

import android.util.Log;

import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.calririo.student.AbaobaoApplication;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 与服务器通讯的工具：表单 POST、GET、文件上传，以及每个请求都要带的公共参数
 * (_sign_、_time_、_version_、_os_、_lang_、_app_)。
 * 签名 _sign_ = md5(接口名 + "&" + 按参数名排序的 "名=值" 以 "&" 相连 + "&" + _time_)，
 * 接口名取 url 最后一个 "/" 之后、"?" 之前的部分，所以传完整地址或接口名结果相同。
 */
public class HttpHelper {
	private static final String TAG = "HttpHelper";
	/**
	 * Used for both the connect and the read timeout, in milliseconds: 30 seconds.
	 */
	private static final int TIME_OUT = 1000 * 30;
	private static final String CHARSET = "UTF-8";

	/**
	 * 以表单方式 POST，公共参数在这里加上。返回服务器的回复文本；网络错误或非 200 时返回 null。
	 */
	public static String doPost(String url, List<BasicNameValuePair> params) {
		// The fields are copied into a map so the signature and the form body come from the same
		// fields. Null entries and null names are dropped, and a null value becomes an empty
		// string, which is also how getCommParams treats it.
		Map<String, String> map = new HashMap<String, String>();
		if (params != null) {
			for (BasicNameValuePair p : params) {
				if (p != null && p.getName() != null) {
					map.put(p.getName(), p.getValue() == null ? "" : p.getValue());
				}
			}
		}
		addCommParams(url, map);
		HttpURLConnection conn = null;
		try {
			// The common fields are already in map here, so the encoded body carries _sign_
			// together with the fields it was computed over.
			byte[] body = encodeForm(map).getBytes(CHARSET);
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// The body is fully encoded beforehand, so its exact length is known and it is sent
			// with a Content-Length instead of in chunks.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			return readReply(conn);
		} catch (Exception e) {
			Log.e(TAG, "doPost " + url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GET 一个地址，返回回复文本；出错或非 200 时返回 null。
	 */
	public static String doGet(String url) {
		// The bytes come from getDateFrom and are decoded as UTF-8. The catch only covers the
		// charset lookup, and UTF-8 is supported on every Java platform.
		byte[] data = getDateFrom(url);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, CHARSET);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * GET 一个地址并返回全部字节(例如启动图)；出错或非 200 时返回 null。
	 */
	public static byte[] getDateFrom(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("GET");
			// Any status other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readAll(conn.getInputStream());
		} catch (Exception e) {
			Log.e(TAG, "doGet " + url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 把组好的 multipart 实体 POST 出去，返回回复文本；出错时返回 null。
	 */
	public static String doPostFile(String url, ch.boye.httpclientandroidlib.HttpEntity entity) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			// The entity is written straight to the stream with no known length, so the body goes
			// out in 128 KiB chunks. For a multipart entity, the Content-Type taken from the
			// entity also carries its boundary.
			conn.setChunkedStreamingMode(1024 * 128);
			OutputStream os = conn.getOutputStream();
			entity.writeTo(os);
			os.close();
			return readReply(conn);
		} catch (Exception e) {
			Log.e(TAG, "doPostFile " + url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 给 loopj 的参数加上公共参数，返回同一个对象。
	 */
	public static RequestParams addCommParams(String url, RequestParams params) {
		if (params == null) {
			params = new RequestParams();
		}
		// Only fields that can be read back out of the url-encoded entity take part in the
		// signature. The common fields are then put into the same params object, which is
		// returned.
		Map<String, String> own = new HashMap<String, String>();
		try {
			List<NameValuePair> list = URLEncodedUtils.parse(params.getEntity(null));
			for (NameValuePair p : list) {
				own.put(p.getName(), p.getValue() == null ? "" : p.getValue());
			}
		} catch (Exception e) {
			// 带文件的参数无法按表单解析，签名只覆盖能解析出的部分
			Log.e(TAG, "addCommParams: " + e);
		}
		Map<String, String> comm = commonFields(url, own);
		for (Map.Entry<String, String> en : comm.entrySet()) {
			params.put(en.getKey(), en.getValue());
		}
		return params;
	}

	/**
	 * 给 Map 形式的参数(Volley 用)加上公共参数，返回同一个 Map。
	 */
	public static Map<String, String> addCommParams(String url, Map<String, String> params) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		// The signature is computed over a copy taken before the common fields are added, so
		// _sign_ covers only the caller's fields. putAll then overwrites any caller keys with the
		// same names.
		params.putAll(commonFields(url, new HashMap<String, String>(params)));
		return params;
	}

	/**
	 * 计算签名 _sign_：只覆盖 params 中的字段，time 为秒。
	 */
	public static String getCommParams(String url, Map<String, String> params, long time) {
		StringBuilder sb = new StringBuilder(apiName(url));
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> en : params.entrySet()) {
				if (en.getKey() != null) {
					sorted.put(en.getKey(), en.getValue() == null ? "" : en.getValue());
				}
			}
		}
		for (Map.Entry<String, String> en : sorted.entrySet()) {
			sb.append('&').append(en.getKey()).append('=').append(en.getValue());
		}
		sb.append('&').append(time);
		return md5(sb.toString());
	}

	private static Map<String, String> commonFields(String url, Map<String, String> own) {
		// Seconds since the epoch; the same value goes into the signature and into _time_.
		long time = System.currentTimeMillis() / 1000;
		Map<String, String> comm = new HashMap<String, String>();
		comm.put("_sign_", getCommParams(url, own, time));
		comm.put("_time_", String.valueOf(time));
		comm.put("_version_", AbaobaoApplication.version == null ? "" : AbaobaoApplication.version);
		comm.put("_os_", "1");
		comm.put("_lang_", AbaobaoApplication.lang == null ? "" : AbaobaoApplication.lang);
		comm.put("_app_", "1");
		return comm;
	}

	/** url 的最后一段(去掉查询串)，即接口名。 */
	private static String apiName(String url) {
		if (url == null) {
			return "";
		}
		String s = url;
		int q = s.indexOf('?');
		if (q >= 0) {
			s = s.substring(0, q);
		}
		while (s.endsWith("/")) {
			s = s.substring(0, s.length() - 1);
		}
		return s.substring(s.lastIndexOf('/') + 1);
	}

	private static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest(s.getBytes(CHARSET));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads each
				// byte to two digits, so 16 digest bytes always give 32 lowercase characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are both required on every Java platform. A failure here is rethrown
			// unchecked instead of producing a signature.
			throw new IllegalStateException(e);
		}
	}

	private static String encodeForm(Map<String, String> map) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> en : map.entrySet()) {
			// Names and values are both URL-encoded as UTF-8. Pairs follow the HashMap's iteration
			// order; the signature doesn't depend on this order because getCommParams sorts.
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(en.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(en.getValue() == null ? "" : en.getValue(), CHARSET));
		}
		return sb.toString();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		// Every connection gets the same timeouts and no cache. Callers set the method and any
		// output afterwards, before the connection is made.
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setRequestProperty("Charset", CHARSET);
		return conn;
	}

	private static String readReply(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Logs the status with the connection's URL and returns null for any code other than 200.
		if (code != HttpURLConnection.HTTP_OK) {
			Log.e(TAG, "HTTP " + code + " " + conn.getURL());
			return null;
		}
		return new String(readAll(conn.getInputStream()), CHARSET);
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
		} finally {
			// The stream is closed even when a read fails, and the exception still reaches the
			// caller's catch.
			is.close();
		}
		return bos.toByteArray();
	}
}
