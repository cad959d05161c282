/*
 * Uploads queued growth records to the server, one at a time, from a background thread started in
 * onCreate. Records enter the static queue through put, called either by a bound client via
 * MessageBinder or by the receiver, which reloads the current uid's unfinished records from the
 * database on the auto-upload broadcast. The consumer passes each record to sendPm. sendPm uploads
 * any pictures, video or audio first, then posts the record fields, writing status 1 to the
 * database while sending and 4 on failure. On success the server's nid and tid are saved and a
 * refresh broadcast is sent.
 */
package net.calririo.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import net.calririo.db.DBAdapter;
import net.calririo.entities.GrowthRecordUploadEntity;
import net.calririo.entities.ReturnObjectEntity;
import net.calririo.http.AbaobaoGet2Api;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpUploladFileUtil;
import net.calririo.student.AbaobaoApplication;
import net.calririo.student.R;
import net.calririo.utils.DebugLog;
import net.calririo.utils.ImageUtils;
import net.calririo.utils.Utils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台队列上传成长记录（文本、图片、语音、视频）
 */

@SuppressLint("HandlerLeak")
public class UploadGrowthMessageService extends Service {
	/**
	 * Static, so it is shared across instances. It is replaced in onCreate and closed and nulled
	 * in onDestroy, so database calls only work between the two.
	 */
	public static DBAdapter dbHelper;
	private final static String TAG = UploadGrowthMessageService.class
			.getName();

	/**
	 * Loop condition for the consumer thread. Because it is static, setting it false in onDestroy
	 * stops the thread at its next check.
	 */
	private static boolean flag = true;
	/**
	 * Holds at most queueSize (100) waiting records. When the queue is full, put drops the record.
	 */
	private static BlockingQueue<GrowthRecordUploadEntity> pmQueue;
	private static int queueSize = 100;
	/**
	 * Mirrors the records that put accepted. getPmList returns this same list.
	 */
	private static List<GrowthRecordUploadEntity> pmList;
	/**
	 * True only while the consumer is inside sendPm.
	 */
	private boolean isRequestRuning = false;
	/**
	 * Not assigned in this class, yet sendPm and upLoadPicToServer call it, so it must be set
	 * before any record is consumed.
	 */
	public static AbaobaoGet2Api abaobao;
	public boolean isPrivateActivity = true;
	/**
	 * Sent as the Token parameter and passed to every file upload. It is set from outside this
	 * class.
	 */
	public static String token;
	private String error;
	private Thread thread;
	private AutoUploadGrowupRecordReceiver mAutoUploadGrowupRecordReceiver;
	private ReturnObjectEntity mReturnEntity;
	/**
	 * Written by isNetConnect. It is true only when the active network's type name is WIFI, and
	 * false for cmwap.
	 */
	Boolean bWifiStatus = false;
	/**
	 * Created along with the service on the main thread, so a message sent from the consumer
	 * thread shows the WiFi toast on the main thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				AbaobaoApplication.showShortToast(R.string.set_WiFi);
			}
		};
	};

	static {
		pmList = new ArrayList<GrowthRecordUploadEntity>(queueSize);
		pmQueue = new ArrayBlockingQueue<GrowthRecordUploadEntity>(queueSize);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Opened before the consumer thread starts and before the receiver is registered, since
		// both use the adapter.
		dbHelper = new DBAdapter(UploadGrowthMessageService.this);
		dbHelper.open();

		// 启动线程
		thread = new Thread(new Consumer());
		// Reset to true because the static flag may still be false from an earlier instance's
		// onDestroy.
		flag = true;
		thread.start();

		mAutoUploadGrowupRecordReceiver = new AutoUploadGrowupRecordReceiver();
		IntentFilter filter = new IntentFilter();

		// A broadcast with this action makes the receiver reload pending records from the database
		// into the queue.
		filter.addAction("android.intent.action.autouploadGrowupRecord");
		UploadGrowthMessageService.this.registerReceiver(
				mAutoUploadGrowupRecordReceiver, filter);
	}

	/**
	 * contains relies on the entity's equals. offer returns false when the queue is full, and only
	 * accepted records are also added to pmList.
	 */
	public void put(GrowthRecordUploadEntity pm) { // 生产
		// 同一条记录只入队一次
		if (!pmQueue.contains(pm)) {
			if (pmQueue.offer(pm)) {
				pmList.add(pm);
			}
		}
	}

