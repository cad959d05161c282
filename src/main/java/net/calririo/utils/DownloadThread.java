/*
 * Worker thread that downloads an audio file over a given HttpURLConnection into the voice temp
 * directory, and skips the request when a file with that name already exists. Bytes go to
 * "<name>.temp", which is renamed to the final name when the copy finishes, or deleted when flag
 * stops the loop. Results reach the Handler as DownloadAttachment messages: 3 for stopped, 4 for
 * done, 5 for not enough space and -4 for an error. After a stopped or finished copy,
 * HandlerInterface gets the local path. The connection and streams are closed in finally.
 */
package net.calririo.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import net.calririo.entities.DownloadAttachment;

public class DownloadThread extends Thread {

	private InputStream inputStream;
	private OutputStream outputstream;
	/**
	 * Each read moves at most 1024 bytes.
	 */
	private static int FILESIZE = 1024;
	private File temp = null;
	private Handler handler;
	private boolean flag = true;
	private HttpURLConnection conn;
	private String attachment;
	String amrName;

	public DownloadThread(String mAttachment, HttpURLConnection urlConn,
			HandlerInterface handlerInterface,String amrName, Handler handler) {
		attachment = mAttachment;
		this.handler = handler;
		interfaceHandler = handlerInterface;
		conn = urlConn;
		this.amrName = amrName; 
	}

	public void run() {

		try {

			FileManager fm = new FileManager();

			// 语音目录不存在时先创建
			if (!fm.isFileExist(FileManager.SDPATH_TEMP_VOICE)) {

				fm.createVoiceSDDir();

			}

			// If the file already exists, no message is sent and no callback runs, but finally
			// still disconnects.
			if (!(fm.isFileExist(FileManager.SDPATH_TEMP_VOICE, amrName))) {

				conn.setReadTimeout(20000);
				// 得到ContentLength
				conn.connect();

				long contentLength = conn.getContentLength();
				// An unknown length (-1) counts as 0, so the space check passes whenever the store
				// reports any free bytes.
				if (contentLength == -1) {
					contentLength = 0;
				}

				// 存储空间足够时才下载
				if (contentLength < fm.getAvailableStore(fm.SDPATH)) {
					inputStream = conn.getInputStream();

					String path =FileManager.SDPATH_TEMP_VOICE + amrName;
					temp = new File(path + ".temp");

					outputstream = new FileOutputStream(temp);

					byte buf[] = new byte[FILESIZE];

					long rec = 0; // 记录已下载的字节数
					int count = 0;
					while (flag && ((count = inputStream.read(buf)) > 0)) {

						outputstream.write(buf, 0, count);
						// With a 100 ms pause after every chunk of at most 1024 bytes, throughput
						// stays under about 10 KB per second.
						Thread.sleep(100);
						rec += count;

					}

					// 下载未完成
					if (!flag) {
						sendMessage(3, rec, contentLength,
								path);
						if (temp != null && temp.exists()) {
							temp.delete();
						}
						// Thread.interrupted() clears the current thread's interrupt status.
						interrupted();
					} else {
						// 重命名目标文件
						File desc = new File(path);
						temp.renameTo(desc);
						sendMessage(4, rec, contentLength,
								path);

					}

					// 下载完成后mediaplayer 取本地文件地址
					if (interfaceHandler != null) {
						// Runs after both the completed and the stopped branch, with the
						// path the file is saved under.
						interfaceHandler
								.getMiediaPlayerLocalPath(path);
					}
				} else {
					// "存储空间不足以下载"
					sendMessage(5, 0, 0, "");
				}

			} 

		} catch (Exception e) {
			Log.d("", "", e);
			// On any exception the partial file is removed and -4 is sent with zeros and an empty
			// path; the callback doesn't run.
			if (temp != null && temp.exists()) {
				temp.delete();
			}
			sendMessage(-4, 0, 0, "");

		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {

				}
			}
			if (outputstream != null) {
				try {
					outputstream.close();
				} catch (Exception e) {

				}
			}

		}
	}

	/**
	 * Does nothing if there is no handler. Otherwise it packs the byte counts and path into a
	 * DownloadAttachment carried as obj.
	 */
	public void sendMessage(int msgCode, long current, long size, String filePath) {
		if (this.handler != null) {
			Message message = this.handler.obtainMessage();
			message.what = msgCode;
			DownloadAttachment download = new DownloadAttachment();
			download.setCurrent(current);
			download.setSize(size);
			download.setPath(filePath);
			message.obj = download;
			this.handler.sendMessage(message);

		}
	}
	/**
	 * Optional: when it is null, the path callback is skipped.
	 */
	HandlerInterface interfaceHandler;
	public interface HandlerInterface {
		public void getMiediaPlayerLocalPath(String localpath);
	}
 
}
