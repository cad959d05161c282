/*
 * Downloads downPath to savePath/musicName on a single MyThread and reports through the given
 * Handler. The thread first calls init, which sends one GET to read the content length, creates
 * the directory and preallocates the file to that length. A second GET then streams the body into
 * the file from offset 0. Each chunk sends message 1. A finished stream posts a toast and sends 2,
 * and an exception sends 3. Toasts are posted to the Handler so they show on its thread.
 */
package net.calririo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import net.calririo.student.R;

public class Downloader {
	private String downPath;//下载路径
	private String savePath;//保存路径
	private String musicName;//音乐名字
    /**
     * Written by init and read by the copy loop, both on the download thread.
     */
    private int fileSize;
    private Context context;
    private Handler mHandler;
	public Downloader(String downPath,String savePath,String musicName,Context context,Handler handler) {
	  this.downPath = downPath;
	  this.savePath = savePath;
	  this.musicName = musicName;
	  this.context   = context;
	  this.mHandler = handler;
	}
	/**
	 * Runs on the download thread. A non-200 response or an exception leaves fileSize at 0 and
	 * skips preallocation.
	 */
	private void init() {
	  try {
		  URL url = new URL(downPath);
		  HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		  conn.setConnectTimeout(5000);
		  conn.setRequestMethod("GET");
		  if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			  fileSize = conn.getContentLength();//根据响应获取文件大小
			  // A length of 0 or less (-1 when the server sends none) shows a toast, but the code
			  // goes on to the file setup.
			  if(fileSize <= 0) {
				  mHandler.post(new Runnable() {
					  public void run() {
						  Toast.makeText(context, R.string.network_fault_cannot_file_size, Toast.LENGTH_SHORT).show();
					  }
				  });
			  }
			  File file = new File(savePath);
                if(!file.exists()) {//判断文件目录是否存在
                	file.mkdirs();
                }
                File saveFile = new File(savePath,musicName);//文件保存在指定路径
                RandomAccessFile accessFile = new RandomAccessFile(saveFile, "rwd");//本地访问文件
                // The file gets its final size before any bytes arrive, and the copy loop then
                // overwrites it from the start.
                accessFile.setLength(fileSize);//设置本地文件长度和下载文件相同
                accessFile.close();
                conn.disconnect();
		  }
	  } catch (Exception e) {
		 e.printStackTrace();
	  }
	}
   /**
    * Starts the thread with a completed size of 0 and returns at once.
    */
   public void downloder() {
	   new MyThread(0,downPath,context).start();
   }
   public class MyThread extends Thread {
	  private String urlstr;
	  private int compeleteSize;
	  private int startPos;
	  private int endPos;
	  @SuppressWarnings("unused")
	  private int threadId;
	  
	  public MyThread(int compeleteSize,String urlstr,Context context) {
		  this.compeleteSize = compeleteSize;
		  this.urlstr = urlstr;
	  }
	  public void run() {
		  init();
		  File file = new File(savePath,musicName);
		  HttpURLConnection conn = null;
		  RandomAccessFile randomFile = null;
		  InputStream inputStream = null;
		  try {
			URL url = new URL(urlstr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			// A non-200 reply ends the thread without sending any message.
			if(conn.getResponseCode() == 200) {
				// "rwd" makes each write of file content go to storage synchronously.
				randomFile = new RandomAccessFile(file, "rwd");
				byte[] bys = new byte[4096];
				inputStream = conn.getInputStream();
				int len = 0;
				while((len = inputStream.read(bys,0,bys.length)) != -1) {
					randomFile.write(bys, 0, len);
					compeleteSize += len;
					// For message 1, obj is the total size and arg1 the percentage done so far.
					Message message = Message.obtain();
					message.what = 1;
					message.obj = fileSize;
					// With fileSize 1,000,000 and 250,000 bytes written, arg1 is 25. Multiplying
					// by 100L in long keeps files over about 21 MB from overflowing int.
					message.arg1 = fileSize > 0 ? (int) (compeleteSize * 100L / fileSize) : 0;
					mHandler.sendMessage(message);
				}
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(context, context.getString(2131690144) + "/mnt/sdcard/abaobao/", Toast.LENGTH_SHORT).show();
					}
				});
				Message message = Message.obtain();
				message.what = 2;
				mHandler.sendMessage(message);
			 }
		   } catch (Exception e) {
			// Exceptions from this connection or the copy send 3; failures inside init are caught
			// there and don't reach this point.
			Message message = Message.obtain();
			message.what = 3;
			mHandler.sendMessage(message);
			e.printStackTrace();
		  } finally {
				try {
					inputStream.close();
					randomFile.close();
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	 }
   }
}
