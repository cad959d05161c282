/*
 * Text attachment viewer. onCreate starts a worker thread that downloads the whole body into
 * memory and decodes it, then posts MSG_TEXT with the string, or MSG_FAIL on any exception. The
 * handler, on the UI thread, closes the loading dialog and shows one or the other.
 */
package net.calririo.student;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * 显示通知附件中的 txt 文档: NotifyActivity 传入 "url" 和 "name", 文本下载后显示;
 * 内容不是合法 UTF-8 时按 GBK 解码.
 */
public class ReadTextActivity extends BaseActivity {
	private static final int MSG_TEXT = 1;
	private static final int MSG_FAIL = 2;
	private TextView tvContent;

	/**
	 * Any message other than MSG_TEXT, which here can only be MSG_FAIL, shows the load-failure
	 * text.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			if (msg.what == MSG_TEXT) {
				tvContent.setText((String) msg.obj);
			} else {
				tvContent.setText(R.string.data_loading_fail);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_text);
		String name = getIntent().getStringExtra("name");
		final String url = getIntent().getStringExtra("url");
		((TextView) findViewById(R.id.tvTitle)).setText(name == null ? "" : name);
		((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvContent = (TextView) findViewById(R.id.read_text_content);
		if (url == null) {
			tvContent.setText(R.string.data_loading_fail);
			return;
		}
		showLoadingDialog("");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An exception from the connection, a non-200 status or the read all end as
					// MSG_FAIL.
					handler.obtainMessage(MSG_TEXT, decode(download(url))).sendToTarget();
				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_FAIL);
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		dismissLoadingDialog();
		super.onDestroy();
	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 10 s to connect and 30 s for each blocking read, so a stalled server ends in failure
			// instead of holding the thread.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status but 200 is turned into an exception.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads in 4 KB chunks until end of stream, holding the whole file in memory.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// Runs in finally so the connection is released on both success and failure.
			conn.disconnect();
		}
	}

	private static String decode(byte[] bytes) {
		try {
			// REPORT makes any invalid UTF-8 sequence throw instead of being replaced, and that
			// exception is what triggers the GBK fallback.
			return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			// This decode does not throw: bytes it cannot map are replaced, so some text is always
			// shown.
			return new String(bytes, Charset.forName("GBK"));
		}
	}
}
