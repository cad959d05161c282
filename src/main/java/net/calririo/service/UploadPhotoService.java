/*
 * Uploads album photos one at a time on a background thread and reports each outcome by local
 * broadcast. Clients bound through MyBinder queue photos with put. The consumer takes each photo,
 * posts the file, then sends the returned file reference to the album-add endpoint with Volley.
 * Each result is broadcast with the entity, the status (3 on failure, 0 plus the new id on
 * success) and the current queue size.
 */
package net.calririo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import net.calririo.entities.PhotoInfoEntity;
import net.calririo.entities.ReturnAddPhotoEntity;
import net.calririo.http.AbaobaoGet2ApiImpl;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;
import net.calririo.student.AbaobaoApplication;
import net.calririo.utils.NetWorkUtils;
import net.calririo.utils.Utils;

public class UploadPhotoService extends Service{
	private static final String TAG = UploadPhotoService.class.getSimpleName();
	private Thread thread;
	/**
	 * Loop condition for the consumer. It is set true in onCreate and false in onDestroy.
	 */
	private boolean flag=false;
	/**
	 * Capacity 100. Once full, offer in put drops further photos.
	 */
	private ArrayBlockingQueue<PhotoInfoEntity> queue=new ArrayBlockingQueue<PhotoInfoEntity>(100);
	private PhotoInfoEntity photoInfoEntity;
	@Override
	public void onCreate() {
		super.onCreate();
		thread=new Thread(new Consumer());
		flag=true;
		thread.start();
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	/**
	 * Null is ignored. When the queue is full, offer returns false and the photo is dropped
	 * without notice.
	 */
	public void put(PhotoInfoEntity PhotoInfoEntity) {
		if(PhotoInfoEntity!=null){
			queue.offer(PhotoInfoEntity);
		}
	}

	public void put(List<PhotoInfoEntity> photoInfoEntities) {
		if (photoInfoEntities != null) {
			for (PhotoInfoEntity entity : photoInfoEntities) {
				put(entity);				
			}
		}

	}
	public int getQueueSize(){
		return queue.size();
	}

	
	private class Consumer implements Runnable {

		@Override
		public void run() {
			Boolean bWifiStatusOpen = AbaobaoApplication.isNetWifi;
			while(flag){
				try {
					// The album post is asynchronous, so the next photo's file upload can start
					// before the previous album response arrives.
					photoInfoEntity=queue.take();
					uploadPhotoToService(photoInfoEntity);
				} catch (InterruptedException e) {
					// onDestroy's interrupt lands here. The loop then sees flag is false and ends.
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 上传图片
	 * @param photoInfoEntity
	 */
	private void uploadPhotoToService(PhotoInfoEntity photoInfoEntity) {
		// Without a network the photo is reported as 3 and the file is not touched.
		if(!NetWorkUtils.isNetConnect(getApplicationContext())){
			setUploadStatus(photoInfoEntity, 3);
			return;
		}
		
		File file=new File(photoInfoEntity.url);
		// A missing path, or one that names a directory, is reported as 3.
		if (file.exists()&&file.isFile()) {
			AbaobaoGet2ApiImpl service=new AbaobaoGet2ApiImpl();
			String uploadResult=service.postFileShowProgress(AbaobaoApplication.token, HttpConstants.GET_API+HttpConstants.UPLOAD_PICTURE_URL_POST, photoInfoEntity.url,photoInfoEntity);
			
			// An empty upload result means the file post failed.
			if(Utils.isEmptyString(uploadResult)){
				setUploadStatus(photoInfoEntity, 3);
			}else{
				uploadPhotosToAlbum(photoInfoEntity,uploadResult);
			}
		}else{
			setUploadStatus(photoInfoEntity, 3);
		}
	}
	
	public void uploadPhotosToAlbum(final PhotoInfoEntity phts,final String picUrl){
		
		// The network is checked again because this public method can also be called directly.
		if(!NetWorkUtils.isNetConnect(getApplicationContext())){
			setUploadStatus(phts, 3);
			return;
		}
		Map<String, String> params=new HashMap<String, String>();
		
		params.put("Token", AbaobaoApplication.token);
		params.put("aid", phts.aid);
		params.put("pfiles", picUrl);
		Map obj=HttpHelper.addCommParams(HttpConstants.URL_ALBUM_ADDPHOTOS_POST, params);
		@SuppressWarnings("unchecked")
		GsonRequest<ReturnAddPhotoEntity> request=new GsonRequest<ReturnAddPhotoEntity>(HttpConstants.GET_API+HttpConstants.URL_ALBUM_ADDPHOTOS_POST, ReturnAddPhotoEntity.class, 
				new Response.Listener<ReturnAddPhotoEntity>() {
			@Override
			public void onResponse(ReturnAddPhotoEntity response) {
				
				// Success requires result 0. The first element of response.ids is reported as the
				// id, so ids must not be empty.
				if(response.result == 0){
					setUploadStatus(phts, 0,picUrl,response.ids.get(0));
				}else{
					setUploadStatus(phts, 3);
				}
				
			}}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					setUploadStatus(phts, 3);
				}
			}, 
			obj);
		// Tagged with TAG so that onDestroy's cancelPendingRequests drops album posts still
		// pending.
		AbaobaoApplication.getInstance().addToRequestQueue(request,TAG);
	}



	public class MyBinder extends Binder{

		public UploadPhotoService getService(){
			return UploadPhotoService.this;
		}
		
		
	}
	
	private void setUploadStatus(PhotoInfoEntity photoInfoEntity,int upload_status){
		Intent intent=new Intent();
		intent.putExtra("PhotoInfoEntity", photoInfoEntity);
		intent.putExtra("upload_status", upload_status);
		// Read at broadcast time, so it counts only photos still waiting, not the one just
		// handled.
		intent.putExtra("queue_size", queue.size());
		intent.setAction("net.abaobao.intent.action.albumphoto.refreshuploadstatus");
		LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
		
	}
	
	private void setUploadStatus(PhotoInfoEntity photoInfoEntity,int upload_status,String url,String id){
		Intent intent=new Intent();
		intent.putExtra("PhotoInfoEntity", photoInfoEntity);
		intent.putExtra("upload_status", upload_status);
		intent.putExtra("id", id);
		intent.putExtra("queue_size", queue.size());
		intent.setAction("net.abaobao.intent.action.albumphoto.refreshuploadstatus");
		LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
		
	}
	@Override
	public void onDestroy() {
		AbaobaoApplication.getInstance().cancelPendingRequests(TAG);
		flag=false;
		try {
			thread.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	class AutoUploadPhotoReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			
		}
		
	}

}
