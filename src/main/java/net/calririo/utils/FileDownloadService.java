/*
 * Downloads the file at an intent's "url" extra into the download directory under the "name"
 * extra; IntentService handles one intent at a time on its worker thread. It does nothing with no
 * network, rejects names that resolve outside the directory, and keeps an existing file instead of
 * fetching it again. On any exception the partial file is deleted, and the connection and streams
 * are closed in finally.
 */
package net.calririo.utils;

import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.calririo.student.R;

public class FileDownloadService extends IntentService {

	private File tempFile = null;
	private boolean flag = true;
	private static int FILESIZE = 1024;
	private String url;
	private InputStream is;
	private OutputStream os;
	private String fileName = "";

	public FileDownloadService() {
		super("FileDownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		url = intent.getStringExtra("url");
		fileName = intent.getStringExtra("name");

		if (!NetWorkUtils.isNetConnect(getApplicationContext())) {
			return;
		}

		File baseDir = new File(FileManager.SDPATH_DOWNLOAD);
		// A failed mkdirs is only logged and the method carries on.
		if (!baseDir.exists() && !baseDir.mkdirs()) {
			DebugLog.i(this, "download path create fail!");
		}

		HttpURLConnection urlConnection = null;
		try {
			File target = new File(baseDir, fileName);
			// Rejects names such as "../x" that would escape baseDir.
			if (!isInsideDir(baseDir, target)) {
				DebugLog.i(this, "download file name invalid!");
				return;
			}
			tempFile = target;
			if (tempFile.exists() && tempFile.isFile()) {
				return;
			}
			URL mUrl = new URL(url);
			urlConnection = (HttpURLConnection) mUrl.openConnection();
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.setReadTimeout(60 * 1000);
			urlConnection.connect();
			long fileSize = urlConnection.getContentLength();
			// An unknown length (-1) counts as 0, so the space check passes.
			if (fileSize == -1) {
				fileSize = 0;
			}
			// 检查空间是否足够
			long avaiableSpace = FileManager.getAvailableStore(baseDir
					.getAbsolutePath());
			if (fileSize < avaiableSpace) {
				is = urlConnection.getInputStream();
				os = new FileOutputStream(tempFile);
				byte[] bs = new byte[FILESIZE];
				int temp = 0;
				while (flag && (temp = is.read(bs)) > 0) {
					os.write(bs, 0, temp);
				}
				os.flush();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.SD_card_storage_space, Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (tempFile != null && tempFile.exists()) {
				tempFile.delete();
			}
			return;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Compares canonical paths after ".." has been resolved. The base gets a trailing separator,
	 * so for base "/d/dl" the file "/d/dl2/x" is rejected instead of matching as a prefix. A path
	 * that cannot be resolved counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

}