	/**
	 * The record currently being sent. setUploadStatus reads its uuid, schoold and classid, so
	 * every status write from sendPm targets this record.
	 */
	GrowthRecordUploadEntity growthRecordParameter;

	private class Consumer implements Runnable {
		@Override
		public void run() {
			// bWifiStatus is set by isNetConnect before the check, so the thread ends at start
			// only when isNetWifi is true and the current connection is not WiFi.
			isNetConnect(UploadGrowthMessageService.this);
			Boolean bWifiStatusOpen = AbaobaoApplication.isNetWifi;
			if (!bWifiStatus && bWifiStatusOpen) {
				// 设置了仅在WiFi下上传，但当前不是WiFi，提示后退出
				android.os.Message message = android.os.Message.obtain();
				message.what = 1;
				// mHandler turns what 1 into the WiFi toast. The thread then ends without
				// consuming anything, so queued records wait until onCreate starts a new thread.
				mHandler.sendMessage(message);
				return;
			}
			while (flag) {
				try {
					/*
					 * Retrieves and removes the head of this queue,waiting if
					 * necessary until an element becomes available.
					 */
					growthRecordParameter = pmQueue.take(); // 消费
					isRequestRuning = true;
					sendPm(growthRecordParameter);
					isRequestRuning = false;

				} catch (Exception e) {
					// Any exception, including the InterruptedException that onDestroy triggers,
					// is caught and kept in error. The loop then rechecks flag.
					e.printStackTrace();
					error = e.getMessage();
				}
			}
		}
	}

