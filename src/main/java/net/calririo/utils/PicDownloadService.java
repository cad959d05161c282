/*
 * Caches the image at an intent's "url" extra in the app's individual cache directory. The file is
 * named by Universal Image Loader's HashCodeFileNameGenerator, so it gets the same name that
 * generator gives that url. It skips work when offline or already cached, checks free space,
 * copies in 1024-byte chunks, deletes the partial file on any exception, and closes everything in
 * finally.
 */
package net.calririo.utils;

import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.calririo.student.R;

public class PicDownloadService extends IntentService {

	private File tempFile = null;
	private boolean flag = true;
	private static int FILESIZE = 1024;
	private String url;
	private InputStream is;
	private OutputStream os;
	private String fileName = "";

	public PicDownloadService() {
		super("PicDownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		HashCodeFileNameGenerator hashCodeFileNameGenerator = new HashCodeFileNameGenerator();
		url = intent.getStringExtra("url");
		// The name is the url's hash code as a decimal string, so the same url always maps to the
		// same file and a repeat request stops at the exists check.
		fileName = hashCodeFileNameGenerator.generate(url);
		if (!NetWorkUtils.isNetConnect(getApplicationContext())) {
			return;
		}

		File baseDir = StorageUtils.getIndividualCacheDirectory(getApplicationContext());

		HttpURLConnection urlConnection = null;
		try {
			tempFile = new File(baseDir, fileName);
			// An existing file is treated as already downloaded and is kept.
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
			// When space is short only a toast is shown and nothing is written.
			if (fileSize < avaiableSpace) {
				is = urlConnection.getInputStream();
				os = new FileOutputStream(tempFile);
				byte[] bs = new byte[FILESIZE];
				int temp = 0;
				while (flag && (temp = is.read(bs)) > 0) {
					os.write(bs, 0, temp);
				}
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

}
