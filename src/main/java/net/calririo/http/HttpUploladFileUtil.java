/*
 * Uploads one local file to the server as a multipart/form-data POST and returns the reply's query
 * value when result is 0. upload builds the text fields first. It signs only Token and the isvideo
 * or extend field through HttpHelper.getCommParams, adds the remaining common fields outside the
 * signature, and puts the file part last. The connection is set up like HttpHelper's but with a
 * 60-second timeout, and every error ends in null.
 */
package net.calririo.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import net.calririo.student.AbaobaoApplication;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

/**
 * 以 multipart/form-data 上传一个文件(图片、语音、视频)，字段与 AbaobaoGet2ApiImpl.postFile 相同：
 * Token、isvideo/extend、签名后的公共参数，最后是文件字段 Filed。服务器 result 为 0 时返回 query
 * (文件地址或文件 id)，否则或出错时返回 null。
 */
public class HttpUploladFileUtil {
	private static final String TAG = "HttpUploladFileUtil";
	private static final int TIME_OUT = 1000 * 60;

	/** 上传图片，返回图片地址。 */
	public static String sendFile(String token, String url, String filePath) {
		return upload(token, url, filePath, false);
	}

	/** 上传视频(或语音)文件，返回服务器给的文件 id。 */
	public static String sendFileVideo(String token, String url, String filePath) {
		return upload(token, url, filePath, true);
	}

	private static String upload(String token, String url, String filePath, boolean video) {
		// A missing token or path, or a path that isn't a regular file, returns null without any
		// network call.
		if (filePath == null || token == null) {
			return null;
		}
		File file = new File(filePath);
		if (!file.isFile()) {
			return null;
		}
		ContentType text = ContentType.create("text/plain", Charset.forName("UTF-8"));
		Map<String, String> signed = new HashMap<String, String>();
		signed.put("Token", token);
		// The extension comes from the lowercased path, dot included: /sdcard/a.PNG gives .png, so
		// extend is .png and the part's file name is image.png. Only jpg, jpeg, png and gif send
		// extend; any other extension is still used in the file name.
		String lower = filePath.toLowerCase();
		String ext = lower.lastIndexOf('.') >= 0 ? lower.substring(lower.lastIndexOf('.')) : "";
		if (video) {
			signed.put("isvideo", "1");
		} else if (".jpg".equals(ext) || ".jpeg".equals(ext) || ".png".equals(ext) || ".gif".equals(ext)) {
			signed.put("extend", ext);
		}
		// Without an extension, the name falls back to image.mp4 for video and image.jpg
		// otherwise. The local file name itself is never sent.
		String fileName = "image" + (ext.length() > 0 ? ext : (video ? ".mp4" : ".jpg"));
		long time = System.currentTimeMillis() / 1000;
		MultipartEntityBuilder builder = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
				.setCharset(Charset.forName("UTF-8"));
		for (Map.Entry<String, String> en : signed.entrySet()) {
			builder.addTextBody(en.getKey(), en.getValue(), text);
		}
		// The signature covers only the fields in signed and uses the same time that is sent in
		// _time_.
		builder.addTextBody("_sign_", HttpHelper.getCommParams(url, signed, time), text);
		builder.addTextBody("_time_", String.valueOf(time), text);
		builder.addTextBody("_version_", AbaobaoApplication.version == null ? "" : AbaobaoApplication.version, text);
		builder.addTextBody("_os_", "1", text);
		builder.addTextBody("_lang_", AbaobaoApplication.lang == null ? "" : AbaobaoApplication.lang, text);
		builder.addTextBody("_app_", "1", text);
		builder.addBinaryBody("Filed", file, ContentType.APPLICATION_OCTET_STREAM, fileName);
		HttpEntity entity = builder.build();

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setChunkedStreamingMode(1024 * 128);
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream os = conn.getOutputStream();
			entity.writeTo(os);
			os.close();
			// Any status other than 200 returns null without reading the reply.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			String reply = new String(bos.toByteArray(), "UTF-8");
			Log.d(TAG, "upload reply: " + reply);
			JSONObject json = new JSONObject(reply);
			int result = json.getInt("result");
			// result -2 sets AbaobaoApplication.bBadToken; the upload still returns null.
			if (result == -2) {
				AbaobaoApplication.bBadToken = true;
			}
			// A reply without result makes getInt throw, and like malformed JSON it ends in null
			// through the catch. optString gives null when query is missing.
			return result == 0 ? json.optString("query", null) : null;
		} catch (Exception e) {
			Log.e(TAG, "upload " + filePath + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