	/*************************************************************************/
	/**************************** 发送和上传媒体 *****************************/
	/*************************************************************************/
	private void sendPm(GrowthRecordUploadEntity pm) {

		DebugLog.s("send token = " + token);

		// Reset so that a result left over from the previous record cannot count as success for
		// this one.
		mReturnEntity = null;
		try {
			// With no network the record is marked 4 and not retried here. The receiver picks it
			// up again on its next broadcast, since it only skips status 1.
			if (!isNetConnect(this)) {
				pm.upload_status = 4;
				setUploadStatus(pm.upload_status);
			} else {
				// Status 1 marks the record as in progress, which also makes the receiver skip it
				// if the broadcast arrives during the upload.
				pm.upload_status = 1;
				setUploadStatus(pm.upload_status);
				// 成长记录视频 uploadType=1
				if (pm.uploadType == 1) {

					// Without pictures no video is sent, mReturnEntity stays null, and the record
					// ends at status 4 further down.
					if (pm.mPictureList != null && pm.mPictureList.size() > 0) {
						// The cover pictures go first. The video is uploaded only if they succeed,
						// and both server results are posted together with the record.
						String videoPic = upLoadPicToServer(pm.mPictureList);
						if (!Utils.isEmptyString(videoPic)) {
							String videoFileId = HttpUploladFileUtil
									.sendFileVideo(
											token,
											HttpConstants.GET_API
													+ HttpConstants.UPLOAD_VOICE_URL_POST,
											pm.attach_local);
							// 上传视频文件后返回视频id
							if (null == videoFileId
									|| Utils.isEmptyString(videoFileId)) {
								pm.upload_status = 4;
								setUploadStatus(pm.upload_status);
								AbaobaoApplication
										.showShortToast(R.string.video_upload_exceptions);
							} else {
								List<BasicNameValuePair> params = setNameValueParams(
										pm, pm.uploadType);

								params.add(new BasicNameValuePair("video",
										videoFileId));
								params.add(new BasicNameValuePair("videopic",
										videoPic));

								String timelen = pm.attach_time;
								// An empty or null length is sent as "0"; size below gets the same
								// treatment.
								if ("".equals(timelen) || null == timelen) {
									timelen = "0";
								}
								params.add(new BasicNameValuePair("timelen",
										timelen));

								String size = pm.attach_size;
								if ("".equals(size) || null == size) {
									size = "0";
								}

								params.add(new BasicNameValuePair("size", size));
								mReturnEntity = abaobao.sendGrowupRecord(this,
										params);

								// Status 3 is set only on the object. updateGrowthUploadEntity
								// below writes the record to the database once the server accepts
								// it.
								pm.upload_status = 3;
							}
						} else {
							pm.upload_status = 4;
							setUploadStatus(pm.upload_status);
							AbaobaoApplication
									.showShortToast(R.string.picture_upload_failed);
						}
						// Removed from pmList whether or not the upload worked.
						pmList.remove(pm);
					}
				} else if (pm.uploadType == 4) {
					// 成长记录语音 uploadType=4

					if (pm.mPictureList != null && pm.mPictureList.size() > 0
							&& !Utils.isEmptyString(pm.mPictureList.get(0))
							&&pm.mPictureList.get(0).length()>5) {// 发布带图片的成长记录语音
						
						// This branch runs only when the first picture path is non-empty and
						// longer than five characters; otherwise the audio is sent alone below. If
						// the picture upload fails, the audio is never sent.
						String pic = upLoadPicToServer(pm.mPictureList);
						if (!Utils.isEmptyString(pic)) {
							String audioFileId = abaobao
									.postFile(
											token,
											HttpConstants.GET_API
													+ HttpConstants.UPLOAD_VOICE_URL_POST,
											pm.attach_local);
							// 上传图片后再上传语音，返回语音id
							if (Utils.isEmptyString(audioFileId)) {
								pm.upload_status = 4;
								setUploadStatus(pm.upload_status);
							} else {
								List<BasicNameValuePair> params = setNameValueParams(
										pm, pm.uploadType);
								params.add(new BasicNameValuePair("audio",
										audioFileId));
								params.add(new BasicNameValuePair("timelen",
										pm.attach_time));
								params.add(new BasicNameValuePair("pic", pic));
								params.add(new BasicNameValuePair("size",
										pm.attach_size));

								AbaobaoApplication
										.debug(TAG, "sendGrowupRecord=="
												+ params);

								mReturnEntity = abaobao.sendGrowupRecord(this,
										params);

								pm.upload_status = 3;
							}
						} else {
							pm.upload_status = 4;
							setUploadStatus(pm.upload_status);
						}

					} else {// 发布不带图片的成长记录语音
						String audioFileId = abaobao
								.postFile(
										token,
										HttpConstants.GET_API
												+ HttpConstants.UPLOAD_VOICE_URL_POST,
										pm.attach_local);
						// 发送后返回语音id
						if (Utils.isEmptyString(audioFileId)) {
							pm.upload_status = 4;
							setUploadStatus(pm.upload_status);
						} else {
							List<BasicNameValuePair> params = setNameValueParams(
									pm, pm.uploadType);
							params.add(new BasicNameValuePair("audio",
									audioFileId));
							params.add(new BasicNameValuePair("timelen",
									pm.attach_time));
							params.add(new BasicNameValuePair("size",
									pm.attach_size));

							AbaobaoApplication.debug(TAG, "sendGrowupRecord=="
									+ params);

							mReturnEntity = abaobao.sendGrowupRecord(this,
									params);

							pm.upload_status = 3;
						}

					}
					// 成长记录的图片或纯文本
				} else {
					if (pm.mPictureList != null && pm.mPictureList.size() > 0) {
						// 发布图片类成长历程
						String pic = upLoadPicToServer(pm.mPictureList);
						if (!Utils.isEmptyString(pic)) {
							List<BasicNameValuePair> params = setNameValueParams(
									pm, pm.uploadType);
							params.add(new BasicNameValuePair("pic", pic));

							AbaobaoApplication.debug(TAG, "sendGrowupRecord=="
									+ params);

							mReturnEntity = abaobao.sendGrowupRecord(this,
									params);

							pm.upload_status = 3;
						} else {
							pm.upload_status = 4;
							setUploadStatus(pm.upload_status);
						}
					} else {
						// 发布文本
						List<BasicNameValuePair> params = setNameValueParams(
								pm, pm.uploadType);

						AbaobaoApplication.debug(TAG, "sendGrowupRecord=="
								+ params);

						mReturnEntity = abaobao.sendGrowupRecord(this, params);

						// For a text record, a successful post also removes its pending row by
						// uuid, before the nid/tid update below.
						if (mReturnEntity != null
								&& mReturnEntity.result > -1) {
							dbHelper.removeUploadGrouwDataByToken(""
									+ AbaobaoApplication.uid, pm.uuid);
						}
					}

				}
				// A result above -1 means success. The query string must be JSON holding integer
				// nid and tid; otherwise the JSONException handler sets status 4.
				if (mReturnEntity != null && mReturnEntity.result > -1) {
					String queryString = mReturnEntity.query;
					JSONObject jsonObject = new JSONObject(queryString);

					pm.nid = jsonObject.getInt("nid");
					pm.tid = jsonObject.getInt("tid");

					Boolean bUpdate = dbHelper.updateGrowthUploadEntity(pm, ""
							+ AbaobaoApplication.uid);
					// The list-refresh broadcast goes out only when the database update reports
					// success.
					if (bUpdate) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.getServiceOnRefreshGroupListHandle");
						sendBroadcast(intent);
					}

				} else {
					pm.upload_status = 4;
					setUploadStatus(pm.upload_status);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			pm.upload_status = 4;
			setUploadStatus(pm.upload_status);
		} catch (Exception e) {
			e.printStackTrace();
			pm.upload_status = 4;
			setUploadStatus(pm.upload_status);
		}

	}

	private void setUploadStatus(int upStatus) {
		dbHelper.updateGrowthUploadEntityByUpStatus(upStatus,
				growthRecordParameter.uuid, "" + AbaobaoApplication.uid,
				growthRecordParameter.schoold, growthRecordParameter.classid);
	}

	/**
	 * Token comes first, followed by audience fields chosen by role. When get_role is not "0" and
	 * UserMold is 2, utype is "2" and the record's uids, schoold and cids are sent as uids,
	 * schoolid and cids. Otherwise utype and ptype come from the record, uids is sent as pid and
	 * classid as cids. type, content and an empty lb follow in both cases.
	 */
	private List<BasicNameValuePair> setNameValueParams(
			GrowthRecordUploadEntity pm, int uploadType) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair Token = new BasicNameValuePair("Token", token);
		params.add(Token);

		if (!"0".equals(AbaobaoApplication.get_role)
				&& AbaobaoApplication.UserMold == 2) {
			params.add(new BasicNameValuePair("utype", "2"));
			params.add(new BasicNameValuePair("uids", pm.uids));
			params.add(new BasicNameValuePair("schoolid", pm.schoold));
			params.add(new BasicNameValuePair("cids", pm.cids));
			DebugLog.s("cids 2 = " + pm.cids);
		} else {
			params.add(new BasicNameValuePair("utype", pm.utype));
			params.add(new BasicNameValuePair("ptype", pm.ptype));
			params.add(new BasicNameValuePair("pid", pm.uids));
			params.add(new BasicNameValuePair("cids", pm.classid));
			DebugLog.s("cids 1 = " + pm.classid);
		}
		params.add(new BasicNameValuePair("type", pm.type));
		params.add(new BasicNameValuePair("content", pm.content));
		params.add(new BasicNameValuePair("lb", ""));
		return params;
	}

