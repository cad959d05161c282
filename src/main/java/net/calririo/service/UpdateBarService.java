/*
 * Downloads a file from a URL given in the start intent on a background thread and shows its
 * progress in one ongoing notification with a custom layout. When the download succeeds it marks
 * the notification finished and opens the saved file with the system package installer.
 * onStartCommand reads the "titleId" and "address" extras and starts an updateRunnable. The
 * runnable calls download and then posts the outcome to updateHandler, which finishes, retries or
 * gives up. Both threads share the static isDownloading flag, the notification fields and the file
 * field that download writes.
 */
package net.calririo.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;

import net.calririo.student.AbaobaoApplication;
import net.calririo.student.MainActivity;
import net.calririo.student.R;
import net.calririo.utils.FileManager;

/**
 * 
 * @ClassName: UpdateBarService
 * @Description: 下载文件或者应用更新，通过通知栏进行下载
 *
 */
public class UpdateBarService extends Service {
       
    /**
     * Every notify call uses this id, so each update replaces the same notification.
     */
    private static final Integer OWNNOTIFICATION = 123;
    /**
     * Static, so every runnable thread sees it; run returns without sending any message while it
     * is true.
     */
    private static boolean isDownloading = false;
    private static final int DOWNLOAD_COMPLETE = 1;
    private static final int DOWNLOAD_FAIL = -1;
    
    /**
     * String resource shown as the app name row; getString is called on it in download.
     */
    private int titleId = 0;
    
    private String urlAddress = "";  
    private NotificationManager levelNotificationManager = null;
    
    private String fileName;
    
