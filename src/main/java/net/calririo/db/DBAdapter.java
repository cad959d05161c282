/*
 * Keeps one SQLite database for the whole process in static fields, so every DBAdapter instance
 * shares the same handle. open() adds to a reference count and gets a writable handle, falling
 * back to a read-only one. close() subtracts from the count and releases the handle and helper
 * only when the count reaches zero, so each open() needs a matching close(). The methods in
 * between keep per-network notification counters and user rows. They also store growth-record
 * drafts, which can be listed, marked with an upload status, or turned into growth records through
 * GrowthRecordDao.
 */
package net.calririo.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calririo.entities.AudioEntity;
import net.calririo.entities.ExpandEntity;
import net.calririo.entities.GrowthRecordEntity;
import net.calririo.entities.GrowthRecordUploadEntity;
import net.calririo.entities.MessageNotification;
import net.calririo.entities.UserEntity;
import net.calririo.entities.VideoAttachoEntity;
import net.calririo.student.AbaobaoApplication;
import net.calririo.utils.Utils;

/**
 * 数据库操作类
 */
@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class DBAdapter {
	private static final String DATABASE_NAME = "abaobao.db";
	/**
	 * 数据库版本号
	 */
	public static int DATABASE_VERSION = 19;
	// Shared by all instances: open() creates it lazily and close() discards it, so the next
	// open() builds a fresh helper.
	private static DataBaseHelper dbHelper;
	// Static, so each constructor call replaces it; the most recently constructed adapter's
	// context is used to build the helper, send broadcasts and read preferences, including inside
	// onUpgrade.
	private static Context mCtx;
	/**
	 * 数据库实例对象
	 */
	public static SQLiteDatabase db;
	// Counts open() calls minus close() calls across every instance; the shared handle is released
	// only when it drops to zero or below.
	private static int mDBCount = 0;

	/**
	 * 数据库操作类构造函数
	 * 
	 * @param ctx
	 *            上下文对象
	 */
	public DBAdapter(Context ctx) {
		// Stores the context only; no database work happens until open().
		mCtx = ctx;
	}

	/**
	 * 打开数据库
	 */
	public void open() {
		// Incremented even when a usable handle already exists, so nested open/close pairs keep
		// the handle alive until the outermost close.
		mDBCount++;
		// A read-only handle left by an earlier failed writable attempt also triggers a retry, so
		// a later open() can upgrade to a writable handle.
		if (db == null || !db.isOpen() || db.isReadOnly()) {
			if (dbHelper == null) {
				dbHelper = new DataBaseHelper(mCtx);
			}
			try {
				// getWritableDatabase may throw SQLiteException; the readable fallback still gives
				// queries a handle, but SQLite rejects writes made through it.
				db = dbHelper.getWritableDatabase();
			} catch (SQLiteException e) {
				db = dbHelper.getReadableDatabase();
			}
		}
		// Runs on every open(); with synchronous OFF SQLite does not wait for writes to reach
		// storage, so data written just before a crash or power loss can be lost.
		db.execSQL("PRAGMA synchronous = OFF; ");
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// Calling close() more often than open() drives the count negative; the <= 0 test still
		// closes, and the next open() starts again from that negative value.
		mDBCount--;
		if (mDBCount <= 0 && db != null && db.isOpen()) {
			db.close();
			db = null;
			// The helper is closed after the handle and nulled, so a stale helper is never reused
			// by open().
			dbHelper.close();
			dbHelper = null;
		}
	}

	/**
	 * 删除指定表中的指定网络数据
	 * 
	 * @param tableName
	 * @param netWork
	 * @return 是否删除了数据
	 */
	public boolean removeData(String tableName, String netWork) {
		// Returns true only when at least one row matched; a network with no rows yields false.
		return db.delete(tableName, "network=?", new String[] { netWork }) > 0;
	}
	
	/**
	 * 删除表中的成长记录数据
	 * 
	 * @param tableName
	 * @param netWork
	 * @return 是否删除了数据
	 */
	public boolean removeGrouwDataByToken(String tableName, String netWork) {
		// Only rows whose message_type is 1 for this network are removed.
		return db.delete(tableName, "network=? and message_type=?", new String[] { netWork,"1" }) > 0;
	}
	
	/**
	 * 删除草稿箱中的指定数据
	 * 
	 * @param netWork
	 * @param tempId
	 * @return 是否删除了数据
	 */
	public boolean removeUploadGrouwDataByToken(String netWork,String tempId) {
		// Both network and temp_id must match, so a draft with the same temp_id under another
		// network is kept.
		return db.delete(StringSQL.GROWTH_RECORD_UPLAOD_TABLE_NAME, "network=? and temp_id=?", new String[] { netWork,tempId}) > 0;
	}

	// Passing a null where clause deletes every row in the table; the result is true only if the
	// table had rows.
	public boolean removeAll(String tableName) {
		return db.delete(tableName, null, null) > 0;
	}

	/**
	 * 保存message_type_name message_type message_count content fid
	 * 
	 * @param msgNot
	 * @param netWork
	 */
	public boolean saveMessage(MessageNotification msgNot, String netWork) {
		// Works as an upsert counter keyed by fid, network and message_type: the first
		// notification for fid 7, type 2 inserts a row with count 1, and a second one raises that
		// row to 2.
		Cursor mCursor = null;
		int count;
		try {
			ContentValues initialValues = new ContentValues();
			mCursor = db.query(StringSQL.MESSAGE_NOTIFICATION_NAME,
					new String[] { "message_count" }, "fid=? and network=? and message_type=?",
					new String[] { msgNot.fuid + "", netWork, msgNot.message_type + "" },
					null, null, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				// Column 0 is message_count because it is the only column in the projection.
				count = mCursor.getInt(0);
				count++;
				initialValues.put("message_count", count);
				// The update matches the same fid, network and message type as the query above.
				db.update(StringSQL.MESSAGE_NOTIFICATION_NAME, initialValues,
						"fid=? and network=? and message_type=?",
						new String[] { msgNot.fuid + "", netWork, msgNot.message_type + "" });
			} else {
				// A new row stores the notification's text and type name; later repeats update
				// only message_count.
				initialValues.put("fid", msgNot.fuid);
				initialValues.put("content", msgNot.extraMessage);
				initialValues.put("message_type_name", msgNot.msgtype);
				initialValues.put("message_type", msgNot.message_type);
				initialValues.put("message_count", 1);
				initialValues.put("network", netWork);
				db.insert(StringSQL.MESSAGE_NOTIFICATION_NAME, "", initialValues);
			}
			return true;
		} catch (Exception e) {
			Log.d("save message", "save message", e);
			return false;
		} finally {
			closeCursor(mCursor);
		}
	}
	
	/**
	 * 获取通知消息数目
	 * 
	 * @param net_work
	 * @return int[0]为通知消息，int[1]为好友请求
	 */
	public int[] getNotificationMessage(String net_work) {
		// Sums message_count per type: rows (type 1, count 3), (type 1, count 2) and (type 2,
		// count 1) give {5, 1}, and rows of any other type are ignored.
		int[] result = { 0, 0 };
		Cursor mCursor = null;
		try {
			mCursor = db.query(StringSQL.MESSAGE_NOTIFICATION_NAME, null,
					"network=?", new String[] { net_work }, null, null, null);
	
			if (mCursor != null && mCursor.getCount() > 0) {
				int param1=0,param2=0;
				while (mCursor.moveToNext()) {
					// With a null projection the columns follow the CREATE TABLE order in
					// onCreate: 0 fid, 1 message_type, 2 message_type_name, 3 message_count.
					if (mCursor.getInt(1) == 1) {
						param1 += mCursor.getInt(3); // 非好友请求消息
					} else {
						if (mCursor.getInt(1) == 2){
							param2+= mCursor.getInt(3);
						}
					}
				}
				result[0]=param1;
				result[1]=param2;
			}
		} catch (Exception e) {
			Log.d("get message", "get message", e);
		} finally {
			closeCursor(mCursor);
		}
		return result;
	}
	
	/**
	 * 获取指定类型的通知消息，只收集好友请求消息
	 * 
	 * @param type
	 * @param net_work
	 * @return 通知消息列表，无数据时为null
	 */
	public List<MessageNotification> getNotificationMessageByType(int type,String net_work) {
		// Returns null when nothing matches. For type 1, matching rows yield an empty list,
		// because only type 2 rows are turned into entities.
		List<MessageNotification> array = null;
		Cursor mCursor = null;
		try {
			mCursor = db.query(StringSQL.MESSAGE_NOTIFICATION_NAME, null,
					"network=? and message_type=?", new String[] { net_work, type + "" }, null, null, null);
	
			if (mCursor != null && mCursor.getCount() > 0) {
				array=new ArrayList<MessageNotification>();
				while (mCursor.moveToNext()) {
					if (type==1) {							//非好友请求消息
					} else {
						if (type==2){								//好友请求消息
							MessageNotification msgNot = new MessageNotification();
							// Column 0 is fid; it is read as an int and stored in fuid as a
							// string.
							msgNot.fuid=mCursor.getInt(0)+"";
							msgNot.message_type=2;
							msgNot.count=mCursor.getInt(3);
							array.add(msgNot);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.d("get message", "get message", e);
		} finally {
			closeCursor(mCursor);
		}
		return array;
	}
	
	/**
	 * 获取通知消息条数
	 * 
	 * @param net_work
	 * @return 通知消息记录数
	 */
	public int getNotificationMessageCount(String net_work) {
		// Counts rows, not the summed message_count: one row whose count is 5 gives 1.
		int result=0;
		Cursor mCursor = null;
		try {
			mCursor = db.query(StringSQL.MESSAGE_NOTIFICATION_NAME, null,
					"network=?", new String[] { net_work }, null, null, null);
	
			if (mCursor != null && mCursor.getCount() > 0) {
				result=mCursor.getCount();
			}
		} catch (Exception e) {
			Log.d("get message", "get message", e);
		} finally {
			closeCursor(mCursor);
		}
		return result;
	}
	
	/**
	 * 根据好友id删除通知消息
	 * 
	 * @param uid
	 * @param type
	 * @param net_work
	 * @return 是否删除了数据
	 */
	public boolean delNotificationMessageById(String uid,int type,String net_work) {
		Cursor mCursor = null;
		try {
			mCursor = db.query(StringSQL.MESSAGE_NOTIFICATION_NAME, null,
					"fid=? and network=? and message_type=?", new String[] { uid, net_work, type + "" }, null, null, null);
	
			// Returns true only when a row with this fid and type exists under the given network.
			if (mCursor != null && mCursor.getCount() > 0) {
				db.delete(StringSQL.MESSAGE_NOTIFICATION_NAME, "fid=? and message_type=?", new String[]{uid,type+""});
				return true;
			}
		} catch (Exception e) {
			Log.d("delete notification", "excp",e);
		} finally {
			closeCursor(mCursor);
		}
		return false;
	}
	
	// Never returns null: when the id is missing or the query throws, the caller gets a freshly
	// constructed, empty UserEntity.
	public UserEntity getUserEntityByUserId(String uid){
		Cursor cu = null;
		UserEntity entity = new UserEntity();
		try {
			cu = db.query(StringSQL.USER_TABLE_NAME, null, "id=?", new String[] { uid }, null, null, null, null);
		
			if (cu != null && cu.getCount() > 0) {
				// Only the first matching row is used; moveToNext from the before-first position
				// lands on it.
				cu.moveToNext();
				entity = new UserDatabaseBuilder().build(cu);
			}
		} catch (Exception e) {
			Log.d("getU", "exc[", e);
		} finally {
			closeCursor(cu);
		}
		return entity;
	}
	
	/**
	 * 保存用户信息
	 * 
	 * @param entity
	 *            用户
	 * @param netWork
	 */
	public boolean saveUser(UserEntity entity,String netWork) {
		// Existence is checked by id alone, while the update also filters by network.
		Cursor mCursor = null;
		try {
			ContentValues initialValues = new UserDatabaseBuilder().deconstruct(entity, 0, netWork);
			mCursor = db.query("user", null, "id=?", new String[] { entity.getUid() }, null, null, null);
			
			if (mCursor != null && mCursor.getCount() > 0) {
				db.update(StringSQL.USER_TABLE_NAME, initialValues, "id=? and network=?", new String[] {entity.getUid(), netWork});
			} else {
				db.insert(StringSQL.USER_TABLE_NAME, null, initialValues);
			}
			return true;
		} catch (Exception e) {
			Log.d("saveuser excp", "", e);
			return false;
		} finally {
			closeCursor(mCursor);
		}
	}
	
	// Accepts null and already-closed cursors, so every finally block can call it unconditionally.
	public void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
	
	/**
	 * 删除好友表与聊天表
	 */
	public void logoutClear() {
		// All deletions share one try, so an exception from any table stops the tables after it
		// from being cleared.
		try {
			removeAll(StringSQL.CONTACT_GROUP_TABLENAME);
			removeAll(StringSQL.INTERACT_TABLE_NAME);
			removeAll(StringSQL.MESSAGE_NOTIFICATION_NAME);
			removeAll(StringSQL.MESSAGE_NOTIFICATION_NAME);
			removeAll(StringSQL.GROWTH_RECORD_TABLE_NAME);
			removeAll(StringSQL.GROWTH_RECORD_UPLAOD_TABLE_NAME);
			removeAll(StringSQL.COMMENT_TABLE_NAME);
			removeAll(StringSQL.ZAN_TABLE_NAME);
			removeAll(StringSQL.COMMENT_TABLE_NAME);
			removeAll(StringSQL.ADDRESS_BOOK_GROUP_TABLENAME);
			removeAll(StringSQL.ADDRESS_BOOK_CHILD_TABLENAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 发布草稿箱数据
	 * @param entity
	 * @param network
	 * @return 是否保存成功
	 */
	public boolean saveGrowthUploadEntity(GrowthRecordUploadEntity entity, String network){
		// Always inserts a new row, with no check for an existing temp_id. ct records the local
		// time when the draft was saved, in the yyyy/MM/dd HH:mm:ss pattern.
		try{
			ContentValues initialValues = new ContentValues();
			Date currentTime = new Date();
	        //格式化输出
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	        String   dateString   =   formatter.format(currentTime);
	        initialValues.put("ct",dateString);
			initialValues.put("temp_id", entity.uuid);
			initialValues.put("content", entity.content);
			initialValues.put("uploadType", entity.uploadType);
			// Attachment columns are written only for non-zero uploadType; uploadType 0 drafts
			// keep them null and carry pictures only.
			if(entity.uploadType !=0){
				initialValues.put("attach_local", entity.attach_local);
				initialValues.put("attach_time",entity.attach_time);
				initialValues.put("attach_size", entity.attach_size);
			}
			// Pictures are joined with a trailing comma: ["a.jpg", "b.jpg"] is stored as
			// "a.jpg,b.jpg,". Readers rely on split dropping the final empty piece, or strip the
			// last character.
			StringBuilder sb=new StringBuilder();
			if(entity.mPictureList !=null && entity.mPictureList.size()>0){
				for(String s:entity.mPictureList){
					sb.append(s);
					sb.append(",");
				}
				initialValues.put("mPictureList",sb.toString());
			}
			initialValues.put("share_teacher", entity.share_teacher);
			initialValues.put("utype",entity.utype);
			initialValues.put("ptype", entity.ptype);
			initialValues.put("type", entity.type);
			initialValues.put("schoold", entity.schoold);
			initialValues.put("classid", entity.classid);
			initialValues.put("uids", entity.uids);
			initialValues.put("network", network);
			initialValues.put("upload_status",entity.upload_status);
			initialValues.put("cids", entity.cids);
			// person_name is stored only when non-empty, so empty names stay null in the row.
			if(!Utils.isEmptyString(entity.personsName))
				initialValues.put("person_name",entity.personsName);
			db.insert(StringSQL.GROWTH_RECORD_UPLAOD_TABLE_NAME, "", initialValues);
			return true;
		} catch (Exception e) {
			Log.d("GROWTH_RECORD_UPLAOD", "GROWTH_RECORD_UPLAOD_fail", e);
			return false;
		}
	}
	
	// Returns true whenever no exception occurs, even if no draft matched the four filters. The
	// update itself is keyed by temp_id alone.
	public boolean updateGrowthUploadEntityByUpStatus(int uploadStatus,String temid,String network,String shoolId,String classId) {
		Cursor mCursor =null;
		try {
			mCursor = db.rawQuery("select * from growthRecordUploadEntity where network=? and temp_id=? and schoold=? and classid=?", new String[]{network,temid,shoolId,classId});
			if(mCursor!=null && mCursor.getCount()>0){
				ContentValues initialValues = new ContentValues();
				initialValues.put("upload_status",uploadStatus);
				db.update(StringSQL.GROWTH_RECORD_UPLAOD_TABLE_NAME, initialValues, "temp_id=?", new String[]{temid});
			}
			return true;
		}catch(Exception e){
			Log.d("updateGrowthUploadEntityByUpStatus",e.getMessage());
		}finally {
			closeCursor(mCursor);
		}
		return false;
	}
	
	/**
	 * 删除草稿箱数据并存为成长记录
	 * @param entity
	 * @param network
	 * @return 是否成功
	 */
	public boolean updateGrowthUploadEntity(GrowthRecordUploadEntity entity,String network) {
		// Deletes the draft first, then builds the growth record from the passed entity, not from
		// the deleted row. If a later step throws, the draft is already gone and the method
		// returns false.
		try {
			db.delete(StringSQL.GROWTH_RECORD_UPLAOD_TABLE_NAME, " network=? and temp_id=? ", new String[]{network,entity.uuid});
			closeCursor(null);
			
			GrowthRecordEntity recordEntity =new GrowthRecordEntity();
			recordEntity.setTid(entity.tid);
			recordEntity.setNid(entity.nid);
			// localData false marks the result as a normal record, unlike the draft views built by
			// getGrowthByUploadEntity, which set it true.
			recordEntity.localData=false;
			recordEntity.localData_uuid="";
			
			Date currentTime = new Date();
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	        String   dateString   =   formatter.format(currentTime);
			 
			recordEntity.setCt(dateString);
			recordEntity.uploadType=entity.uploadType;
			recordEntity.setContent(entity.content);
			recordEntity.utype=entity.utype;
			recordEntity.uploadType=entity.uploadType;
			recordEntity.schoold=entity.schoold;
			recordEntity.classid=entity.classid;
			recordEntity.share_teacher=entity.share_teacher;
			recordEntity.person_name=entity.personsName;
			recordEntity.setFromuids(entity.uids);
			// ptype and type are stored as strings; a non-numeric value throws
			// NumberFormatException, which the outer catch turns into false.
			if(!Utils.isEmptyString(entity.ptype))
				recordEntity.setPtype(Integer.parseInt(entity.ptype));
			if(!Utils.isEmptyString(entity.type))
				recordEntity.setType(Integer.parseInt(entity.type));
			recordEntity.upload_status=entity.upload_status;
			recordEntity.setExpandEntity(new ExpandEntity());
			// uploadType 1 builds a video entry and 4 an audio entry; any other non-zero value
			// leaves the expand entity empty.
			if(recordEntity.uploadType!=0){
				
				if(recordEntity.uploadType==1){
					recordEntity.getExpandEntity().videoEntity=new VideoAttachoEntity();
					// Video length is fixed at "0", and the first picture, if any, becomes the
					// cover.
					recordEntity.getExpandEntity().videoEntity.video_length="0";
					recordEntity.getExpandEntity().videoEntity.video_url=entity.attach_local;
					recordEntity.getExpandEntity().videoEntity.video_size=entity.attach_size;
					if (entity.mPictureList !=null && entity.mPictureList.size()>0){
						recordEntity.getExpandEntity().videoEntity.video_pic=entity.mPictureList.get(0);
					}
				}else if(recordEntity.uploadType==4){
					recordEntity.getExpandEntity().audioEntity=new AudioEntity();
					// For audio, attach_time supplies the length, and the first picture goes into
					// the URL array.
					recordEntity.getExpandEntity().audioEntity.audio_length=entity.attach_time;
					recordEntity.getExpandEntity().audioEntity.audio_url=entity.attach_local;
					recordEntity.getExpandEntity().audioEntity.audio_size=entity.attach_size;
					//语音图片放入到URL数组中
					if (entity.mPictureList !=null && entity.mPictureList.size()>0){
						String s[] = new String[] {entity.mPictureList.get(0)};
						recordEntity.getExpandEntity().setUrlArr(s);
					}
				}
			}else{
				// For picture posts, every stored picture is copied into the URL array in list
				// order.
				if (entity.mPictureList !=null && entity.mPictureList.size()>0){
					String s[] = new String[entity.mPictureList.size()];
					for(int i=0;i<entity.mPictureList.size();i++){
						s[i] = entity.mPictureList.get(i);
					}
					recordEntity.getExpandEntity().setUrlArr(s);
				}
			}
			// The author comes from the local user table for the logged-in uid, or is an empty
			// entity when that user is not stored.
			recordEntity.setUser(getUserEntityByUserId(""+AbaobaoApplication.uid));
			recordEntity.setUid(""+AbaobaoApplication.uid);
			// The broadcast is sent only when the DAO reports success, but the method returns true
			// either way.
			Boolean b=  new GrowthRecordDao(this).addGrowthRecord(
					"" + AbaobaoApplication.uid, recordEntity);
			if(b){
				Intent intent = new Intent();
				// Receivers must register this exact action string to be told that the growth list
				// changed.
				intent.setAction("android.intent.action.getServiceOnRefreshGroupListHandle");
				mCtx.sendBroadcast(intent);
			}
			return true;
		} catch (Exception e) {
			Log.d("GROWTH_RECORD_UPLAOD", "GROWTH_RECORD_UPLAOD_fail", e);
			return false;
		}
	}
	/**
	 * 获取草稿箱数据
	 * @param network
	 * @return 草稿箱数据列表，无数据时为null
	 */
	public List<GrowthRecordUploadEntity> getGrowthUploadEntity(String network) {
		// Reads draft columns by fixed position (1 temp_id, 3 uploadType, 14 pictures, 16
		// upload_status, 18 classid, 19 cids), so these indexes must follow the draft table's
		// column order. Returns null when there are no rows or when reading fails.
		List<GrowthRecordUploadEntity> array = null;
		Cursor mCursor = null;
		try {
			mCursor = db.query(StringSQL.GROWTH_RECORD_UPLAOD_TABLE_NAME,null,"network=?", new String[]{network}, null, null, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				array=new ArrayList<GrowthRecordUploadEntity>();
				while (mCursor.moveToNext()) {
					GrowthRecordUploadEntity entity = new GrowthRecordUploadEntity();
					entity.uuid=mCursor.getString(1);
					entity.uploadType=mCursor.getInt(3);
					entity.content=mCursor.getString(4);
					entity.attach_local=mCursor.getString(5);
					entity.attach_time=mCursor.getString(6);
					entity.attach_size=mCursor.getString(7);
					entity.utype=mCursor.getString(8);
					entity.ptype=mCursor.getString(9);
					entity.type=mCursor.getString(10);
					entity.schoold=mCursor.getString(11);
					entity.uids=mCursor.getString(12);
					entity.share_teacher=mCursor.getInt(13);
					String tempImageList=mCursor.getString(14);
					entity.classid=mCursor.getString(18);
					entity.cids=mCursor.getString(19);
					try{
						if(  !Utils.isEmptyString(tempImageList) ){
							List<String> tempPictureList=new ArrayList<String>();
							// split drops trailing empty pieces, so "a.jpg,b.jpg," gives two
							// entries. A stored value of "," splits into zero elements, and the
							// else branch then keeps "," as the only entry.
							String ttempImageList[]=tempImageList.split(",");
							if(ttempImageList !=null && ttempImageList.length>0){
								for(String temp:ttempImageList){
									tempPictureList.add(temp);
								}
								entity.mPictureList =tempPictureList;
							}else{
								tempPictureList.add(tempImageList);
								entity.mPictureList =tempPictureList;
							}
						}
					}catch(Exception e){
					}
					// upload_status is read after the picture parsing; a failure inside the
					// parsing is swallowed, so the row is still added.
					entity.upload_status=mCursor.getInt(16);
					array.add(entity);
				}
			}
		} catch (Exception e) {
			Log.d("getGrowthUploadEntity", "getGrowthUploadEntity_fail", e);
			return null;
		} finally {
			closeCursor(mCursor);
		}
		return array;
	}
	
	/**
	 * 根据临时id获取草稿箱数据
	 * @param network
	 * @param tempid
	 * @return 草稿箱数据，无数据时为null
	 */
	public GrowthRecordUploadEntity getGrowthUpload(String network,String tempid) {
		// Matches on temp_id only and reads the first row; unlike the list method, it also fills
		// personsName from column 17.
		GrowthRecordUploadEntity entity =null;
		Cursor mCursor = null;
		try {
			mCursor = db.query(StringSQL.GROWTH_RECORD_UPLAOD_TABLE_NAME,null,"temp_id=?", new String[]{tempid}, null, null, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				entity = new GrowthRecordUploadEntity();
				entity.uuid=mCursor.getString(1);
				entity.uploadType=mCursor.getInt(3);
				entity.content=mCursor.getString(4);
				entity.attach_local=mCursor.getString(5);
				entity.attach_time=mCursor.getString(6);
				entity.attach_size=mCursor.getString(7);
				entity.utype=mCursor.getString(8);
				entity.ptype=mCursor.getString(9);
				entity.type=mCursor.getString(10);
				entity.schoold=mCursor.getString(11);
				entity.uids=mCursor.getString(12);
				entity.share_teacher=mCursor.getInt(13);
				String tempImageList=mCursor.getString(14);
				entity.personsName=mCursor.getString(17);
				entity.classid=mCursor.getString(18);
				entity.cids=mCursor.getString(19);
				
				try{
					if(  !Utils.isEmptyString(tempImageList) ){
						List<String> tempPictureList=new ArrayList<String>();
						String ttempImageList[]=tempImageList.split(",");
						if(ttempImageList !=null && ttempImageList.length>0){
							for(String temp:ttempImageList){
								tempPictureList.add(temp);
							}
							entity.mPictureList =tempPictureList;
						}else{
							tempPictureList.add(tempImageList);
							entity.mPictureList =tempPictureList;
						}
					}
				}catch(Exception e){
				}
				
				entity.upload_status=mCursor.getInt(16);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeCursor(mCursor);
		}
		return entity;
	}
	/**
	 * 获取发布草稿箱
	 * @param network
	 * @param classId
	 * @return 草稿箱中的成长记录，无数据时为null
	 */
	public List<GrowthRecordEntity> getGrowthByUploadEntity(String network,String classId) {
		// Turns each draft into a GrowthRecordEntity for display. An empty classId lists every
		// draft of the network; rows come ordered by nid, highest first.
		List<GrowthRecordEntity> array = null;
		Cursor mCursor = null;
		try {
			
			String sql ="  network=? and classid =?  ";
			String[] args = new String[]{network, classId};
			if(Utils.isEmptyString(classId)){
				sql ="  network=?  ";
				args = new String[]{network};
			}
			mCursor = db.query(StringSQL.GROWTH_RECORD_UPLAOD_TABLE_NAME,null,sql, args, null, null, "nid DESC");
			if (mCursor != null && mCursor.getCount() > 0) {
				array=new ArrayList<GrowthRecordEntity>();
				while (mCursor.moveToNext()) {
					GrowthRecordEntity entity = new GrowthRecordEntity();

					// localData true with localData_uuid set to temp_id lets callers tell drafts
					// apart from records and find the draft row again.
					entity.localData=true;
					entity.localData_uuid=mCursor.getString(1);
					entity.uploadType=mCursor.getInt(3);
					entity.setContent(mCursor.getString(4));
					entity.utype=mCursor.getString(8);
					entity.uploadType=mCursor.getInt(3);
					entity.schoold=mCursor.getString(11);
					entity.share_teacher=mCursor.getInt(13);
					entity.upload_status=mCursor.getInt(16);
					entity.person_name=mCursor.getString(17);
					entity.classid=mCursor.getString(18);
					entity.setFromuids(mCursor.getString(12));
					if(!Utils.isEmptyString(mCursor.getString(9)))
						entity.setPtype(Integer.parseInt(mCursor.getString(9)));
					if(!Utils.isEmptyString(mCursor.getString(10)))
						entity.setType(Integer.parseInt(mCursor.getString(10)));
					
					entity.setExpandEntity(new ExpandEntity());
					if(entity.uploadType!=0){
						
						if(entity.uploadType==1){
							entity.getExpandEntity().videoEntity=new VideoAttachoEntity();
							entity.getExpandEntity().videoEntity.video_length="0";
							entity.getExpandEntity().videoEntity.video_url=mCursor.getString(5);
							entity.getExpandEntity().videoEntity.video_size=mCursor.getString(7);
							String tempUrl=mCursor.getString(14);
							// Only picture strings longer than 8 characters are used: "x/1.jpg,"
							// has 8 and is skipped, while "x/12.jpg," has 9 and gives the cover
							// "x/12.jpg".
							if( !Utils.isEmptyString(tempUrl)  && tempUrl.length()>8){
								String arrry[]=tempUrl.split(",");
								entity.getExpandEntity().videoEntity.video_pic=arrry[0];
							}
						}else if(entity.uploadType==4){
							entity.getExpandEntity().audioEntity=new AudioEntity();
							entity.getExpandEntity().audioEntity.audio_length=mCursor.getString(6);
							entity.getExpandEntity().audioEntity.audio_url=mCursor.getString(5);
							entity.getExpandEntity().audioEntity.audio_size=mCursor.getString(7);
							String tempUrl=mCursor.getString(14);
							if( !Utils.isEmptyString(tempUrl)  && tempUrl.length()>8){
								// Removes the last character, which is the trailing comma written
								// on save: "abc/p.png," becomes "abc/p.png".
								entity.getExpandEntity().audioEntity.audio_pic=tempUrl.substring(0, tempUrl.length()-1);
								
								String s[] = new String[] {entity.getExpandEntity().audioEntity.audio_pic};
								entity.getExpandEntity().setUrlArr(s);
							}
						}
					}else{
						String tempImg=mCursor.getString(14);
						if( !Utils.isEmptyString(tempImg) ){
							// The trailing comma leaves no empty final element, because split
							// discards trailing empty strings.
							String[] imgUrlArr = tempImg.split(",");
							entity.getExpandEntity().setUrlArr(imgUrlArr);
						}
					}
					
					// The same user is looked up once per row. The head URL comes from preferences
					// and the name from the application, both overriding stored values.
					UserEntity userentity=getUserEntityByUserId(""+AbaobaoApplication.uid);
					SharedPreferences sharedata = mCtx.getSharedPreferences("abaobao", Context.MODE_PRIVATE);
					if(sharedata !=null)
						userentity.setHurl(sharedata.getString("login_user_head",""));
					userentity.setSname(AbaobaoApplication.user_name);
					entity.setUser(userentity);
					entity.setUid(""+AbaobaoApplication.uid);
					// The displayed time is the current time, not the ct value saved with the
					// draft.
					entity.setCt(Utils.getCurrentDateFormat2());
					array.add(entity);
				}
			}
		} catch (Exception e) {
			Log.d("growthRecordEntityList", "growthRecordEntityList_fail", e);
			return null;
		} finally {
			closeCursor(mCursor);
		}
		return array;
	}
	
	// Opens the database named by DATABASE_NAME at DATABASE_VERSION; SQLiteOpenHelper calls
	// onCreate for a new file and onUpgrade when the stored version is lower.
	public static class DataBaseHelper extends SQLiteOpenHelper {
		public DataBaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// All statements share one try, so a failing CREATE skips every table after it. The
			// exception is swallowed, and the helper still treats the database as created.
			try {
				db.execSQL(StringSQL.INTERACT_TABLE);
				db.execSQL(StringSQL.USER_TABLE);
				// The positional reads of this table elsewhere in the class depend on this column
				// order.
				db.execSQL("CREATE TABLE IF NOT EXISTS message_notification(fid INTEGER,message_type INTEGER,message_type_name TEXT,message_count INTEGER,content TEXT,network TEXT)"); // 通知数据表
				db.execSQL(StringSQL.FAMILY_MEMBER_TABLE);			//保存家庭成员列表
				db.execSQL(StringSQL.GROWTH_RECORD_TABLE);			//保存成长记录
				db.execSQL(StringSQL.EXPAND_TABLE);					//保存扩展类
				db.execSQL(StringSQL.ZAN_TABLE);
				db.execSQL(StringSQL.COMMENT_TABLE);
				db.execSQL(StringSQL.ADDRESS_BOOK_GROUP_TABLE);
				db.execSQL(StringSQL.ADDRESS_BOOK_CHILD_TABLE);
				db.execSQL(StringSQL.GROWTH_RECORD_UPLAOD_TABLE);	//发布草稿箱
				db.execSQL(StringSQL.CONTACT_GROUP_TABLE);
				db.execSQL(StringSQL.SENSITIVE_WORD_TABLE);
				db.execSQL(StringSQL.SAVA_USER_TABLE);
				db.execSQL(StringSQL.ADDRESS_TAB);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Every version increase wipes the stored data: all tables are dropped through StringSQL
		 * and then recreated by onCreate.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 更新所有表
			StringSQL.mNewVersion = newVersion;
			StringSQL.dbDropAllTable(db);
			onCreate(db);
			// Relies on the static mCtx, which is always set here because the helper is only built
			// inside open() on a constructed adapter.
			SharedPreferences preferences = mCtx.getSharedPreferences("abaobao", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
			// Resets both new-version flags after the upgrade; commit writes them synchronously.
			editor.putBoolean("level_isHaveNewVersion", false);
			editor.putBoolean("level_isShowHaveNewVersionDialog", false);
			editor.commit();// 提交修改

			Log.d("update table", "update table");
		}
	}

}