	/**
	 * Uploads each path in order and joins the server results with commas. Any empty result,
	 * exception or OutOfMemoryError empties the builder, so the caller gets an empty string and
	 * treats the whole set as failed.
	 */
	private String upLoadPicToServer(List<String> pictureFiles) {
		StringBuilder pics = new StringBuilder();
		
		// 发布图片成长记录.循环上传，只要有一张上传不成功，就放弃
		try {
			for (String path : pictureFiles) {
				Bitmap bmp = ImageUtils.getSuitableBitmap(path);
				long currentTime = new Date().getTime() / 1000;
				
				int picSize=0;
				// Above 810000 pixels a picture counts as large. A 1000x900 bitmap (900000) is
				// saved at 90 when pic_quality is true and 80 otherwise, while an 800x1000 one
				// (800000) gets 100 or 90.
				if(bmp.getHeight()*bmp.getWidth()>810000){
					picSize=1;
				}
				int quality=(AbaobaoApplication.pic_quality == true)?((picSize==0)?100:90):((picSize==0)?90:80);
				
				String mediaUrl = abaobao.postFile(token, HttpConstants.GET_API
						+ HttpConstants.UPLOAD_PICTURE_URL_POST, Utils
						.saveLocalPic("", String.valueOf(currentTime), quality,
								bmp));
				
				if (!Utils.isEmptyString(mediaUrl)) {
					pics.append(mediaUrl);
					pics.append(",");
				} else {
					pics = new StringBuilder();
					break;
				}
			}
		} catch (OutOfMemoryError e) {
			pics = new StringBuilder();
		} catch(Exception e){
			pics = new StringBuilder();
		}
		// Strips the trailing comma, so "url1,url2," becomes "url1,url2".
		if (pics.length() > 5) {
			return pics.substring(0, pics.length() - 1);
		} else {
			return pics.toString();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Re-enables the consumer loop flag. Each bind returns a new MessageBinder that exposes
		// this instance so the client can call put.
		flag = true;
		return new MessageBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		// Clearing flag and then interrupting wakes the consumer from take so it leaves the loop.
		// The receiver is unregistered before the adapter is closed.
		flag = false;
		try {
			thread.interrupt();
		} catch (Exception e) {
		}
		thread = null;
		if (mAutoUploadGrowupRecordReceiver != null)
			unregisterReceiver(mAutoUploadGrowupRecordReceiver);
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
		super.onDestroy();
	}

	public class MessageBinder extends Binder {

		public UploadGrowthMessageService getService() {
			return UploadGrowthMessageService.this;
		}
	}

	/**
	 * Returns false when there is no ConnectivityManager or no available active network, and true
	 * for any available network, including cmwap, which only shows a toast. Any exception during
	 * the check also returns true. bWifiStatus is updated only when a network is available.
	 */
	public boolean isNetConnect(Context activity) {
		try {
			ConnectivityManager conManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conManager == null)
				return false;
			NetworkInfo info = conManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				if (info.getTypeName().equalsIgnoreCase("MOBILE")
						&& !Utils.isEmptyString(info.getExtraInfo())
						&& info.getExtraInfo().equalsIgnoreCase("cmwap"))
					try {

						AbaobaoApplication.showShortToast(R.string.check_CMWAP);
						bWifiStatus = false;

					} catch (Exception e) {
						e.printStackTrace();
					}
				else {
					bWifiStatus = info.getTypeName().equalsIgnoreCase("WIFI");
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	class AutoUploadGrowupRecordReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every record not already at status 1 is offered to the queue and set to 1 in the
			// database only if it is waiting in the queue for a running consumer; records at 1 are
			// skipped.
			List<GrowthRecordUploadEntity> list = dbHelper
					.getGrowthUploadEntity("" + AbaobaoApplication.uid);
			if (list != null) {
				int size = list.size();
				for (int i = 0; i < size; i++) {

					GrowthRecordUploadEntity pm = list.get(i);
					if (pm.upload_status != 1) {
						UploadGrowthMessageService.this.put(pm);
						// A local copy is taken because onDestroy can null the field between the
						// null check and isAlive.
						Thread consumer = thread;
						if (pmQueue.contains(pm) && consumer != null
								&& consumer.isAlive()) {
							pm.upload_status = 1;

							dbHelper.updateGrowthUploadEntityByUpStatus(
									pm.upload_status, pm.uuid, ""
											+ AbaobaoApplication.uid, pm.schoold,
									pm.classid);
						}

					} else {
						if (pm.upload_status == 4) {
							MobclickAgent.onEvent(context,
									"ABB_MomentSendFailure");
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the shared static list itself, so callers see later additions and removals.
	 */
	public static List<GrowthRecordUploadEntity> getPmList() {
		return pmList;
	}

}