    private Notification levelNotification = null;
    /**
     * Failure count for the current start, reset on each onStartCommand and read by the retry
     * logic.
     */
    int iCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// A null intent carries no address, so no download thread is started.
    	if(intent == null) {
    		return super.onStartCommand(intent, flags, startId);
    	}
        titleId = intent.getIntExtra("titleId", 0);
        urlAddress = intent.getStringExtra("address");
        iCount = 0;
        updateRunnable update = new updateRunnable();
        Thread thread = new Thread(update);
        thread.start();
        return super.onStartCommand(intent, flags, startId);
    }
    class updateRunnable implements Runnable{
        /**
         * Obtained once when the runnable is built; if download returns 0 bytes, what stays 0 and
         * the handler's default case just stops the service.
         */
        Message message = updateHandler.obtainMessage();
        public void run() {
            try {
            	if(isDownloading)
            		return;
                // download returns the number of bytes written, so a positive result means data
                // arrived.
                if(download(urlAddress)>0) 
                {
                    message.what = DOWNLOAD_COMPLETE;
                }
            } catch (Exception e) {
                message.what = DOWNLOAD_FAIL;
                // Cleared here because download sets the flag before streaming, and a retry would
                // otherwise return early.
                isDownloading = false;
                e.printStackTrace();
            }
            // The handler was created on the service's main thread, so the result is handled there
            // and not on this worker.
            updateHandler.sendMessage(message);
        }
    }
    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what) {
                case DOWNLOAD_COMPLETE:
                    isDownloading = false;
                    
                    // Hides the progress row and shows the info text in its place.
                    levelNotification.contentView.setViewVisibility(R.id.tv_info, View.VISIBLE);
                    levelNotification.contentView.setViewVisibility(R.id.rl_downloading, View.GONE);
                    levelNotification.defaults = Notification.DEFAULT_ALL;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Points at the file download just wrote, with the APK MIME type so the
                    // package installer handles it.
                    intent.setDataAndType(Uri.fromFile(file.getAbsoluteFile()),"application/vnd.android.package-archive");
                    PendingIntent.getActivity(UpdateBarService.this, 0, intent, 0);
                    levelNotificationManager.notify(OWNNOTIFICATION, levelNotification);
                    stopSelf();
                    try {
                        UpdateBarService.this.startActivity(intent);
                    } catch (Exception e) {
                        AbaobaoApplication.showShortToast(R.string.umeng_common_info_interrupt);
                    }
                    break;
                case DOWNLOAD_FAIL:
                	// Trace: the first and second failures give iCount 1 and 2 and start a new
                	// attempt; the third gives 3 and shows the failure notice, so there are at
                	// most three attempts per start.
                	iCount++;
                	if(iCount<3)
                	{
                		new Thread(new updateRunnable()).start();
                	}
                	else if(levelNotification != null){
                		// Replaces the ongoing flag so the user can dismiss the failure notice.
                		levelNotification.flags = Notification.FLAG_AUTO_CANCEL;
                		isDownloading = false;
                        levelNotification.contentView.setViewVisibility(R.id.tv_info, View.VISIBLE);
                        levelNotification.contentView.setViewVisibility(R.id.rl_downloading, View.GONE);
                        levelNotification.contentView.setTextViewText(R.id.tv_info, getString(R.string.umeng_common_download_failed));
                        levelNotification.defaults = Notification.DEFAULT_ALL;
                        try {
                			levelNotificationManager.notify(OWNNOTIFICATION, levelNotification);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
						stopSelf();
                	}
                    break;
                default:
                	isDownloading = false;
                    stopSelf();
            }
        }
    };
    @SuppressLint("UseValueOf")
	public String calcuteSize(int tl){
    	// Trace: tl=2048 is below 1 MiB and becomes "2KB"; tl=1536000 divides to 1.4648… and
    	// formats as "1.46MB". The pattern drops trailing zeros.
    	DecimalFormat Decformat = new DecimalFormat("###.##");
    	String size="";
    	if( tl<1048576){
    		size = Decformat.format(new Float((float)tl/1024).doubleValue())+"KB";
    	}else if(tl>=1048576){
    		size = Decformat.format(new Float((float)tl/(1024*1024)).doubleValue())+"MB";
    	}
    	
    	return size;
    }
    File file;
    @SuppressWarnings("deprecation")
    private Long download(String urlStr) throws MalformedURLException, IOException{
    	
        // 获取文件名  
        String fName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
        
    	// The title is resolved before connecting, so an unknown titleId fails before any network
    	// work.
    	String msg = getString(titleId);
        fileName = fName;
        URL url = new URL(urlStr);
        HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
        // Asking for an uncompressed body makes the content length match the bytes read, which the
        // percentage math relies on.
        urlCon.setRequestProperty("Accept-Encoding", "identity");
        urlCon.setConnectTimeout(2000);
        urlCon.setReadTimeout(20000);
        urlCon.connect();
        int totalLength = urlCon.getContentLength();
        // An unknown (-1) or zero length throws; the runnable catches this as a failure and a
        // retry follows.
        if(totalLength <= 0)
        	throw new RuntimeException(getString(R.string.no_data_size));
        
    	String size = calcuteSize(totalLength);
        
        levelNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        levelNotification = new Notification(R.drawable.ic_launcher,getString(R.string.start_download),System.currentTimeMillis());
        // An ongoing flag keeps the notification from being swiped away while the download runs.
        levelNotification.flags=Notification.FLAG_ONGOING_EVENT;

        RemoteViews contentView=new RemoteViews(getPackageName(),R.layout.updata_nitification);
        levelNotification.contentView=contentView;
        new Intent(this,MainActivity.class);
        //设置自定义视图中的进度条
        levelNotification.contentView.setProgressBar(R.id.pb, 100, 0, false);
        //设置自定义视图中的TextView内容
        levelNotification.contentView.setTextViewText(R.id.tv_progress, 0+"%");
        levelNotification.contentView.setTextViewText(R.id.tv_size, size);
        levelNotification.contentView.setTextViewText(R.id.tv_appName, msg);
        Date date = new Date(System.currentTimeMillis());
    	// Hours and minutes are not zero-padded, so 9:05 shows as "9:5".
    	levelNotification.contentView.setTextViewText(R.id.tv_time, date.getHours()+":"+date.getMinutes()+"");
        levelNotification.number ++;
        levelNotificationManager.notify(OWNNOTIFICATION, levelNotification);
        
        // Set only after the first notification is shown, just before the stream is read.
        isDownloading = true;
        InputStream input =null;
        FileOutputStream fos =null;
        long count = 0;
        int numread = 0;
        try {
            input = urlCon.getInputStream();
            if(input==null){
                throw new RuntimeException("stream is null");
            }
            file = new File(FileManager.SDPATH+fName);
           
            file.createNewFile();
            // FileOutputStream truncates any existing file at this path, so a retry starts the
            // file over.
            fos= new FileOutputStream(file);
            byte buf[] = new byte[1024];
            while (true) {
                int readSize = input.read(buf);
                if(readSize<=0){
                    break;
                }
                fos.write(buf, 0, readSize);
                count += readSize;                
                //防止通知栏更新太快，进度超过计数时才更新通知栏状态
                if(numread==0 || (int)(((count*100L)/totalLength)-1) > numread )
                {
                	// Throttle trace with totalLength 100000: the first 1024-byte read updates and
                	// sets numread to 1; the next update waits until the percentage minus one
                	// exceeds 1, at 3%. After that, updates come about once per percentage point.
                	numread++;
                	levelNotification.contentView.setProgressBar(R.id.pb, 100, (int) (count*100L/totalLength), false);
                	levelNotificationManager.notify(OWNNOTIFICATION, levelNotification); 
                	levelNotification.contentView.setTextViewText(R.id.tv_progress, (int) (count*100L/totalLength)+"%");
                	levelNotificationManager.notify(OWNNOTIFICATION, levelNotification);            	
                }
            }
           
        } finally{
            // Both streams are closed even when reading fails, and the exception still reaches the
            // runnable.
            if(input!=null){
                input.close();
            }
            if(fos!=null){
                fos.close();
            }
        }
           
            // Returns 0 when the stream ends at once, which the runnable treats as neither success
            // nor failure.
            return count;
            
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Null because the service is only started, never bound.
        return null;
    }
}
